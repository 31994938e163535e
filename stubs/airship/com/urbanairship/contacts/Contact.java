/*
 * Stand-in for Airship's contact (the user the device's pushes are addressed to): it writes the id to the log.
 */
package com.urbanairship.contacts;

import android.util.Log;

public final class Contact {
  public void identify(String namedUserId) {
    // This stub only logs; Airship's identify sets the contact's named user.
    Log.i("Airship", "contact " + namedUserId);
  }

  public void reset() {
    Log.i("Airship", "contact reset");
  }
}
