/*
 * Loads referral rules info in the background and reports it to a ReferralRulesListener, without
 * showing a dialog. doInBackground runs the first Request through the inherited mApiClient. It
 * never returns null, because it substitutes a new Response when the call fails, so onPostExecute
 * always hands the listener a non-null object.
 */
package com.synera.android.async.wallet;

import com.synera.android.async.CoreAsync;
import com.synera.android.network.Request;
import com.synera.android.network.Response;

public class GetReferralRulesInfo extends CoreAsync<Request, Void, Response> {

    private ReferralRulesListener mReferralRulesListener;

    public GetReferralRulesInfo(ReferralRulesListener reffRuleListener){
        mReferralRulesListener = reffRuleListener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Response doInBackground(Request... params) {

        Response response = null;
        // At least one Request must be passed to execute. Extra ones are ignored, and this index
        // is read outside the try.
        Request request = params[0];

        try{
            response = mApiClient.execute(request);

        }catch (Exception ex){
            // Errors are only printed, and an empty response (code 0) takes the failure path.
            ex.printStackTrace();
        }

        return response != null ? response : new Response();
    }

    @Override
    protected void onPostExecute(Response response) {
        super.onPostExecute(response);

        // Only 200 is success. On failure the listener gets the response to inspect.
        if(response != null && response.getResponseCode() == 200) {
            if (mReferralRulesListener != null)
                mReferralRulesListener.onReferralRulesLoaded(response);
        }
        else {
            // Any non-200 code lands here, including that of the substituted Response.
            if(mReferralRulesListener != null)
                mReferralRulesListener.onReferralInfoLoadFailed(response);
        }
    }

    public interface ReferralRulesListener{

        void onReferralRulesLoaded(Response response);

        void onReferralInfoLoadFailed(Response response);
    }
}
