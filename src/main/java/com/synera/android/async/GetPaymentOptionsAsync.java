/*
 * Runs the payment details request through the inherited mApiClient and reports to a
 * PaymentOptionsLoader. Exceptions of any kind are logged and turned into an empty Response.
 * onPostExecute reads a code from that Response and routes it to onPaymentOptionsLoadedFailed.
 */
package com.synera.android.async;

import com.crashlytics.android.Crashlytics;
import com.synera.android.network.Request;
import com.synera.android.network.Response;

/**
 * Loads the totals and payment options of the cart (POST user/cart/payment_details).
 */
public class GetPaymentOptionsAsync extends CoreAsync<Request, Void, Response> {

    private static final String TAG = GetPaymentOptionsAsync.class.getSimpleName();
    private PaymentOptionsLoader mPaymentOptionsLoader;

    public GetPaymentOptionsAsync(PaymentOptionsLoader loader) {
        mPaymentOptionsLoader = loader;
    }

    @Override
    protected Response doInBackground(Request... params) {
        try {
            // The request arrives ready-built in params[0]. An empty argument list throws inside
            // the try and ends as the empty Response below.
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
        if (mPaymentOptionsLoader == null) return;
        if (response.getResponseCode() == 200) {
            mPaymentOptionsLoader.onPaymentOptionsLoaded(response);
        } else {
            mPaymentOptionsLoader.onPaymentOptionsLoadedFailed(response);
        }
    }

    /**
     * loadPaymentOptions is the implementer's trigger; this task calls only the two result
     * callbacks.
     */
    public interface PaymentOptionsLoader {
        void loadPaymentOptions();

        void onPaymentOptionsLoaded(Response response);

        void onPaymentOptionsLoadedFailed(Response response);
    }
}
