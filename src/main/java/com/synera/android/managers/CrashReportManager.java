/*
 * Reports handled problems to Crashlytics as non-fatal exceptions by wrapping a message in a new
 * Throwable, joined by newlines to any exception text.
 */
package com.synera.android.managers;

import com.crashlytics.android.Crashlytics;
import com.synera.android.Synera;
import com.synera.android.Utils.Utils;
import com.synera.android.sharedresources.Logger;

public class CrashReportManager {


    public static void logException(String exception){

        Crashlytics.logException(new Throwable(exception));
    }

    public static void logException(Integer status, String activity, String message, Exception e){

        // The caught exception travels only as text after the message, so the stack trace
        // Crashlytics records is that of the new Throwable created here.
        Crashlytics.logException(new Throwable(message + '\n' + e.toString()));
    }

    public static void logImageFail(Integer status, String activity, String image){

        Crashlytics.logException(new Throwable(activity + '\n' + "Image failed for" + '\n' + image));
    }

    public static void notificationException(Integer status, String acivity, String message, Exception e){

        Crashlytics.logException(new Throwable(message + '\n' + e.toString()));
    }

    public static void logFrescoImageFail(String frescoActivity, Throwable throwable){

        // Fresco image failures are reported and logged only while a network is available, so
        // failures that happen offline are not sent.
        if (Utils.isNetworkAvailable(Synera.getAppContext())) {

            Crashlytics.logException(new Throwable(frescoActivity + '\n' + throwable.toString()));

            Logger.d(frescoActivity, throwable.toString());
        }
    }

}
