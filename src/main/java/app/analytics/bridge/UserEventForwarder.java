/*
 * Creating the forwarder registers an AllowedEventListener on the EventSource. Only names put into
 * allowedEvents are forwarded, and the set starts empty, so nothing reaches handler until names
 * are added.
 */
package app.analytics.bridge;

import java.util.HashSet;
import java.util.Set;

import connector.EventConnector;
import measurement.EventSource;

public final class UserEventForwarder {
  EventConnector.MessageHandler handler;
  private EventSource eventSource;
  private AllowedEventListener listener;
  /**
   * Package-private so the listener can read it; it holds the raw event names that the listener
   * checks.
   */
  Set allowedEvents;

  public UserEventForwarder(EventSource eventSource, EventConnector.MessageHandler handler) {
    this.handler = handler;
    this.eventSource = eventSource;
    this.listener =
        new AllowedEventListener(this);
    this.eventSource.registerListener(this.listener);
    this.allowedEvents = new HashSet();

  }

}
