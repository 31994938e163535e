/*
 * Stand-in for Firebase Crashlytics (com.google.firebase:firebase-crashlytics), which no registry serves: a plain
 * stand-in that lets the app's code run. It reports nothing; it writes the user id it is given to the log.
 */
package com.google.firebase.crashlytics;

import android.util.Log;

public final class FirebaseCrashlytics {
  private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

  public static FirebaseCrashlytics getInstance() {
    return INSTANCE;
  }

  public void setUserId(String identifier) {
    Log.i("Crashlytics", "user " + identifier);
  }
}
