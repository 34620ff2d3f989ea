// Stand-in for Fabric Answers (not served by any registry): logs only.
package com.crashlytics.android.answers;

import android.util.Log;

public class Answers {

    private static final String TAG = "Answers";
    private static final Answers sInstance = new Answers();

    public static Answers getInstance() {
        return sInstance;
    }

    public void logCustom(CustomEvent event) {
        Log.d(TAG, event.mName + " " + event.mAttributes);
    }
}
