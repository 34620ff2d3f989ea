package com.synera.android.async;

import com.crashlytics.android.Crashlytics;
import com.synera.android.network.Request;
import com.synera.android.network.Response;

/**
 * Creates an order from the cart (POST user/orders). The order stays unpaid until a gateway
 * confirms it on the server.
 */
public class CreateOrderAsync extends CoreAsync<Request, Void, Response> {

    private static final String TAG = CreateOrderAsync.class.getSimpleName();
    private CreateOrderLoader mCreateOrderLoader;

    public CreateOrderAsync(CreateOrderLoader loader) {
        mCreateOrderLoader = loader;
    }

    @Override
    protected Response doInBackground(Request... params) {
        try {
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
        if (mCreateOrderLoader == null) return;
        if (response.getResponseCode() == 200) {
            mCreateOrderLoader.createOrderSuccessful(response);
        } else {
            mCreateOrderLoader.createOrderFailed(response);
        }
    }

    public interface CreateOrderLoader {
        void createOrder(String payType);

        void createOrderSuccessful(Response response);

        void createOrderFailed(Response response);
    }
}
