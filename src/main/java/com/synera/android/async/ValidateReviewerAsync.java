/*
 * Runs one request and hands the raw Response to a ValidateReviewerLoader, together with the
 * product id given at construction. The task applies no success or failure test of its own, so the
 * loader gets the response whatever its status or body.
 */
package com.synera.android.async;

import com.crashlytics.android.Crashlytics;
import com.synera.android.network.Request;
import com.synera.android.network.Response;

import java.io.IOException;

public class ValidateReviewerAsync extends CoreAsync<Request, Void, Response> {

    private static final String TAG = "ValidateReviewerAsync";
    private ValidateReviewerLoader mValidateReviewerLoader;
    /**
     * This is passed back in onValidateReview so the loader can match the response to the product
     * it asked about.
     */
    private Integer mProductID;

    public ValidateReviewerAsync(ValidateReviewerLoader validateReviewerLoader, Integer productID) {
        mValidateReviewerLoader = validateReviewerLoader;
        mProductID = productID;
    }

    @Override
    protected Response doInBackground(Request... params) {

        Request request = params[0];
        Response response = null;

        // Only IOException is caught; when it is, response stays null and that null is what gets
        // returned.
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

        // The loader is called without a null check, so this task needs a non-null
        // ValidateReviewerLoader.
        mValidateReviewerLoader.onValidateReview(response, mProductID);

    }

    public interface ValidateReviewerLoader {

        void validateReview(Integer productID);

        void onValidateReview(Response response, Integer productId);
    }
}
