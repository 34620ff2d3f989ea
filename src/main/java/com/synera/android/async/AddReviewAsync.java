/*
 * Posts a review Request and reports to a ReviewLoader, but only while the hosting Activity is
 * still running. Only IOException is caught, and the response is returned as it came back, with no
 * empty Response substituted. Success needs both code 200 and a non-empty body, and everything
 * else goes to onAddReviewFailed.
 */
package com.synera.android.async;

import android.app.Activity;
import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;
import com.synera.android.network.Request;
import com.synera.android.network.Response;

import java.io.IOException;

public class AddReviewAsync extends CoreAsync<Request, Void, Response> {

    private ReviewLoader mReviewLoader;

    private final String TAG = AddReviewAsync.class.getSimpleName();
    private Activity mActivity;

    public AddReviewAsync(ReviewLoader reviewLoader, Activity activity) {
        mReviewLoader = reviewLoader;
        mActivity = activity;
    }

    @Override
    protected Response doInBackground(Request... params) {

        Request request = params[0];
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

        // All callbacks are skipped once the Activity is finishing, so no loader work runs for a
        // screen that is closing.
        if (mActivity.isFinishing()) {
            return;
        }

        // A 200 with an empty or missing body still counts as a failure, because TextUtils.isEmpty
        // is true for both null and "".
        if (mReviewLoader != null && !TextUtils.isEmpty(response.getBody()) && response.getResponseCode() == 200) {
            mReviewLoader.onAddReviewSuccess(response);
        } else {
            mReviewLoader.onAddReviewFailed(response);
        }

    }

    public interface ReviewLoader {

        void addReview();

        void onAddReviewSuccess(Response response);

        void onAddReviewFailed(Response response);
    }
}
