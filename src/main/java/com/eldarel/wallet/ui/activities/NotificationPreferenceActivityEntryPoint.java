package com.eldarel.wallet.ui.activities;

// Injects the dependencies of a NotificationPreferenceActivity.
public interface NotificationPreferenceActivityEntryPoint {
  /**
   * The base class casts generatedComponent() to this type before calling it.
   */
  void injectNotificationPreferenceActivity(NotificationPreferenceActivity notificationPreferenceActivity);
}
