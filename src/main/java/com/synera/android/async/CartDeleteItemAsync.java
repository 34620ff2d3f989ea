/*
 * Runs one prepared delete request through mApiClient, inherited from CoreAsync, and routes the
 * result to a DeleteItemCartLoader. A request that throws becomes an empty Response, so
 * onPostExecute can read its code without a null check and send it to cartItemDeletionFailed.
 */
package com.synera.android.async;

import com.crashlytics.android.Crashlytics;
import com.synera.android.network.Request;
import com.synera.android.network.Response;

/**
 * Removes a cart line item (DELETE user/cart/line_item/<id>).
 */
public class CartDeleteItemAsync extends CoreAsync<Request, Void, Response> {

    private static final String TAG = CartDeleteItemAsync.class.getSimpleName();
    /**
     * When this is null, onPostExecute reports nothing.
     */
    private DeleteItemCartLoader mDeleteItemCartLoader;

    public CartDeleteItemAsync(DeleteItemCartLoader loader) {
        mDeleteItemCartLoader = loader;
    }

    @Override
    protected Response doInBackground(Request... params) {
        try {
            // Only params[0] is sent. If execute is given no request, the
            // ArrayIndexOutOfBoundsException is also caught below and ends as an empty Response.
            return mApiClient.execute(params[0]);
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(new Throwable(TAG + " getting response issue\n" + e.toString()));
            return new Response();
        }
    }

    /**
     * Only 200 is success; 0 (no connection) and every other code go to the failure callback.
     */
    @Override
    protected void onPostExecute(Response response) {
        super.onPostExecute(response);
        if (mDeleteItemCartLoader == null) return;
        if (response.getResponseCode() == 200) {
            mDeleteItemCartLoader.cartItemDeletedSuccessfully(response);
        } else {
            mDeleteItemCartLoader.cartItemDeletionFailed(response);
        }
    }

    public interface DeleteItemCartLoader {
        /**
         * The task itself calls only the two result callbacks; removeItemFromCart is the
         * implementer's own entry point.
         */
        void removeItemFromCart(int id);

        void cartItemDeletedSuccessfully(Response response);

        void cartItemDeletionFailed(Response response);
    }
}
