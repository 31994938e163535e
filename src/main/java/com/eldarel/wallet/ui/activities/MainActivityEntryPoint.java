package com.eldarel.wallet.ui.activities;

// Injects the dependencies of a MainActivity.
public interface MainActivityEntryPoint {
  /**
   * The base class casts generatedComponent() to this type before calling it.
   */
  void injectMainActivity(MainActivity mainActivity);
}
