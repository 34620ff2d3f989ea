/*
 * Submits NPS feedback with one network request and reports success or failure to a listener.
 * doInBackground catches only IOException and then returns null. onPostExecute treats status 200
 * with a non-null body as success and every other combination as failure.
 */
package com.synera.android.async;

import com.crashlytics.android.Crashlytics;
import com.synera.android.network.Request;
import com.synera.android.network.Response;

import java.io.IOException;

public class NpsFeedbackAsync extends CoreAsync<Request, Void, Response> {

    /**
     * The tag is taken from the listener interface name, not from this class.
     */
    private final String TAG = NpsFeedbackLoader.class.getSimpleName();
    private NpsFeedbackLoader mNpsFeedbackLoader;

    public NpsFeedbackAsync(NpsFeedbackLoader NpsFeedbackLoader) {
        mNpsFeedbackLoader = NpsFeedbackLoader;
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

        //Check for NPS Feedback data
        if(response.getResponseCode() ==0){ // NPS feedback submission failed.
            mNpsFeedbackLoader.onFeedbackSubmitFailed(response);
        }
        else if(response.getResponseCode()==200 && response.getBody()!=null){ // NPS feedback submitted.
            mNpsFeedbackLoader.onFeedbackSubmitSuccessful(response);
        }
        else {
            mNpsFeedbackLoader.onFeedbackSubmitFailed(response); // No data received
        }
    }

    /**
     * submitFeedback is left to the implementer; this task calls only the two Response methods.
     */
    public interface NpsFeedbackLoader {
        void submitFeedback();

        void onFeedbackSubmitSuccessful(Response response);

        void onFeedbackSubmitFailed(Response response);
    }
}
