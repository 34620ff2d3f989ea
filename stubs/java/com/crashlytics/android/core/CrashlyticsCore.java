// Stand-in for CrashlyticsCore (not served by any registry): logs only.
package com.crashlytics.android.core;

import android.util.Log;

public class CrashlyticsCore {

    private final boolean mDisabled;

    private CrashlyticsCore(boolean disabled) {
        mDisabled = disabled;
    }

    /**
     * The library also keeps the message for the next crash report; here it goes to logcat only.
     */
    public void log(int priority, String tag, String message) {
        if (!mDisabled) {
            Log.println(Math.max(priority, Log.VERBOSE), tag, message);
        }
    }

    public static class Builder {
        private boolean mDisabled;

        public Builder disabled(boolean disabled) {
            mDisabled = disabled;
            return this;
        }

        public CrashlyticsCore build() {
            return new CrashlyticsCore(mDisabled);
        }
    }
}
