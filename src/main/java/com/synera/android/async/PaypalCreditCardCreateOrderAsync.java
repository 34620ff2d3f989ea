/*
 * Runs a PayPal credit-card create-order request through the inherited mApiClient and reports the
 * outcome to a PaypalCC_CreateOrderLoader. doInBackground executes the first request it is given
 * and returns its Response, which onPostExecute routes by HTTP status alone. An IOException is
 * printed, sent to Crashlytics with the class tag, and leaves the returned value as null.
 */
package com.synera.android.async;

import com.crashlytics.android.Crashlytics;
import com.synera.android.network.Request;
import com.synera.android.network.Response;

import java.io.IOException;
import java.net.HttpURLConnection;

public class PaypalCreditCardCreateOrderAsync extends CoreAsync<Request,Void,Response>{

    /**
     * May be null; each callback in onPostExecute is skipped when it is.
     */
    private PaypalCC_CreateOrderLoader mPaypalCreateOrderLoader;
    private final String TAG = PaypalCreditCardCreateOrderAsync.class.getSimpleName();

    public PaypalCreditCardCreateOrderAsync(PaypalCC_CreateOrderLoader paypalCreateOrderLoader) {
        mPaypalCreateOrderLoader = paypalCreateOrderLoader;
    }

    public interface PaypalCC_CreateOrderLoader{
        public void createOrderPaypalCC(String orderId);
        public void createPaypalCC_OrderSuccessful(Response response);
        public void createPaypalCC_OrderFailed(Response response);
    }

    @Override
    protected Response doInBackground(Request... params) {
        Response response = null;
        // Only the first request is used; any further arguments are ignored.
        Request request = params[0];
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
        // These two checks are complementary, so a non-null loader gets one callback per response:
        // 200 goes to createPaypalCC_OrderSuccessful, and any other code, such as 201 or 500, goes
        // to createPaypalCC_OrderFailed.
        if (response.getResponseCode() == HttpURLConnection.HTTP_OK ) {
            if (mPaypalCreateOrderLoader != null) {
                mPaypalCreateOrderLoader.createPaypalCC_OrderSuccessful(response);
            }
        }
        if (response.getResponseCode() != HttpURLConnection.HTTP_OK ) {
            if (mPaypalCreateOrderLoader != null) {
                mPaypalCreateOrderLoader.createPaypalCC_OrderFailed(response);
            }
        }
    }
}
