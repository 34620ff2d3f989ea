/*
 * Sends a pincode request and returns the result to one of two listener styles. PincodeLoader
 * receives only the Response, while PincodeLoaderFlags also receives the int chosen at
 * construction, such as BILLING, SHIPPING or BOTH, so one listener can tell which lookup answered.
 * Each constructor sets one listener and nulls the other. onPostExecute drops the result when the
 * Activity is finishing, then treats 200 as success and any other code as failure.
 */
package com.synera.android.async;

import android.app.Activity;

import com.crashlytics.android.Crashlytics;
import com.synera.android.network.Request;
import com.synera.android.network.Response;

import java.io.IOException;
import java.net.HttpURLConnection;

public class PincodeAsync extends CoreAsync<Request, Void, Response> {

    private final String TAG = PincodeAsync.class.getSimpleName();
    private PincodeLoader mpincodeLoader;

    /**
     * Meant for the flags constructor: the value is stored in mFlags and handed back unchanged in
     * the callbacks, with no range check.
     */
    public static final int BILLING = 0;
    public static final int SHIPPING = 1;
    public static final int BOTH = 2;


    private PincodeLoaderFlags mPincodeLoaderFlags;
    /**
     * Stays 0, the same value as BILLING, when the PincodeLoader constructor is used; it is only
     * read on the flags path.
     */
    private int mFlags;

    private Activity mActivity;

    public PincodeAsync(PincodeLoader pincodeLoader,Activity activity) {
        this.mpincodeLoader = pincodeLoader;
        mPincodeLoaderFlags = null;
        mActivity = activity;
    }

    public PincodeAsync(PincodeLoaderFlags pincodeLoaderFlags,int flags, Activity activity) {
        mPincodeLoaderFlags = pincodeLoaderFlags;
        mpincodeLoader = null;
        mFlags = flags;
        mActivity = activity;
    }

    public interface PincodeLoader {
        public void onPincodeSuccess(Response response);

        public void onPincodeFailed(Response response);
    }

    public interface PincodeLoaderFlags{
        public void onPincodeSuccess(Response response, int flag);

        public void onPincodeFailed(Response response, int flag);
    }

    @Override
    protected Response doInBackground(Request... params) {
        Response response = null;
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

        // Returning here stops callbacks from reaching a screen that is closing; the request
        // itself has still run.
        if(mActivity.isFinishing()) {
            return;
        }

        // The plain loader is checked first. For example, new PincodeAsync(flagsLoader, SHIPPING,
        // activity) that receives a 404 reaches onPincodeFailed(response, 1).
        if(mpincodeLoader != null) {
            if (response.getResponseCode() == HttpURLConnection.HTTP_OK ) {
                mpincodeLoader.onPincodeSuccess(response);
            }

            if (response.getResponseCode() != HttpURLConnection.HTTP_OK ) {
                mpincodeLoader.onPincodeFailed(response);
            }
        }
        else if (mPincodeLoaderFlags != null) {
            if (response.getResponseCode() == HttpURLConnection.HTTP_OK ) {
                mPincodeLoaderFlags.onPincodeSuccess(response,mFlags);
            }

            if (response.getResponseCode() != HttpURLConnection.HTTP_OK ) {
                mPincodeLoaderFlags.onPincodeFailed(response,mFlags);
            }
        }
    }
}
