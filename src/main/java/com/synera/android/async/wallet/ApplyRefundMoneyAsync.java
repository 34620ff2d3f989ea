/*
 * Runs one refund-money request in the background behind a progress dialog and hands the outcome
 * to an ApplyRefundListener. The dialog opens in onPreExecute and closes in onPostExecute, around
 * the ApiClient call made in doInBackground with the first Request passed to execute. Code 200
 * calls onRefundMoneyApplied. Any other code, or a null response after an exception, calls
 * onRefundMoneyApplyFailed.
 */
package com.synera.android.async.wallet;

import android.app.ProgressDialog;
import android.content.Context;

import com.synera.android.R;
import com.synera.android.async.CoreAsync;
import com.synera.android.network.ApiClient;
import com.synera.android.network.Request;
import com.synera.android.network.Response;

public class ApplyRefundMoneyAsync extends CoreAsync<Request, Void, Response> {

    private Context mContext;
    private ProgressDialog mProgressDialog;
    private ApplyRefundListener mApplyRefundListener;

    public ApplyRefundMoneyAsync(ApplyRefundListener listener, Context context){
        mApplyRefundListener = listener;
        mApiClient = new ApiClient();
        mContext = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        mProgressDialog = ProgressDialog.show(mContext, "", mContext.getString(R.string.please_wait));
        // The user can cancel the dialog with back, but that only hides it; the request still runs
        // and the listener is still called.
        mProgressDialog.setCancelable(true);
    }

    @Override
    protected Response doInBackground(Request... params) {

        Response response = null;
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

        // The isShowing check skips the dismiss when the user has already cancelled the dialog.
        if(mProgressDialog != null && mProgressDialog.isShowing())
            mProgressDialog.dismiss();

        if(response != null && response.getResponseCode() == 200){
            if(mApplyRefundListener != null)
                mApplyRefundListener.onRefundMoneyApplied(response);
        }
        else {
            if(mApplyRefundListener != null)
                mApplyRefundListener.onRefundMoneyApplyFailed(response);
        }
    }

    public interface ApplyRefundListener{

        void onRefundMoneyApplied(Response response);

        void onRefundMoneyApplyFailed(Response response);
    }
}
