package com.eldarel.wallet.ui.activities;

// Injects the dependencies of an AuthenticationActivity.
public interface AuthenticationActivityEntryPoint {
  /**
   * The base class casts generatedComponent() to this type before calling it.
   */
  void injectAuthenticationActivity(AuthenticationActivity authenticationActivity);
}
