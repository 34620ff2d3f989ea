/*
 * Base for the background tasks: each instance builds its own ApiClient and is started through
 * executeTask rather than execute.
 */
package com.synera.android.async;

import android.os.AsyncTask;
import android.os.Build;

import com.synera.android.managers.CrashReportManager;
import com.synera.android.network.ApiClient;

public abstract class CoreAsync<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    protected ApiClient mApiClient = new ApiClient();

    public AsyncTask<Params, Progress, Result> executeTask(Params... params) {
        try {
            // On Honeycomb and later the shared thread pool lets tasks run in parallel instead of
            // one at a time.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                return executeOnExecutor(THREAD_POOL_EXECUTOR, params);
            } else {
                return execute(params);
            }
        } catch (Exception e) {
            // Starting the same task twice makes AsyncTask throw IllegalStateException; it is
            // logged here and null is returned, so a null result means the task did not start.
            CrashReportManager.logException("CoreAsync executeTask exception\n" + e.toString());
        }
        return null;
    }
}
