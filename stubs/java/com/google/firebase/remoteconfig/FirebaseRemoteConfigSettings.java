// Stand-in for Firebase Remote Config settings (not served by any registry): developer mode only
// changes fetch throttling, which the stand-in FirebaseRemoteConfig does not have.
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigSettings {

    public static class Builder {

        public Builder setDeveloperModeEnabled(boolean enabled) {
            return this;
        }

        public FirebaseRemoteConfigSettings build() {
            return new FirebaseRemoteConfigSettings();
        }
    }
}
