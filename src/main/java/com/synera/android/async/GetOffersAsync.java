/*
 * Loads offers with one request and reports to an OffersLoader. onPostExecute always gets a
 * Response object because doInBackground swaps in an empty one when the call fails. Success means
 * a 200 code.
 */
package com.synera.android.async;

import com.crashlytics.android.Crashlytics;
import com.synera.android.network.Request;
import com.synera.android.network.Response;

public class GetOffersAsync extends CoreAsync<Request, Void, Response> {

    private final String TAG = GetOffersAsync.class.getSimpleName();
    private OffersLoader mOffersLoader;

    public GetOffersAsync(OffersLoader offersLoader){
        mOffersLoader = offersLoader;
    }

    @Override
    protected Response doInBackground(Request... params) {
        Request request = params[0];
        Response response = null;
        try {
            response = mApiClient.execute(request);
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(new Throwable(TAG +"\nGetting Offers issue\n"+e.toString()));
        }
        // A new Response replaces null, so the code checks in onPostExecute always have an object
        // to read.
        return response != null ? response : new Response();
    }

    @Override
    protected void onPostExecute(Response response) {
        super.onPostExecute(response);

        // A code of exactly 200 goes to onOffersLoaded. Every other code goes to
        // onOffersLoadFailed, and a null loader gets neither.
        if (response.getResponseCode() == 200){
            if(mOffersLoader!=null)
                mOffersLoader.onOffersLoaded(response);
        } else if (mOffersLoader!=null){
            mOffersLoader.onOffersLoadFailed(response);
        }
    }

    public interface OffersLoader{
        void loadOffers();
        void onOffersLoaded(Response response);
        void onOffersLoadFailed(Response response);
    }
}
