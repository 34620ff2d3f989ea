/*
 * Sends one referral-money request off the UI thread while a modal progress dialog is shown, then
 * reports the result to a listener. onPreExecute opens the dialog, doInBackground runs the first
 * Request through the ApiClient created in the constructor, and onPostExecute closes the dialog
 * and picks a callback. Only response code 200 counts as success. A request that throws yields
 * null, and that null reaches the failure callback as is.
 */
package com.synera.android.async.wallet;

import android.app.ProgressDialog;
import android.content.Context;

import com.synera.android.R;
import com.synera.android.async.CoreAsync;
import com.synera.android.network.ApiClient;
import com.synera.android.network.Request;
import com.synera.android.network.Response;

public class ApplyReferralMoneyAsync extends CoreAsync<Request, Void, Response> {

    private ProgressDialog mProgressDialog;
    private final Context mContext;
    private ReferralMoneyListener mReferralMoneyListener;

    public ApplyReferralMoneyAsync(ReferralMoneyListener listener, Context context){
        mReferralMoneyListener = listener;
        mContext = context;
        mApiClient = new ApiClient();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        mProgressDialog = ProgressDialog.show(mContext, "Applying Referral Money", mContext.getString(R.string.please_wait));
    }

    @Override
    protected Response doInBackground(Request... params) {

        Response response = null;
        // Only the first Request is used. This read sits outside the try, so executing with no
        // arguments throws instead of reaching the failure path.
        Request request = params[0];

        try{
            response = mApiClient.execute(request);
        }catch (Exception ex){
            ex.printStackTrace();
        }

        return response;
    }

    @Override
    protected void onPostExecute(Response response) {
        super.onPostExecute(response);

        if(mProgressDialog != null && mProgressDialog.isShowing())
            mProgressDialog.dismiss();

        if(response != null && response.getResponseCode() == 200) {
            if (mReferralMoneyListener != null)
                mReferralMoneyListener.onReferralApplySuccess(response);
        }
        else {
            if(mReferralMoneyListener != null)
                mReferralMoneyListener.onReferralApplyFailed(response);
        }
    }

    public interface ReferralMoneyListener{

        void onReferralApplySuccess(Response response);

        void onReferralApplyFailed(Response response);
    }

}
