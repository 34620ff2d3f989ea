/*
 * Sends an OTP request and reports to a SendOtpLoader whether the server answered with HTTP 200.
 * Any exception from mApiClient is logged to Crashlytics. doInBackground then returns a new
 * Response, so onPostExecute always gets an object to route to success or failure.
 */
package com.synera.android.async;

import com.crashlytics.android.Crashlytics;
import com.synera.android.network.Request;
import com.synera.android.network.Response;

import java.net.HttpURLConnection;

public class SendOtpAsync extends CoreAsync<Request, Void, Response> {
    private final String TAG = SendOtpAsync.class.getSimpleName();

    /**
     * Package-private and possibly null; both callbacks check it first.
     */
    SendOtpLoader mSendOtpLoader;

    public SendOtpAsync(SendOtpLoader sendOtpLoader) {
        mSendOtpLoader = sendOtpLoader;
    }

    public interface SendOtpLoader {
        public void requestOtp(Boolean requestOTP);

        public void requestOtpSuccess(Response response);

        public void requestOtpFailed(Response response);
    }

    @Override
    protected Response doInBackground(Request... params) {
        Request request = params[0];
        Response response = null;
        try {
            response = mApiClient.execute(request);
        } catch (Exception e) {
            Crashlytics.logException(new Throwable(TAG + " Error getting Response\n" + e.toString()));
        }
        // Returning a new Response instead of null lets onPostExecute read the code without a null
        // check.
        return response != null ? response : new Response();
    }

    @Override
    protected void onPostExecute(Response response) {
        super.onPostExecute(response);
        // Only exactly 200 counts as success; every other status, including other 2xx codes, goes
        // to requestOtpFailed.
        if (response.getResponseCode() == HttpURLConnection.HTTP_OK) {
            if (mSendOtpLoader != null) {
                mSendOtpLoader.requestOtpSuccess(response);
            }
        } else {
            if (mSendOtpLoader != null) {
                mSendOtpLoader.requestOtpFailed(response);
            }
        }
    }
}
