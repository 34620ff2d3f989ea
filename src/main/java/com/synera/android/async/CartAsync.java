package com.synera.android.async;

import com.crashlytics.android.Crashlytics;
import com.synera.android.network.Headers;
import com.synera.android.network.Request;
import com.synera.android.network.Response;

/**
 * Loads the cart (GET user/cart). A caller that passes no request gets that default; the
 * price-drop screen passes its own line item request.
 */
public class CartAsync extends CoreAsync<Request, Void, Response> {

    private static final String TAG = CartAsync.class.getSimpleName();
    private static final String CART_URL = "https://api.shop.example/api/v1/user/cart";
    private CartLoader mCartLoader;

    public CartAsync(CartLoader cartLoader) {
        mCartLoader = cartLoader;
    }

    @Override
    protected Response doInBackground(Request... params) {
        Request request = params.length > 0 && params[0] != null ? params[0]
                : new Request.RequestBuilder(CART_URL, Request.RequestTypeEnum.GET).setHeaders(Headers.getRequestHeaders()).build();
        try {
            return mApiClient.execute(request);
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(new Throwable(TAG + " getting response issue\n" + e.toString()));
            return new Response();
        }
    }

    /**
     * 200 with a body goes to onCartLoaded; 0 (no connection), 204 (empty cart) and every other
     * code go to onEmptyCart.
     */
    @Override
    protected void onPostExecute(Response response) {
        super.onPostExecute(response);
        if (mCartLoader == null) return;
        if (response.getResponseCode() == 200 && response.getBody() != null && !response.getBody().isEmpty()) {
            mCartLoader.onCartLoaded(response);
        } else {
            mCartLoader.onEmptyCart(response);
        }
    }

    public interface CartLoader {
        void loadCart();

        void onCartLoaded(Response response);

        void onEmptyCart(Response response);
    }
}
