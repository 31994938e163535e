package com.eldarel.wallet.ui.activities;

// Injects the dependencies of an OpenMembershipActivity.
public interface OpenMembershipActivityEntryPoint {
  /**
   * The base class casts generatedComponent() to this type before calling it.
   */
  void injectOpenMembershipActivity(OpenMembershipActivity openMembershipActivity);
}
