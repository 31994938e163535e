/*
 * Stand-in for the Instabug SDK (com.instabug.library:instabug), which no registry serves: a plain stand-in that
 * lets the app's code run. It opens no chat; it writes the welcome message asked for to the log (tag "Instabug").
 */
package com.instabug.library;

import android.util.Log;

import com.instabug.library.ui.onboarding.WelcomeMessage;

public final class Instabug {
  private Instabug() {
  }

  public static void showWelcomeMessage(WelcomeMessage.State state) {
    Log.i("Instabug", "welcome message " + state);
  }
}
