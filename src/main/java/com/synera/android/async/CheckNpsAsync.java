/*
 * Runs one network request off the main thread through the inherited ApiClient and hands a
 * non-null Response to the CheckNpsLoader on the main thread. Start it with executeTask and a
 * single Request; a request that fails with an IOException produces no callback at all.
 */
package com.synera.android.async;

import com.crashlytics.android.Crashlytics;
import com.synera.android.network.Request;
import com.synera.android.network.Response;

import java.io.IOException;

public class CheckNpsAsync extends CoreAsync<Request, Void, Response> {

    private final String TAG = CheckNpsAsync.class.getSimpleName();
    /**
     * Kept for the life of the task and called in onPostExecute without a null check, so the
     * constructor needs a non-null loader.
     */
    private CheckNpsLoader mCheckNpsLoader;

    public CheckNpsAsync(CheckNpsLoader checkNpsLoader) {
        this.mCheckNpsLoader = checkNpsLoader;
    }

    /**
     * Sends only requests[0]. An IOException is logged and reported and does not propagate, so the
     * task returns null.
     */
    @Override
    protected com.synera.android.network.Response doInBackground(Request... requests) {
        Request request = requests[0];
        Response response = null;
        try {
            response = mApiClient.execute(request);
        } catch (IOException e) {
            e.printStackTrace();
            Crashlytics.logException(new Throwable(TAG + " getting response issue\n" + e.toString()));
        }
        return response;
    }

    @Override
    protected void onPostExecute(Response response) {
        super.onPostExecute(response);
        if(response != null){
            mCheckNpsLoader.onFeedbackStatus(response);
        }
    }

    public interface CheckNpsLoader {

        void checkFeedbackStatus();

        void onFeedbackStatus(Response response);

    }

}
