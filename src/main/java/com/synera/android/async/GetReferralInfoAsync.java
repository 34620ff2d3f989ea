/*
 * Requests referral information and reports to a ReferralResponseListener. Success passes on the
 * whole response, while failure gives only a signal with no data.
 */
package com.synera.android.async;

import com.synera.android.network.ApiClient;
import com.synera.android.network.Request;
import com.synera.android.network.Response;

import java.io.IOException;

public class GetReferralInfoAsync extends CoreAsync<Request, Void, Response> {

    private ReferralResponseListener mReferralResponseListener;

    public GetReferralInfoAsync(ReferralResponseListener responseListener){
        mReferralResponseListener = responseListener;
        // The client is created after the listener is stored; both are set before any run.
        mApiClient = new ApiClient();
    }

    @Override
    protected Response doInBackground(Request... ts) {
        Request request = ts[0];
        Response response = null;
        try{
            response = mApiClient.execute(request);
        }catch (IOException e){
            e.printStackTrace();
        }
        return response;
    }

    @Override
    protected void onPostExecute(Response response) {
        super.onPostExecute(response);
        // Only code 200 passes the Response on. Any other code calls couldNotLoadData, which gets
        // no response, so the listener cannot see the failing code. The listener is not
        // null-checked.
        if(response.getResponseCode() == 200){
            mReferralResponseListener.onResponseReceived(response);
        }else{
            mReferralResponseListener.couldNotLoadData();
        }
    }

    public interface ReferralResponseListener{
        void onResponseReceived(Response response);
        void couldNotLoadData();
    }
}
