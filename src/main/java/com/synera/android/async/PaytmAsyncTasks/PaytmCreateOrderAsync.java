/*
 * Sends an order-creation Request and routes the result to a PaytmCreateOrderLoader by HTTP status
 * code rather than by body. The background step never returns null, and the callback choice is a
 * strict comparison with 200.
 */
package com.synera.android.async.PaytmAsyncTasks;

import com.crashlytics.android.Crashlytics;
import com.synera.android.async.CoreAsync;
import com.synera.android.network.Request;
import com.synera.android.network.Response;

public class PaytmCreateOrderAsync extends CoreAsync<Request, Void, Response> {

    PaytmCreateOrderLoader mPaytmCreateOrderLoader;
    private final String TAG = PaytmCreateOrderAsync.class.getSimpleName();

    public PaytmCreateOrderAsync(PaytmCreateOrderLoader paytmCreateOrderLoader) {
        mPaytmCreateOrderLoader = paytmCreateOrderLoader;

    }

    @Override
    protected Response doInBackground(Request... requests) {
        // The first Request is the only one sent, and indexing outside the try means an empty
        // argument list throws.
        Request request = requests[0];
        Response response;
        try {
            response = mApiClient.execute(request);
        } catch (Exception e) {
            // Errors are logged and become an empty response (code 0).
            e.printStackTrace();
            Crashlytics.logException(new Throwable(TAG + " Error Getting Response "+e.toString()));
            response = null;
        }
        // The fallback Response takes the else branch below unless its code happens to be 200.
        return response != null ? response : new Response();
    }

    @Override
    protected void onPostExecute(Response response) {
        super.onPostExecute(response);

        // This is strict equality, so 201 or 204 count as failure even though they are 2xx codes.
        if (response.getResponseCode() == 200) {
            if (mPaytmCreateOrderLoader != null) {
                mPaytmCreateOrderLoader.onCreatePaytmOrderSuccess(response);

            }
        } else {
            // Every code other than 200, including the fallback after an exception, reaches the
            // failure callback with the Response so the caller can inspect it.
            if (mPaytmCreateOrderLoader != null) {
                mPaytmCreateOrderLoader.onCreatePaytmOrderFailure(response);

            }
        }
    }


    public interface PaytmCreateOrderLoader {

        void onCreatePaytmOrderSuccess(Response apiResponse);

        void onCreatePaytmOrderFailure(Response apiResponse);

        void createPaytmOrder(String orderData);

    }
}
