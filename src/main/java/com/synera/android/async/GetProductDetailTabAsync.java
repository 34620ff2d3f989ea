/*
 * Runs the policies request and reports to a ProductDetailsTabLoader. An IOException leaves the
 * response null, and onPostExecute still calls onTabDetailsLoadingFailed with that null, so
 * implementations must check for null before reading the code. A non-200 answer reaches the same
 * callback with its real code, so the two failure kinds differ only by null.
 */
package com.synera.android.async;

import com.crashlytics.android.Crashlytics;
import com.synera.android.network.Request;
import com.synera.android.network.Response;

import java.io.IOException;

/**
 * Loads the shipping, returns and payment policies shown in the product page panels
 * (GET design_policies/). Only HTTP 200 counts as loaded.
 */
public class GetProductDetailTabAsync extends CoreAsync<Request, Void, Response> {

    private static final String TAG = GetProductDetailTabAsync.class.getSimpleName();
    private ProductDetailsTabLoader mProductDetailsTabLoader;

    public GetProductDetailTabAsync(ProductDetailsTabLoader productDetailsTabLoader) {
        mProductDetailsTabLoader = productDetailsTabLoader;
    }

    @Override
    protected Response doInBackground(Request... params) {
        Request request = params[0];
        Response response = null;
        try {
            // Only IOException is caught; any other exception from execute propagates out of
            // doInBackground.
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
        // The null test comes first, so getResponseCode is never called on a failed request.
        if (response != null && response.getResponseCode() == 200 && mProductDetailsTabLoader != null) {
            mProductDetailsTabLoader.onTabDetailsLoaded(response);
        } else if (mProductDetailsTabLoader != null) {
            mProductDetailsTabLoader.onTabDetailsLoadingFailed(response);
        }
    }

    public interface ProductDetailsTabLoader {

        void loadTabDetails();

        void onTabDetailsLoaded(Response response);

        void onTabDetailsLoadingFailed(Response response);
    }
}
