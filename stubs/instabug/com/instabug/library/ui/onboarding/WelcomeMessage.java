/*
 * Stand-in for the Instabug SDK's welcome message kinds (com.instabug.library:instabug), which no registry serves.
 */
package com.instabug.library.ui.onboarding;

public final class WelcomeMessage {
  private WelcomeMessage() {
  }

  public enum State {
    BETA,
    LIVE,
  }
}
