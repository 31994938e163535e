/*
 * Stand-in for the Airship SDK (com.urbanairship.android:urbanairship-core), which no registry serves: a plain
 * stand-in that lets the app's code run. It reaches no push service; a push that a test sends through
 * PushManager.receive goes to the listeners the app added.
 */
package com.urbanairship;

import android.app.Application;
import android.content.Context;

import com.urbanairship.contacts.Contact;
import com.urbanairship.push.PushManager;

public final class UAirship {
  private static UAirship shared;

  private final Application application;
  private final Contact contact = new Contact();
  private final PushManager pushManager = new PushManager();

  private UAirship(Application application) {
    this.application = application;
  }

  /** Starts Airship for the application; the one shared instance from then on. */
  public static synchronized void takeOff(Application application) {
    // Each call replaces the shared instance in this stub; Airship's takeOff ignores every call
    // after the first.
    shared = new UAirship(application);
  }

  public static synchronized UAirship shared() {
    if (shared == null) throw new IllegalStateException("takeOff must be called first");
    return shared;
  }

  public static Context getApplicationContext() {
    return shared().application;
  }

  public Contact getContact() {
    return contact;
  }

  public PushManager getPushManager() {
    return pushManager;
  }
}
