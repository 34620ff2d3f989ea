/*
 * Keeps one lazily built FirebaseRemoteConfig for the app, configured with developer mode off and
 * in-app defaults from an XML resource. getRemoteConfig starts an asynchronous fetch limited by a
 * cache expiry kept in shared preferences, and activates the values when the fetch succeeds.
 * Meanwhile it passes the current analytics flag to the event manager.
 */
package com.synera.android.network;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.synera.android.Synera;
import com.synera.android.R;
import com.synera.android.Utils.SharedPreferencesManager;
import com.synera.android.managers.EventManager;
import com.synera.android.managers.NewEventManager;
import com.synera.android.sharedresources.Logger;

public class FirebaseRemoteConfigSingleton {

    private static String TAG = FirebaseRemoteConfigSingleton.class.getSimpleName();
    private static FirebaseRemoteConfig sFirebaseRemoteConfig;
    private static SharedPreferencesManager mSharedPreferencesManager;
    /**
     * Start and end times of the latest fetch, shared by all calls; a second call made before the
     * first fetch completes resets the start time.
     */
    private static long mStartTime, mEndTime;

    private FirebaseRemoteConfigSingleton() {
    }

    public static FirebaseRemoteConfig getInstance() {
        // Created only on first use; later calls return the same object without applying the
        // settings or defaults again.
        if (sFirebaseRemoteConfig == null) {
            sFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
            FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                    .setDeveloperModeEnabled(false)
                    .build();
            sFirebaseRemoteConfig.setConfigSettings(configSettings);
            sFirebaseRemoteConfig.setDefaults(R.xml.remote_config_defaults);
        }
        return sFirebaseRemoteConfig;
    }

    public static FirebaseRemoteConfig getRemoteConfig() {

        mSharedPreferencesManager = new SharedPreferencesManager(Synera.getAppContext());
        mStartTime = System.currentTimeMillis();

        sFirebaseRemoteConfig = getInstance();

        // Runs asynchronously: the listener fires later, after this method has already returned.
        sFirebaseRemoteConfig.fetch(mSharedPreferencesManager.getFirebaseRemoteConfigCacheExpiry())
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isSuccessful()) {
                            // Once the config is successfully fetched it must be activated before newly fetched
                            // values are returned.
                            sFirebaseRemoteConfig.activateFetched();
                            mEndTime = System.currentTimeMillis();
                            Logger.d("debuglogging", TAG + " : getRemoteConfig() : " +
                                    "fetch success in time : " + (mEndTime - mStartTime));
                        }
                    }
                });

        // Read at once, so it sees the defaults or values activated by an earlier fetch, not the
        // result of the fetch just started.
        NewEventManager.updateAnalyticsEnabled(sFirebaseRemoteConfig.getBoolean(EventManager
                .CLEVERTAP_ENABLED));

        return sFirebaseRemoteConfig;
    }
}
