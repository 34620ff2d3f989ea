/*
 * Sends the PayU order creation request through mApiClient, inherited from CoreAsync, and reports
 * to a PayuCreateOrderLoader. Any exception is logged and replaced by an empty Response.
 * onPostExecute reads a code from that Response and calls createPayuOrderFailed.
 */
package com.synera.android.async.PayuAyncTasks;

import com.crashlytics.android.Crashlytics;
import com.synera.android.async.CoreAsync;
import com.synera.android.network.Request;
import com.synera.android.network.Response;

/**
 * Creates an order to be paid through PayU (POST user/orders); the response carries the PayU
 * parameters.
 */
public class PayuCreateOrderAsync extends CoreAsync<Request, Void, Response> {

    private static final String TAG = PayuCreateOrderAsync.class.getSimpleName();
    private PayuCreateOrderLoader mPayuCreateOrderLoader;

    public PayuCreateOrderAsync(PayuCreateOrderLoader loader) {
        mPayuCreateOrderLoader = loader;
    }

    @Override
    protected Response doInBackground(Request... params) {
        try {
            // params[0] must be the fully built request. With no argument, the index error is
            // caught here as well.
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
        if (mPayuCreateOrderLoader == null) return;
        if (response.getResponseCode() == 200) {
            mPayuCreateOrderLoader.createPayuOrderSuccessful(response);
        } else {
            mPayuCreateOrderLoader.createPayuOrderFailed(response);
        }
    }

    /**
     * createOrderPayu takes the pay type and is the implementer's entry point; this task calls
     * only the two result callbacks.
     */
    public interface PayuCreateOrderLoader {
        void createOrderPayu(String payType);

        void createPayuOrderSuccessful(Response response);

        void createPayuOrderFailed(Response response);
    }
}
