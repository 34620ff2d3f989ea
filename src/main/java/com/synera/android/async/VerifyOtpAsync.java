/*
 * Submits one request in the background and reports to a VerifyOtpLoader. HTTP 200 goes to
 * verifyOtpSuccess and any other code goes to verifyOtpFailed. An exception from execute is
 * replaced by an empty Response, so a set loader is still notified.
 */
package com.synera.android.async;

import com.crashlytics.android.Crashlytics;
import com.synera.android.network.Request;
import com.synera.android.network.Response;

public class VerifyOtpAsync extends CoreAsync<Request, Void, Response> {
    private final String TAG = VerifyOtpAsync.class.getSimpleName();
    private VerifyOtpLoader mVerifyOtpLoader;

    public VerifyOtpAsync(VerifyOtpLoader verifyOtpLoader) {
        mVerifyOtpLoader = verifyOtpLoader;
    }

    @Override
    protected Response doInBackground(Request... params) {
        Response response = null;
        // The request is read before the try, so running the task with no arguments throws rather
        // than returning the fallback.
        Request request = params[0];
        try {
            response = mApiClient.execute(request);
        } catch (Exception e) {
            // The error only goes to Crashlytics and is not printed; an empty response is returned.
            Crashlytics.logException(new Throwable(TAG + " Error getting Response\n" + e.toString()));
        }
        return response != null ? response : new Response();
    }

    @Override
    protected void onPostExecute(Response response) {
        super.onPostExecute(response);

        // ####### case of successful OTP verification ######### //

        if (response.getResponseCode() == 200) {
            if (mVerifyOtpLoader != null) {
                mVerifyOtpLoader.verifyOtpSuccess(response);
            }
        }

        // ******* case of failed OTP verification ******** //

        if ((response.getResponseCode() != 200)) {
            if (mVerifyOtpLoader != null) {
                mVerifyOtpLoader.verifyOtpFailed(response);
            }
        }
    }

    public interface VerifyOtpLoader {
        void verifyOtpSuccess(Response response);

        /**
         * verifyOtp is not called by this task; onPostExecute uses only the success and failed
         * callbacks.
         */
        void verifyOtp(String status);

        void verifyOtpFailed (Response response);
    }
}
