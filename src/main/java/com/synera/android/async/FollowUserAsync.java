/*
 * Sends one follow-user Request in the background and on the main thread calls the
 * FollowUserLoader's success callback for code 200 or its failure callback for any other code.
 */
package com.synera.android.async;

import com.crashlytics.android.Crashlytics;
import com.synera.android.network.Request;
import com.synera.android.network.Response;

public class FollowUserAsync extends CoreAsync<Request, Void, Response> {

    private final String TAG = FollowUserAsync.class.getSimpleName();

    /**
     * May be null; the callbacks are then skipped.
     */
    private FollowUserLoader mFollowUserLoader;

    public FollowUserAsync(FollowUserLoader followUserLoader) {
        this.mFollowUserLoader = followUserLoader;
    }

    @Override
    protected Response doInBackground(Request... requests) {
        Request request = requests[0];
        Response response = null;

        try {
            // Catching Exception turns any failure inside execute into a null response, which
            // onPostExecute drops without a callback.
            response = mApiClient.execute(request);
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(new Throwable(TAG + " getting response issue\n" + e.toString()));
        }
        return response;
    }

    @Override
    protected void onPostExecute(Response response) {
        super.onPostExecute(response);
        // No response when the request threw
        if (response == null) {
            return;
        }
        if (response.getResponseCode() == 200 && mFollowUserLoader != null) {
            mFollowUserLoader.onFollowUserSuccess(response);
        }
        // Only 200 counts as success, so a 201 or 204 lands in onFollowUserFailure; the two checks
        // never both pass.
        if (response.getResponseCode() != 200 && mFollowUserLoader != null) {
            mFollowUserLoader.onFollowUserFailure(response);
        }
    }

    public interface FollowUserLoader {

        void followUser(long userId);

        void onFollowUserSuccess(Response response);

        void onFollowUserFailure(Response response);

    }
}
