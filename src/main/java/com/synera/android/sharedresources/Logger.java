/*
 * Each method passes its message to the matching android.util.Log call only while sSHOULD_LOG is
 * true, so nothing is logged until that flag is set.
 */
package com.synera.android.sharedresources;

import android.util.Log;

/**
 * android.util.Log behind one switch, set from R.bool.should_log at start-up (Synera.initLogger).
 */
public class Logger {

    /**
     * Public and not final, so any code can turn logging on or off at run time; it starts false.
     */
    public static boolean sSHOULD_LOG = false;

    public static void d(String tag, String message) {
        // String.valueOf turns a null message into the text null before it reaches Log.
        if (sSHOULD_LOG) Log.d(tag, String.valueOf(message));
    }

    public static void v(String tag, String message) {
        if (sSHOULD_LOG) Log.v(tag, String.valueOf(message));
    }

    public static void i(String tag, String message) {
        if (sSHOULD_LOG) Log.i(tag, String.valueOf(message));
    }

    public static void e(String tag, String message) {
        if (sSHOULD_LOG) Log.e(tag, String.valueOf(message));
    }

    public static void wtf(String tag, String message) {
        if (sSHOULD_LOG) Log.wtf(tag, String.valueOf(message));
    }
}
