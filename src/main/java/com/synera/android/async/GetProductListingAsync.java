package com.synera.android.async;

import com.crashlytics.android.Crashlytics;
import com.synera.android.network.Request;
import com.synera.android.network.Response;

/**
 * Loads one page of a product listing (search, recents, wishlist). Only HTTP 200 counts as loaded;
 * every other code, including 0 for no connection, goes to onProductListingLoadFailed.
 */
public class GetProductListingAsync extends CoreAsync<Request, Void, Response> {

    private static final String TAG = GetProductListingAsync.class.getSimpleName();
    private ProductListingLoader mProductListingLoader;

    public GetProductListingAsync(ProductListingLoader productListingLoader) {
        mProductListingLoader = productListingLoader;
    }

    @Override
    protected Response doInBackground(Request... params) {
        Response response = null;
        try {
            response = mApiClient.execute(params[0]);
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(new Throwable(TAG + " getting response issue\n" + e.toString()));
        }
        if (response == null) {
            // The loaders read the code without a null check; 0 means no connection.
            response = new Response();
            response.setResponseCode(0);
        }
        return response;
    }

    @Override
    protected void onPostExecute(Response response) {
        super.onPostExecute(response);
        if (mProductListingLoader == null) {
            return;
        }
        if (response.getResponseCode() == 200) {
            mProductListingLoader.onProductListingLoaded(response);
        } else {
            mProductListingLoader.onProductListingLoadFailed(response);
        }
    }

    public interface ProductListingLoader {

        void loadProductListing();

        void onProductListingLoaded(Response response);

        void onProductListingLoadFailed(Response response);

        void onProductListingPostLoad();

        void couldNotLoadProductListing();
    }
}
