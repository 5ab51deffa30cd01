/*
 * Receives events from an EventSource and sends each accepted one, with its name, timestamp and
 * params, to the owning TimestampedEventForwarder's handler as message type 3.
 */
package app.analytics.bridge;

import android.os.Bundle;

import measurement.EventSource;

// Forwards accepted events that do not come from the "crash" origin.
final class NonCrashEventListener implements EventSource.EventListener {
  private final TimestampedEventForwarder owner;

  public NonCrashEventListener(TimestampedEventForwarder owner) {
    this.owner = owner;
  }

  @Override
  public final void onEvent(String origin, String name, Bundle params, long timestamp) {
    // A null origin is dropped as well as "crash"; the name must then also pass
    // EventNames.isAllowed.
    if (origin != null && !origin.equals("crash")) {
      if (EventNames.isAllowed(name)) {
        Bundle data = new Bundle();
        data.putString("name", name);
        data.putLong("timestampInMillis", timestamp);
        data.putBundle("params", params);
        owner.handler.onMessage(3, data);
      }
    }
  }
}
