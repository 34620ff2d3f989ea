/*
 * Sends one prepared update request through the inherited mApiClient and reports the outcome to an
 * UpdateItemCartLoader. The caller builds the full request, path included, and this task sends it
 * unchanged.
 */
package com.synera.android.async;

import com.crashlytics.android.Crashlytics;
import com.synera.android.network.Request;
import com.synera.android.network.Response;

/**
 * Changes a cart line item (PUT user/cart/line_item/<id>, or its update_through_notification
 * path).
 */
public class CartUpdateItemAsync extends CoreAsync<Request, Void, Response> {

    private static final String TAG = CartUpdateItemAsync.class.getSimpleName();
    private UpdateItemCartLoader mUpdateItemCartLoader;

    public CartUpdateItemAsync(UpdateItemCartLoader loader) {
        mUpdateItemCartLoader = loader;
    }

    @Override
    protected Response doInBackground(Request... params) {
        try {
            // params[0] must hold the built request. With no argument, the resulting
            // ArrayIndexOutOfBoundsException lands in this catch too.
            return mApiClient.execute(params[0]);
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(new Throwable(TAG + " getting response issue\n" + e.toString()));
            // Returning an empty Response instead of null keeps the getResponseCode call in
            // onPostExecute from failing. The result then goes to cartItemUpdationFailed.
            return new Response();
        }
    }

    /**
     * Only 200 is success; 0 (no connection) and every other code go to the failure callback.
     */
    @Override
    protected void onPostExecute(Response response) {
        super.onPostExecute(response);
        if (mUpdateItemCartLoader == null) return;
        if (response.getResponseCode() == 200) {
            mUpdateItemCartLoader.cartItemUpdatedSuccessfully(response);
        } else {
            mUpdateItemCartLoader.cartItemUpdationFailed(response);
        }
    }

    /**
     * updateCartItem and updateCartItemPrice are the implementer's entry points; this task invokes
     * only the two result callbacks.
     */
    public interface UpdateItemCartLoader {
        void updateCartItem(int id, int quantity);

        void updateCartItemPrice(int id);

        void cartItemUpdatedSuccessfully(Response response);

        void cartItemUpdationFailed(Response response);
    }
}
