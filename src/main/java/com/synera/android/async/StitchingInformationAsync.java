/*
 * Fetches stitching information through mApiClient and hands the Response to a
 * StitchingInformationLoader. Any exception while executing is printed and logged to Crashlytics,
 * and a new Response is returned in place of null. onPostExecute sends a 200 to the loaded
 * callback and any other status to the failure callback, and only when a loader is set.
 */
package com.synera.android.async;

import com.crashlytics.android.Crashlytics;
import com.synera.android.network.Request;
import com.synera.android.network.Response;

import java.net.HttpURLConnection;

public class StitchingInformationAsync extends CoreAsync<Request,Void,Response> {

    private StitchingInformationLoader mStitchingInformationLoader;
    private final String TAG = StitchingInformationAsync.class.getSimpleName();

    public StitchingInformationAsync(StitchingInformationLoader stitchingInformationLoader) {
        mStitchingInformationLoader = stitchingInformationLoader;
    }

    public interface StitchingInformationLoader {
        public void loadStitchingInformation();
        public void onStitchingInformationLoaded(Response response);
        public void onStitchingInformationLoadFailed(Response response);
    }

    @Override
    protected Response doInBackground(Request... requests) {
        Response response = null;
        Request request = requests[0];
        try {
            response = mApiClient.execute(request);
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(new Throwable(TAG + " Problem getting response\n" + e.toString()));
        }
        return response != null ? response : new Response();
    }

    @Override
    protected void onPostExecute(Response response) {
        super.onPostExecute(response);
        // The listener check sits in both branches, so a null listener gets nothing. With a
        // listener, 200 gives onStitchingInformationLoaded and any other code, for example 404,
        // gives onStitchingInformationLoadFailed.
        if (response.getResponseCode() == HttpURLConnection.HTTP_OK && mStitchingInformationLoader != null) {
            mStitchingInformationLoader.onStitchingInformationLoaded(response);
        } else if (mStitchingInformationLoader != null) {
            mStitchingInformationLoader.onStitchingInformationLoadFailed(response);
        }
    }
}
