package com.synera.android;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.synera.android.sharedresources.Logger;

/**
 * Counts started activities to tell when the app as a whole comes to the foreground or goes to the
 * background, and logs both moves.
 */
public class SyneraActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

    private static final String TAG = SyneraActivityLifecycleCallbacks.class.getSimpleName();

    private int mStartedActivities = 0;
    /**
     * A configuration change stops and restarts the activity, which is not a real move.
     */
    private boolean mChangingConfigurations = false;

    @Override
    public void onActivityStarted(Activity activity) {
        if (mStartedActivities++ == 0 && !mChangingConfigurations) {
            Logger.d(TAG, "App in foreground: " + activity.getClass().getSimpleName());
        }
        mChangingConfigurations = false;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        mChangingConfigurations = activity.isChangingConfigurations();
        if (--mStartedActivities == 0 && !mChangingConfigurations) {
            Logger.d(TAG, "App in background: " + activity.getClass().getSimpleName());
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
