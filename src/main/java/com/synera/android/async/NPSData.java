/*
 * Asks the server whether an NPS survey should be shown and tells a listener to show or hide it.
 * doInBackground catches only IOException, leaving the result null in that case. onPostExecute
 * maps the status code and body presence to onShowNPS or onHideNPS.
 */
package com.synera.android.async;

import com.crashlytics.android.Crashlytics;
import com.synera.android.network.Request;
import com.synera.android.network.Response;

import java.io.IOException;

public class NPSData extends CoreAsync<Request, Void, Response> {

    /**
     * The tag is taken from the listener interface name, not from this class.
     */
    private final String TAG = NPSLoader.class.getSimpleName();
    private NPSLoader mNPSLoader;

    public NPSData(NPSLoader NPSLoader) {
        mNPSLoader = NPSLoader;
    }

    @Override
    protected Response doInBackground(Request... params) {
        // Only the first Request is used.
        Request request = params[0];
        Response response = null;

        try {
            response = mApiClient.execute(request);
        } catch (IOException e) {
            e.printStackTrace();
            Crashlytics.logException(new Throwable(TAG + " getting response issue\n" + e.toString()));
        }

        return response;
    }

    @Override
    protected void onPostExecute(Response response) {
        super.onPostExecute(response);

        //Check for NPS data
        if(response.getResponseCode() ==0){ // NPS already shown
            mNPSLoader.onHideNPS(response);
        }
        else if(response.getResponseCode()==200 && response.getBody()!=null){ // NPS data received. Show NPS
            mNPSLoader.onShowNPS(response);
        }
        else {
            mNPSLoader.onHideNPS(response); // No data received
        }
    }

    public interface NPSLoader {
        void checkNPSData();

        void onShowNPS(Response response);

        void onHideNPS(Response response);
    }
}
