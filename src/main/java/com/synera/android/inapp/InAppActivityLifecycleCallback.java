/*
 * Connects the in-app tracking in CustomInAppAPI to Android's activity lifecycle through one
 * process-wide registration. register creates the CustomInAppAPI singleton and installs callbacks
 * that mark the app as foreground on creation and pass resume and pause events on. Only the first
 * call with a non-null Application registers; later calls log an error and return.
 */
package com.synera.android.inapp;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.Bundle;

import com.synera.android.sharedresources.Logger;

public class InAppActivityLifecycleCallback {

    private static boolean registered;

    private static final String TAG = InAppActivityLifecycleCallback.class.getSimpleName();

    /**
     * Synchronized together with the static flag so that concurrent calls cannot register the
     * callbacks twice.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public static synchronized void register(Application application) {

        if(application == null) {
            Logger.e(TAG, "Application instance is null/system API is too old");
            return;
        }

        if(registered) {
            Logger.e(TAG, "Lifecycle callbacks have already been registered");
            return;
        }

        final CustomInAppAPI customInAppAPI = CustomInAppAPI.getInstance(application.getApplicationContext());
        // The flag is set before registering, so a second call returns early even if registration
        // later throws.
        registered = true;

        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // Marks the app as foreground as soon as any activity is created, before it is
                // resumed.
                CustomInAppAPI.setAppForeground(true);
            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {
                // Any Throwable from the resume handling is swallowed so it cannot escape into the
                // framework's lifecycle dispatch.
                try
                {
                    customInAppAPI.activityResumed(activity);
                }
                catch (Throwable t)
                {
                    //do nothing
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
                // Pause handling is wrapped the same way; a failure leaves the stored state as it
                // was before the call.
                try
                {
                    customInAppAPI.activityPaused(activity);
                }
                catch (Throwable t)
                {
                    //do nothing
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });

        Logger.v(TAG, "Activity lifecycle callback successfully registered");
    }
}
