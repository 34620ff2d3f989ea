/*
 * Fetches the user profile by executing one Request and tells a UserProfileListener whether the
 * response body has content. Any exception is logged and replaced by a fresh Response, so the
 * listener only sees a Response and never an exception. A null listener makes the result go
 * unreported.
 */
package com.synera.android.async.UserProfile;

import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;
import com.synera.android.async.CoreAsync;
import com.synera.android.network.Request;
import com.synera.android.network.Response;

public class GetUserProfile extends CoreAsync<Request, Void, Response> {

    private UserProfileListener mUserProfileListener;
    private final String TAG = GetUserProfile.class.getSimpleName();

    public GetUserProfile(UserProfileListener userProfileListener) {
        mUserProfileListener = userProfileListener;
    }

    @Override
    protected Response doInBackground(Request... requests) {
        // Only requests[0] is used, and it is read before the try, so an empty argument list
        // throws.
        Request request = requests[0];
        Response response;
        try {
            response = mApiClient.execute(request);
        } catch (Exception e) {
            // Any exception is logged to Crashlytics and yields an empty response (no body).
            e.printStackTrace();
            Crashlytics.logException(new Throwable(TAG + " getting response issue\n" + e.toString()));
            response = null;
        }
        // Guarantees a non-null Response for onPostExecute.
        return response != null ? response : new Response();
    }

    @Override
    protected void onPostExecute(Response response) {
        super.onPostExecute(response);
        // The two conditions are complementary, so one callback fires. A body of "{...}" gives
        // onUserProfileSuccess, while null or "" gives onUserProfileFailed.
        if (!TextUtils.isEmpty(response.getBody())) {
            if (mUserProfileListener != null) {
                mUserProfileListener.onUserProfileSuccess(response);

            }
        }
        if (TextUtils.isEmpty(response.getBody())) {
            if (mUserProfileListener != null) {
                mUserProfileListener.onUserProfileFailed(response);

            }
        }
    }

    /**
     * Receives the finished Response in both cases, so it can read the body or status code itself.
     */
    public interface UserProfileListener {


        void onUserProfileSuccess(Response response);

        void onUserProfileFailed(Response response);

    }
}
