/*
 * Removes refund money on the server behind a cancelable progress dialog and reports to a
 * RemoveRefundMoneyListener. doInBackground executes the first Request through the constructor's
 * ApiClient and swaps a null result for a new Response, which is why onPostExecute reads the
 * response code without a null check. All of onPostExecute sits in one try, so an exception from
 * dismissing the dialog or from either callback is printed and not rethrown.
 */
package com.synera.android.async.wallet;

import android.app.ProgressDialog;
import android.content.Context;

import com.synera.android.R;
import com.synera.android.async.CoreAsync;
import com.synera.android.network.ApiClient;
import com.synera.android.network.Request;
import com.synera.android.network.Response;

public class RemoveRefundMoneyAsync extends CoreAsync<Request, Void, Response> {

    private Context mContext;
    private ProgressDialog mProgressDialog;
    private RemoveRefundMoneyListener mRemoveRefundMoneyListener;

    public RemoveRefundMoneyAsync(RemoveRefundMoneyListener listener, Context context){
        mRemoveRefundMoneyListener = listener;
        mApiClient = new ApiClient();
        mContext = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        mProgressDialog = ProgressDialog.show(mContext, "", mContext.getString(R.string.please_wait));
        // Cancelling only hides the dialog; the request keeps running and the listener is still
        // called.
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

        return response != null ? response : new Response();
    }

    @Override
    protected void onPostExecute(Response response) {
        super.onPostExecute(response);

        try {
            // If dismiss throws, the catch below skips both callbacks, so the listener hears
            // nothing.
            if (mProgressDialog != null && mProgressDialog.isShowing())
                mProgressDialog.dismiss();

            if (response.getResponseCode() == 200 && mRemoveRefundMoneyListener != null) {
                mRemoveRefundMoneyListener.onRefundMoneyRemoved(response);
            } else {
                if (mRemoveRefundMoneyListener != null)
                    mRemoveRefundMoneyListener.onRefundMoneyRemoveFailed(response);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public interface RemoveRefundMoneyListener{

        void onRefundMoneyRemoved(Response response);

        void onRefundMoneyRemoveFailed(Response response);
    }
}
