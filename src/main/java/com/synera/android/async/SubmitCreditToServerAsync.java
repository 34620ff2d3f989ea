/*
 * Submits a credit request to the server and reports to a CreditSubmitListener whether it got HTTP
 * 200. Unlike the other tasks here, it creates its own ApiClient in the constructor and assigns it
 * to mApiClient. On an IOException it only prints the stack trace, with no Crashlytics logging,
 * and returns null.
 */
package com.synera.android.async;

import android.app.ProgressDialog;
import android.content.Context;

import com.synera.android.network.ApiClient;
import com.synera.android.network.Request;
import com.synera.android.network.Response;

import java.io.IOException;
import java.net.HttpURLConnection;

public class SubmitCreditToServerAsync extends CoreAsync<Request,Void,Response> {

    private CreditSubmitListener mCreditSubmitListener;
    private final Context mContext;
    private ProgressDialog mProgressDialog;

    public SubmitCreditToServerAsync(CreditSubmitListener creditSubmitListener, Context context){
        mCreditSubmitListener = creditSubmitListener;
        // mApiClient is set here, so this task does not rely on any client already present in the
        // inherited field.
        mApiClient = new ApiClient();
        mContext = context;
    }

    public interface CreditSubmitListener{
        public void onCreditSubmitted(Response response);
        public void onCreditSubmitFailed(Response response);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Response doInBackground(Request... params) {
        Request request = params[0];
        Response response = null;
        try {
            response = mApiClient.execute(request);
        } catch (IOException e) {
            // Only printed; the failure is not logged to Crashlytics, and response stays null.
            e.printStackTrace();
        }
        return response;
    }

    @Override
    protected void onPostExecute(Response response) {
        super.onPostExecute(response);
        // A non-null listener gets onCreditSubmitted for 200 and onCreditSubmitFailed for any
        // other status, such as 400.
        if (response.getResponseCode() == HttpURLConnection.HTTP_OK) {
            if (mCreditSubmitListener != null) {
                mCreditSubmitListener.onCreditSubmitted(response);
            }
        }
        else{
            if (mCreditSubmitListener != null) {
                mCreditSubmitListener.onCreditSubmitFailed(response);
            }
        }
    }
}
