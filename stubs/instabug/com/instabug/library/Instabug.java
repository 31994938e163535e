/*
 * Stand-in for the Instabug SDK (com.instabug.library:instabug), which no registry serves: a plain stand-in that
 * lets the app's code run. It opens no chat; it keeps the welcome message last asked for and writes it to the log.
 */
package com.instabug.library;

import android.util.Log;

import com.instabug.library.ui.onboarding.WelcomeMessage;

public final class Instabug {
  private static WelcomeMessage.State shownWelcomeMessage;

  private Instabug() {
  }

  public static void showWelcomeMessage(WelcomeMessage.State state) {
    shownWelcomeMessage = state;
    Log.i("Instabug", "welcome message " + state);
  }

  /** The welcome message last asked for, or null. */
  public static WelcomeMessage.State getShownWelcomeMessage() {
    return shownWelcomeMessage;
  }
}
