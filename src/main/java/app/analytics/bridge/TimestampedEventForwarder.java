/*
 * Creating the forwarder registers a NonCrashEventListener on the given EventSource, which then
 * pushes non-crash events to handler.
 */
package app.analytics.bridge;

import connector.EventConnector;
import measurement.EventSource;

public final class TimestampedEventForwarder {
  EventConnector.MessageHandler handler;
  private EventSource eventSource;
  private NonCrashEventListener listener;

  public TimestampedEventForwarder(EventSource eventSource, EventConnector.MessageHandler handler) {
    // handler is assigned before registration, so a listener fired during registerListener already
    // has it.
    this.handler = handler;
    this.eventSource = eventSource;
    this.listener =
        new NonCrashEventListener(this);
    this.eventSource.registerListener(this.listener);

  }
}
