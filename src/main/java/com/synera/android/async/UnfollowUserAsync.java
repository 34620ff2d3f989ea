/*
 * Executes a single request through the inherited mApiClient and routes the result to an
 * UnfollowUserLoader by status code. A 200 goes to onUnfollowUserSuccess and any other code to
 * onUnfollowUserFailure. A thrown exception becomes an empty Response, so a set loader still gets
 * a callback.
 */
package com.synera.android.async;

import com.crashlytics.android.Crashlytics;
import com.synera.android.network.Request;
import com.synera.android.network.Response;

public class UnfollowUserAsync extends CoreAsync<Request, Void, Response> {
    private final String TAG = UnfollowUserAsync.class.getSimpleName();
    /**
     * This may be null, since every callback site checks it; a task built with null runs the
     * request but notifies nobody.
     */
    private UnfollowUserLoader mUnfollowUserLoader;

    public UnfollowUserAsync(UnfollowUserLoader unfollowUserLoader) {
        mUnfollowUserLoader = unfollowUserLoader;
    }

    @Override
    protected Response doInBackground(Request... params) {
        Response response = null;
        // Indexing happens before the try, so running with no request throws instead of producing
        // the fallback.
        Request request = params[0];
        try {
            // On any exception the error is sent to Crashlytics and an empty response is returned.
            response = mApiClient.execute(request);
        } catch (Exception e) {
            Crashlytics.logException(new Throwable(TAG + " getting response issue\n" + e.toString()));
            e.printStackTrace();

        }
        return response != null ? response : new Response();
    }

    @Override
    protected void onPostExecute(Response response) {
        super.onPostExecute(response);

        // --- case of success -- //
        if (response.getResponseCode() == 200) {
            if (mUnfollowUserLoader != null) {
                mUnfollowUserLoader.onUnfollowUserSuccess(response);
            }
        }

        // ---- case of failure ---- //
        if (response.getResponseCode() != 200) {
            if (mUnfollowUserLoader != null) {
                mUnfollowUserLoader.onUnfollowUserFailure(response);
            }
        }
    }

    public interface UnfollowUserLoader {

        /**
         * Takes a user id, but this task never calls it; only the two result callbacks are invoked
         * from onPostExecute.
         */
        void unfollowUser(long userID);

        void onUnfollowUserSuccess(Response response);

        void onUnfollowUserFailure(Response response);

    }
}
