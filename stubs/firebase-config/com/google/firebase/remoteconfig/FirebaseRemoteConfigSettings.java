/*
 * Stand-in for Firebase Remote Config's settings (com.google.firebase:firebase-config), which no registry serves.
 * The stand-in fetches from this machine's settings on each call, so the fetch interval takes no effect.
 */
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigSettings {
  private FirebaseRemoteConfigSettings() {
  }

  public static class Builder {
    public Builder setMinimumFetchIntervalInSeconds(long seconds) {
      return this;
    }

    public FirebaseRemoteConfigSettings build() {
      return new FirebaseRemoteConfigSettings();
    }
  }
}
