package com.synera.android.async;

import com.crashlytics.android.Crashlytics;
import com.synera.android.network.Request;
import com.synera.android.network.Response;

import java.io.IOException;

/**
 * Loads one product page (GET designs/<id>, or a rewritten web deep link). Only HTTP 200 counts as
 * loaded; every other code, 204 included, goes to onProductLoadFailed.
 */
public class ProductDetailAsync extends CoreAsync<Request, Void, Response> {

    private static final String TAG = ProductDetailAsync.class.getSimpleName();
    private ProductLoader mProductLoader;

    public ProductDetailAsync(ProductLoader productLoader) {
        mProductLoader = productLoader;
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

    /**
     * A null response (the request threw) is reported as couldNotLoadProduct, since there is no
     * response code to show. onProductPostLoad follows every result.
     */
    @Override
    protected void onPostExecute(Response response) {
        super.onPostExecute(response);
        if (mProductLoader == null) {
            return;
        }
        if (response == null) {
            mProductLoader.couldNotLoadProduct();
        } else if (response.getResponseCode() == 200) {
            mProductLoader.onProductLoaded(response);
        } else {
            mProductLoader.onProductLoadFailed(response);
        }
        mProductLoader.onProductPostLoad();
    }

    /**
     * onProductPreLoad is the screen's retry entry point; the task never calls it itself, because
     * the retry ends in a new task.
     */
    public interface ProductLoader {

        void onProductPreLoad();

        void loadProduct();

        void onProductLoaded(Response response);

        void onProductLoadFailed(Response response);

        void couldNotLoadProduct();

        void onProductPostLoad();
    }
}
