/*
 * Runs one network request and reports the outcome to a ToggleWishlistPrivacyLoader.
 * doInBackground executes the first Request through the inherited mApiClient. onPostExecute then
 * picks success or failure by whether the response body is empty, not by its status code.
 */
package com.synera.android.async;

import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;
import com.synera.android.network.Request;
import com.synera.android.network.Response;

public class ToggleWishlistPrivacyAsync extends CoreAsync<Request, Void, Response> {
    private final String TAG = ToggleWishlistPrivacyAsync.class.getSimpleName();
    ToggleWishlistPrivacyLoader mToggleWishlistPrivacyLoader;

    public ToggleWishlistPrivacyAsync(ToggleWishlistPrivacyLoader toggleWishlistPrivacyLoader) {
        mToggleWishlistPrivacyLoader = toggleWishlistPrivacyLoader;
    }

    @Override
    protected Response doInBackground(Request... params) {
        Response response = null;
        // Only the first request is used. The read sits outside the try, so running the task with
        // no arguments throws instead of falling back to an empty response.
        Request request = params[0];
        try {
            // Any exception is logged to Crashlytics and the task returns an empty response.
            response = mApiClient.execute(request);
        } catch (Exception e) {
           e.printStackTrace();
            Crashlytics.logException(new Throwable(TAG + " getting response issue\n" + e.toString()));

        }
        return response != null ? response : new Response();
    }

    @Override
    protected void onPostExecute(Response response) {
        super.onPostExecute(response);

        // -- case of success-- //
        if (!(TextUtils.isEmpty(response.getBody()))) {
            if (mToggleWishlistPrivacyLoader != null) {
                mToggleWishlistPrivacyLoader.toggleWishlistPrivacySuccess(response);
            }

        }

        // -- case of failure -- //
        if (TextUtils.isEmpty(response.getBody())) {
            if (mToggleWishlistPrivacyLoader != null) {
                mToggleWishlistPrivacyLoader.toggleWishlistPrivacyFailure(response);
            }
        }

    }

    public interface ToggleWishlistPrivacyLoader {
        void toggleWishlistPrivacySuccess(Response response);

        void toggleWishlistPrivacy();

        void toggleWishlistPrivacyFailure(Response response);
    }
}
