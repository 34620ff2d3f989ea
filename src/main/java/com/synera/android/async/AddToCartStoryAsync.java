/*
 * Executes an add-to-cart Request and tells an AddedToCartLoader whether it worked. A failed call
 * returns null from doInBackground. onPostExecute treats that null like a non-200 code and sends
 * it to addedToCartFailed, which can therefore receive a null Response.
 */
package com.synera.android.async;

import android.content.Context;

import com.crashlytics.android.Crashlytics;
import com.synera.android.network.Request;
import com.synera.android.network.Response;

import java.io.IOException;

public class AddToCartStoryAsync extends CoreAsync<Request, Void, Response> {

    private AddedToCartLoader mAddToCartLoader;
    private Context mContext;

    private final String TAG = AddToCartAsync.class.getSimpleName();

    public AddToCartStoryAsync(AddedToCartLoader addedToCartLoader, Context context) {
        mAddToCartLoader = addedToCartLoader;
        mContext = context;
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
        // Null here when the IOException branch ran, because other exception types are not caught.
        return response;
    }

    @Override
    protected void onPostExecute(Response response) {
        super.onPostExecute(response);

        // Null is tested first so getResponseCode is never called on it, and with a null loader
        // neither branch calls anything.
        if (response != null && response.getResponseCode() == 200 && mAddToCartLoader != null) {
            mAddToCartLoader.addedToCartSuccessful(response);
        } else if (mAddToCartLoader != null) {
            mAddToCartLoader.addedToCartFailed(response);
        }
    }

    public interface AddedToCartLoader {

        void startAddingToCart();

        void addedToCartSuccessful(Response response);

        void addedToCartFailed(Response response);
    }
}
