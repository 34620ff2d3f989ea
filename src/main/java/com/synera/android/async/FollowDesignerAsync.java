/*
 * Sends one follow-designer Request in the background and, on the main thread, calls the
 * FollowDesignerLoader's success callback for code 200 and its failure callback for any other
 * code.
 */
package com.synera.android.async;

import com.crashlytics.android.Crashlytics;
import com.synera.android.network.Request;
import com.synera.android.network.Response;

public class FollowDesignerAsync extends CoreAsync<Request, Void, Response> {


    private final String TAG = FollowDesignerAsync.class.getSimpleName();

    /**
     * Each task keeps its own loader, which it calls back when the request completes.
     */
    private final FollowDesignerLoader mFollowDesignerLoader;

    public FollowDesignerAsync(FollowDesignerLoader followDesignerLoader) {
        mFollowDesignerLoader = followDesignerLoader;
    }

    @Override
    protected Response doInBackground(Request... requests) {
        Request request = requests[0];
        Response response = null;

        // Any Exception from execute, checked or not, is caught, printed and sent to Crashlytics,
        // leaving the response null.
        try {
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

        // The final field cannot change after construction but may still be null, hence the check
        // on each branch.
        if (response.getResponseCode() == 200 && mFollowDesignerLoader != null) {
            mFollowDesignerLoader.onFollowDesignerSuccess(response);
        }
        // Complementary to the 200 check, so at most one callback runs: a 404 reaches only
        // onFollowDesignerFailure.
        if (response.getResponseCode() != 200 && mFollowDesignerLoader != null) {
            mFollowDesignerLoader.onFollowDesignerFailure(response);
        }

    }

    public interface FollowDesignerLoader {

        void followDesigner();

        void onFollowDesignerSuccess(Response response);

        void onFollowDesignerFailure(Response response);

    }
}
