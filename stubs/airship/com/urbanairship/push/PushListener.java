/* Stand-in for Airship's push listener: told of each push that arrives. */
package com.urbanairship.push;

public interface PushListener {
  /**
   * Airship's listener also receives whether a notification was posted; this one gets only the
   * message.
   */
  void onPushReceived(PushMessage message);
}
