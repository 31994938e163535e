/*
 * Stand-in for Airship's push message: the extras of a push as a Bundle of strings. Its actions are a JSON object
 * under EXTRA_ACTIONS, action name to value.
 */
package com.urbanairship.push;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class PushMessage {
  public static final String EXTRA_ALERT = "com.urbanairship.push.ALERT";
  public static final String EXTRA_TITLE = "com.urbanairship.title";
  public static final String EXTRA_ACTIONS = "com.urbanairship.actions";

  private final Bundle pushBundle;

  public PushMessage(Bundle pushBundle) {
    this.pushBundle = pushBundle;
  }

  /** Each action's name and its value as JSON text. */
  public Map<String, String> getActions() {
    // Airship's getActions gives ActionValue objects; this stub gives JSON text, quoting strings,
    // and no actions for invalid JSON.
    Map<String, String> actions = new HashMap<>();
    String json = pushBundle.getString(EXTRA_ACTIONS);
    if (json == null) return actions;
    try {
      JSONObject object = new JSONObject(json);
      for (Iterator<String> names = object.keys(); names.hasNext(); ) {
        String name = names.next();
        Object value = object.get(name);
        actions.put(name, value instanceof String ? JSONObject.quote((String) value) : value.toString());
      }
    } catch (JSONException e) {
      // a push whose actions are no JSON object has none
    }
    return actions;
  }

  public boolean containsKey(String key) {
    return pushBundle.containsKey(key);
  }

  public String getExtra(String key) {
    return pushBundle.getString(key);
  }

  public String getExtra(String key, String defaultValue) {
    return pushBundle.getString(key, defaultValue);
  }

  public String getAlert() {
    return pushBundle.getString(EXTRA_ALERT);
  }

  public String getTitle() {
    return pushBundle.getString(EXTRA_TITLE);
  }
}
