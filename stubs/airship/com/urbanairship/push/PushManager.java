/*
 * Stand-in for Airship's push manager: it hands each push that arrives (here: that a test sends) to the listeners.
 */
package com.urbanairship.push;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class PushManager {
  private final List<PushListener> listeners = new CopyOnWriteArrayList<>();

  public void addPushListener(PushListener listener) {
    listeners.add(listener);
  }

  /** A push arrives. */
  public void receive(PushMessage message) {
    // In this stub listeners hear only what receive is handed; Airship delivers pushes itself.
    for (PushListener listener : listeners) listener.onPushReceived(message);
  }
}
