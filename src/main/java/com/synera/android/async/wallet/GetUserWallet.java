/*
 * Loads the user's wallet in the background and passes the result to a WalletLoadListener, with no
 * dialog. The constructor gives the task its own ApiClient. doInBackground executes the first
 * Request with it and replaces a null result with a new Response, so onPostExecute never passes
 * null to either callback. Response code 200 means loaded, and every other code means failed.
 */
package com.synera.android.async.wallet;

import com.synera.android.async.CoreAsync;
import com.synera.android.network.ApiClient;
import com.synera.android.network.Request;
import com.synera.android.network.Response;

public class GetUserWallet extends CoreAsync<Request, Void, Response> {

    private WalletLoadListener mWalletLoadListener;

    public GetUserWallet(WalletLoadListener loadListener){
        mWalletLoadListener = loadListener;
        mApiClient = new ApiClient();
    }

    @Override
    protected Response doInBackground(Request... params) {

        Response response = null;
        // Calling execute with no Request throws here, outside the try.
        Request request = params[0];

        try{
            response = mApiClient.execute(request);

        }catch (Exception ex){
            // The exception is only printed. An empty response (code 0) is then reported through
            // onWalletLoadFailed.
            ex.printStackTrace();
        }

        return response != null ? response : new Response();
    }

    @Override
    protected void onPostExecute(Response response) {
        super.onPostExecute(response);

        if(response != null && response.getResponseCode() == 200) {
            if (mWalletLoadListener != null)
                mWalletLoadListener.onWalletLoaded(response);
        }
        else {
            if(mWalletLoadListener != null)
                mWalletLoadListener.onWalletLoadFailed(response);
        }
    }

    public interface WalletLoadListener{

        void onWalletLoaded(Response response);

        void onWalletLoadFailed(Response response);
    }
}
