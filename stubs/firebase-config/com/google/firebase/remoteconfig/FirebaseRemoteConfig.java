/*
 * Stand-in for Firebase Remote Config (com.google.firebase:firebase-config), which no registry serves.
 * Only the members the apps call. Its values come from this machine's settings, not from code: each system
 * property named "remoteconfig.<key>" is a remote value, fetched and made active by fetchAndActivate().
 */
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {
  private static final String SETTING_PREFIX = "remoteconfig.";
  private static FirebaseRemoteConfig instance;

  private final Map<String, String> activeValues = new HashMap<>();

  public static synchronized FirebaseRemoteConfig getInstance() {
    // This needs no FirebaseApp here; Firebase's getInstance throws when the default app is not
    // initialized.
    if (instance == null) instance = new FirebaseRemoteConfig();
    return instance;
  }

  public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
    return Tasks.forResult(null);
  }

  /** Reads the remote values from the settings and activates them; true when they differ from the active ones. */
  public synchronized Task<Boolean> fetchAndActivate() {
    Map<String, String> fetched = new HashMap<>();
    for (String name : System.getProperties().stringPropertyNames()) {
      if (name.startsWith(SETTING_PREFIX)) fetched.put(name.substring(SETTING_PREFIX.length()), System.getProperty(name));
    }
    boolean changed = !fetched.equals(activeValues);
    activeValues.clear();
    activeValues.putAll(fetched);
    // The task is complete at once here; Firebase's task completes only when its fetch finishes.
    return Tasks.forResult(changed);
  }

  /** The active value of the key, or "" when it has none. */
  public synchronized String getString(String key) {
    String value = activeValues.get(key);
    return value == null ? "" : value;
  }
}
