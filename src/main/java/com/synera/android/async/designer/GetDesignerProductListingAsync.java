package com.synera.android.async.designer;

import android.content.Context;
import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;
import com.synera.android.async.CoreAsync;
import com.synera.android.async.GetDesignerProductListAsync;
import com.synera.android.network.ApiClient;
import com.synera.android.network.Request;
import com.synera.android.network.Response;

import java.io.IOException;

public class GetDesignerProductListingAsync extends CoreAsync<Request, Void, Response> {

    private final String TAG = GetDesignerProductListAsync.class.getSimpleName();
    ProductListingLoader mProductListingLoader;
    /**
     * A new client is created for each task instance instead of being supplied by the caller.
     */
    ApiClient mApiClient = new ApiClient();
    Context mContext;

    public GetDesignerProductListingAsync(ProductListingLoader productListingLoader, Context context) {
        this.mProductListingLoader = productListingLoader;
        this.mContext = context;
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

        // No response at all (request failed) counts as a failed load
        if (response == null) {
            if (mProductListingLoader != null)
                mProductListingLoader.onProductListingLoadFailed(response);
            // Returning early here keeps the getBody checks below from dereferencing a null
            // response.
            return;
        }
        // A non-empty body counts as loaded regardless of the status code.
        if (!TextUtils.isEmpty(response.getBody()) && mProductListingLoader != null) {
            mProductListingLoader.onProductListingLoaded(response);
        }
        if (TextUtils.isEmpty(response.getBody()) && response.getResponseCode() == 204) {
            if (mProductListingLoader != null)
                mProductListingLoader.onProductListingLoaded(response);
        }
        // TextUtils.isEmpty is true for a null or zero-length string, so a missing body also
        // reaches this branch.
        if (TextUtils.isEmpty(response.getBody())) {
            if (mProductListingLoader != null)
                mProductListingLoader.onProductListingLoadFailed(response);
        }

    }

    /**
     * This task invokes only onProductListingLoaded and onProductListingLoadFailed.
     */
    public interface ProductListingLoader {

        public void loadProductListing();

        public void onProductListingLoadFailed(Response response);

        public void onProductListingLoaded(Response response);

        public void onProductListingPostLoad();

        public void couldNotLoadProductListing();
    }
}
