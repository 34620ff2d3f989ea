/*
 * Submits a line-item review request through mApiClient and tells a LineItemLoader whether it
 * succeeded. Success needs both HTTP 200 and a non-null body; every other outcome calls the
 * failure callback. An IOException is printed and logged to Crashlytics, and null is returned.
 */
package com.synera.android.async;

import com.crashlytics.android.Crashlytics;
import com.synera.android.network.Request;
import com.synera.android.network.Response;

import java.io.IOException;
import java.net.HttpURLConnection;

public class SubmitLineItemReviewAsync extends CoreAsync<Request,Void,Response> {

    private LineItemLoader mLineItemLoader;
    /**
     * Static and package-private, unlike the per-instance private TAG fields in the other tasks.
     */
    static final String TAG = SubmitLineItemReviewAsync.class.getSimpleName();

    public SubmitLineItemReviewAsync(LineItemLoader lineItemLoader) {
        mLineItemLoader = lineItemLoader;
    }

    public interface LineItemLoader {
        public void submitLineItemFeedback();
        public void submitFeedbackSuccess(Response response);
        public void submitFeedbackFailed(Response response);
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
        // Both conditions must hold: a 200 with a null body still goes to submitFeedbackFailed,
        // while a 200 with any non-null body, including "", goes to submitFeedbackSuccess.
        if (response.getResponseCode() == HttpURLConnection.HTTP_OK && response.getBody() != null ) {
            mLineItemLoader.submitFeedbackSuccess(response);
        } else {
            mLineItemLoader.submitFeedbackFailed(response);
        }
    }
}
