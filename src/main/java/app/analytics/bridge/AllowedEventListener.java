/*
 * Listens on an EventSource and, for each event whose name is in the owning UserEventForwarder's
 * allowedEvents set, sends message type 2 to the owner's handler with the mapped name under
 * "events".
 */
package app.analytics.bridge;

import android.os.Bundle;

import measurement.EventSource;

// Forwards only events whose name is in the owner's allowed set.
final class AllowedEventListener implements EventSource.EventListener {
  private final UserEventForwarder owner;

  public AllowedEventListener(UserEventForwarder owner) {
    this.owner = owner;
  }

  @Override
  public final void onEvent(String origin, String name, Bundle params, long timestamp) {
    // The set is read on every event, so names added later take effect without registering again.
    if (!owner.allowedEvents.contains(name)) {
      return;
    }
    Bundle data = new Bundle();
    data.putString("events", EventNames.mapName(name));
    owner.handler.onMessage(2, data);
  }
}
