package com.synera.android.async;

import com.crashlytics.android.Crashlytics;
import com.synera.android.network.Request;
import com.synera.android.network.Response;

import java.io.IOException;

/**
 * Loads order data (the order lists and one order's details). Code 200 goes to onOrdersLoaded,
 * anything else (0 = no answer, 204 = nothing, 500 ...) to onOrderLoadingFailed.
 */
public class OrderTrackingAsync extends CoreAsync<Request, Void, Response> {

    private static final String TAG = OrderTrackingAsync.class.getSimpleName();
    private OrdersLoader mOrdersLoader;

    public OrderTrackingAsync(OrdersLoader ordersLoader) {
        this.mOrdersLoader = ordersLoader;
    }

    @Override
    protected Response doInBackground(Request... requests) {
        Response response = null;
        try {
            response = mApiClient.execute(requests[0]);
        } catch (IOException e) {
            e.printStackTrace();
            Crashlytics.logException(new Throwable(TAG + " getting response issue\n" + e.toString()));
        }
        // The listeners read the code without a null check, so a lost response reads as code 0.
        return response != null ? response : new Response();
    }

    @Override
    protected void onPostExecute(Response response) {
        super.onPostExecute(response);
        if (mOrdersLoader == null) {
            return;
        }
        if (response.getResponseCode() == 200) {
            mOrdersLoader.onOrdersLoaded(response);
        } else {
            mOrdersLoader.onOrderLoadingFailed(response);
        }
    }

    public interface OrdersLoader {
        void loadOrders();

        void onOrdersLoaded(Response response);

        void onOrderLoadingFailed(Response response);
    }
}
