/*
 * Removes referral money on the server while a progress dialog blocks the screen, then tells a
 * RemoveReferralListener how it went. onPreExecute shows the dialog, and doInBackground sends the
 * first Request through the ApiClient built in the constructor. onPostExecute dismisses the dialog
 * before calling back, so the listener runs with the dialog gone. Only code 200 counts as removed.
 */
package com.synera.android.async.wallet;

import android.app.ProgressDialog;
import android.content.Context;

import com.synera.android.R;
import com.synera.android.async.CoreAsync;
import com.synera.android.network.ApiClient;
import com.synera.android.network.Request;
import com.synera.android.network.Response;

public class RemoveReferralMoneyAsync extends CoreAsync<Request, Void, Response> {

    private Context mContext;
    private ProgressDialog mProgressDialog;
    private RemoveReferralListener mRemoveReferralListener;

    public RemoveReferralMoneyAsync(RemoveReferralListener listener, Context context){
        mRemoveReferralListener = listener;
        mContext = context;
        mApiClient = new ApiClient();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // This overload of ProgressDialog.show leaves the dialog non-cancelable, so it stays until
        // onPostExecute. mContext must be able to host a dialog.
        mProgressDialog = ProgressDialog.show(mContext, "", mContext.getString(R.string.please_wait));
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

        // The response is null when execute threw, and onRemoveReferralFailed receives that null
        // as is.
        return response;
    }

    @Override
    protected void onPostExecute(Response response) {
        super.onPostExecute(response);

        if(mProgressDialog != null && mProgressDialog.isShowing())
            mProgressDialog.dismiss();

        if(response != null && response.getResponseCode() == 200) {
            if (mRemoveReferralListener != null)
                mRemoveReferralListener.onReferralRemoved(response);
        }
        else {
            if(mRemoveReferralListener != null)
                mRemoveReferralListener.onRemoveReferralFailed(response);
        }
    }

    public interface RemoveReferralListener{

        void onReferralRemoved(Response response);

        void onRemoveReferralFailed(Response response);
    }
}
