/*
 * Executes one Request with its own ApiClient and reports to a UserReviewNotificationDataListener.
 * A response with a non-empty body goes to onUserReviewDataLoaded. An empty or null body goes to
 * onUserReviewDataLoadFailed, and the method returns right after either call. Unlike tasks that
 * catch every Exception, this one catches only IOException and returns the executed result with no
 * fallback Response.
 */
package com.synera.android.async;

import android.content.Context;
import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;
import com.synera.android.network.ApiClient;
import com.synera.android.network.Request;
import com.synera.android.network.Response;

import java.io.IOException;

public class UserReviewNotificationAsync extends CoreAsync<Request, Void, Response> {
    private final String TAG = UserReviewNotificationAsync.class.getSimpleName();
    private Context mContext;
    private UserReviewNotificationDataListener mUserReviewNotificationDataListener;

    public UserReviewNotificationAsync(Context context, UserReviewNotificationDataListener userReviewNotificationDataListener) {
        mContext = context;
        mUserReviewNotificationDataListener = userReviewNotificationDataListener;
        // Assigns a new ApiClient to the inherited mApiClient field, so this task executes through
        // its own client instance.
        mApiClient = new ApiClient();

    }

    @Override
    protected Response doInBackground(Request... params) {
        Response response = null;
        Request request=params[0];

        // Only IOException is caught here; any other exception thrown by execute is not handled in
        // this method.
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

        // isEmpty treats null and "" alike, so a body of "{}" counts as loaded, while a missing
        // body counts as failed.
        if (!TextUtils.isEmpty(response.getBody())) {
            if (mUserReviewNotificationDataListener != null) {
                mUserReviewNotificationDataListener.onUserReviewDataLoaded(response);
                // Returning here keeps the empty-body check below from running on the same
                // response.
                return;
            }
        }

        if (TextUtils.isEmpty(response.getBody())) {
            if (mUserReviewNotificationDataListener != null) {
                mUserReviewNotificationDataListener.onUserReviewDataLoadFailed(response);
                // Returning here means a set listener receives exactly one callback per response.
                return;
            }
        }

        if (mUserReviewNotificationDataListener != null) {
            mUserReviewNotificationDataListener.onCouldNotLoadData();
        }
    }

    public static interface UserReviewNotificationDataListener {
        void onUserReviewDataLoaded(Response response);

        void onCouldNotLoadData();

        void onUserReviewDataLoadFailed(Response failedResponse);
    }
}
