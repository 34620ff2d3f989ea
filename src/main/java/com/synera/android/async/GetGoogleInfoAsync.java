/*
 * Executes one request and reports to a GetGoogleInfoLoader whether the response code was exactly
 * 200. doInBackground returns the Response or null, and onPostExecute chooses between the loaded
 * and failed callbacks.
 */
package com.synera.android.async;

import com.crashlytics.android.Crashlytics;
import com.synera.android.network.Request;
import com.synera.android.network.Response;

public class GetGoogleInfoAsync extends CoreAsync<Request, Void, Response> {

    private final String TAG = GetGoogleInfoAsync.class.getSimpleName();
    private GetGoogleInfoLoader mGoogleInfoLoader;

    public GetGoogleInfoAsync(GetGoogleInfoLoader googleInfoLoader){
        mGoogleInfoLoader = googleInfoLoader;
    }
    @Override
    protected Response doInBackground(Request... params) {
        Request request = params[0];
        Response response = null;
        try{
            // The ApiClient used here is not created in this class, so it has to be in place
            // before the task runs.
            response = mApiClient.execute(request);
        }catch(Exception e){
            // Any Exception is caught here, not just IOException. It is logged with the tag, and
            // null is returned.
            Crashlytics.logException(new Throwable(TAG+" error getting response\n"+e.toString()));
        }
        return response;
    }

    @Override
    protected void onPostExecute(Response response) {
        super.onPostExecute(response);

        // Only a code of exactly 200 counts as success. A 201 or 404 falls to the failed branch
        // below, and the two conditions together cover every code.
        if (response.getResponseCode() == 200){
            if(mGoogleInfoLoader!=null)
                mGoogleInfoLoader.onGoogleInfoLoaded(response);
        }
        if(response.getResponseCode() != 200){
            if(mGoogleInfoLoader!=null)
                mGoogleInfoLoader.onGoogleInfoLoadFailed(response);
        }
    }

    public interface GetGoogleInfoLoader{
        void onGoogleInfoLoaded(Response response);
        void onGoogleInfoLoadFailed(Response response);
    }
}
