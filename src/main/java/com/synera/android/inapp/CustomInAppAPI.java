/*
 * Tracks the foreground state and current activity for in-app notifications and runs background
 * work on a single shared executor. Lifecycle callbacks call activityResumed and activityPaused,
 * which update static state read by canShowInAppOnActivity. That check compares the current
 * activity's name with a lazily built exclusion list. checkToShowInApp hands the application
 * context to InAppNotificationManager, and postAsyncSafely queues Runnables on a one-thread pool.
 */
package com.synera.android.inapp;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.synera.android.sharedresources.Logger;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CustomInAppAPI {

    public static final String TAG = CustomInAppAPI.class.getSimpleName();

    /**
     * A one-thread pool, so submitted tasks run one at a time in submission order.
     */
    private static final ExecutorService es;

    private static CustomInAppAPI ourInstance = null;
    private Context context;

    /**
     * Counts activity changes: incremented once each time a different activity class is resumed.
     */
    static int activityCount;

    private static boolean appForeground;

    private long appLastSeen;

    /**
     * Held weakly so that tracking an activity does not keep it from being garbage collected.
     */
    private static WeakReference<Activity> currentActivity;

    private static final Handler handlerUsingMainLooper;

    private static HashSet<String> inappActivityExclude;

    /**
     * Set by each task to the id of the pool thread; it stays 0 until the first task runs, and
     * Java thread ids are positive, so nothing matches before then.
     */
    private static long EXECUTOR_THREAD_ID;

    private CustomInAppAPI(Context context) {
        this.context = context;
        Logger.v(TAG, "New instance of CustomInAppApi created");
    }

    /**
     * The first call with a non-null context creates the instance with the application context;
     * later calls ignore their argument, and a null context before creation returns null.
     */
    public synchronized static CustomInAppAPI getInstance(final Context context) {

        if(ourInstance == null && context != null){
            ourInstance = new CustomInAppAPI(context.getApplicationContext());
        }
        return ourInstance;
    }
    static Activity getCurrentActivity(){
        WeakReference<Activity> wr = currentActivity;
        if (wr == null) {
            return null;
        }
        return wr.get();
    }

    static void setCurrentActivity(Activity ac) {

        if (ac == null) {
            currentActivity = null;
        } else {
            currentActivity = new WeakReference<Activity>(ac);
        }
    }

    static String getCurrentActivityName() {

        Activity ca = getCurrentActivity();
        if(ca != null) {
            return ca.getLocalClassName();
        } else {
            return null;
        }
    }

    static boolean isAppForeground() {

        return appForeground;
    }

    static void setAppForeground(boolean appForegroundFlag) {

        appForeground = appForegroundFlag;
    }

    /**
     * A change is recorded only when the resumed class differs from the stored one: pausing A then
     * resuming A matches and counts nothing, while resuming B after A stores B and raises
     * activityCount by one.
     */
    void activityResumed(final Activity activity) {

        setAppForeground(true);

        getCurrentActivity();
        String activityName = getCurrentActivityName();
        if(activityName == null || !activityName.equals(activity.getLocalClassName())) {
            notifyActivityChanged(activity);
        }

        Logger.v(TAG, "Background activity in foreground");
    }

    private void notifyActivityChanged(final Activity activity) {
        setCurrentActivity(activity);
        activityCount++;
        if(activity != null) Logger.v(TAG, "Activity changed: " + activity.getLocalClassName());
    }

    /**
     * Uses substring matching, so a local class name such as "checkout.PaymentActivity" is blocked
     * by the "PaymentActivity" entry; with no current activity the method returns true.
     */
    boolean canShowInAppOnActivity()
    {
        updateBlacklistedActivitySet();
        for(String activity : inappActivityExclude) {
            String currentActivityName = getCurrentActivityName();
            if(currentActivityName!=null && currentActivityName.contains(activity)) {
                return false;
            }
        }

        return true;
    }

    private void updateBlacklistedActivitySet()
    {
        // Built only once, on first use, from a fixed comma-separated list with each entry
        // trimmed.
        if(inappActivityExclude == null)
        {
            inappActivityExclude = new HashSet<String>();
            try
            {
                String[] items = "SplashActivity,PaymentActivity".split(",");
                String item;
                for(String anItem : items)
                {
                    item = anItem.trim();
                    inappActivityExclude.add(item);
                }
            }
            catch (Throwable t)
            {
                //Unlikely case
            }
            Logger.v("Non-Activity", "In-app notifications will not be shown on " + Arrays.toString(
                    inappActivityExclude.toArray()));
        }
    }

    /**
     * The paused activity stays stored as current, so resuming the same class afterwards does not
     * count as a change.
     */
    void activityPaused(final Activity activity) {

        setAppForeground(false);
        setCurrentActivity(activity);

        appLastSeen = System.currentTimeMillis();

        Logger.v(TAG, "Foreground activity gone to background");
    }

    public void checkToShowInApp() {
        InAppNotificationManager.checkIfNotificationAvailable(context);
    }

    static Handler getHandlerUsingMainLooper() {
        return handlerUsingMainLooper;
    }

    /**
     * When called from the pool thread itself, the Runnable runs inline immediately instead of
     * queueing behind the current task. Failures while submitting or running are logged and never
     * rethrown to the caller.
     */
    public static void postAsyncSafely(final String name, final Runnable runnable) {
        try {
            boolean runLocal = Thread.currentThread().getId() == EXECUTOR_THREAD_ID;
            if(runLocal) {
                runnable.run();
                return;
            }

            es.submit(new Runnable() {
                @Override
                public void run() {
                    EXECUTOR_THREAD_ID = Thread.currentThread().getId();
                    try {
                        Logger.v("Executor service:", "Starting task - " + name);
                        runnable.run();
                    } catch (final Throwable t) {
                        Logger.e("Executor service: Failed to complete the scheduled task",  t.toString());
                    }
                }
            });

        } catch (final Throwable t) {
            Logger.e("Failed to submit task to the executor service", t.toString());
        }
    }

    static {
        // The executor and the main-looper Handler are created when the class loads, before any
        // instance exists.
        es = Executors.newFixedThreadPool(1);
        ourInstance = null;
        handlerUsingMainLooper = new Handler(Looper.getMainLooper());
        inappActivityExclude = null;
        EXECUTOR_THREAD_ID = 0;
    }
}
