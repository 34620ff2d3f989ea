/*
 * Executes a story request built by the caller and reports the result to a
 * StoryCustomRequestListner. The story id given to the constructor is used only in the failure
 * callback, so the listener knows which story failed. When the request throws an IOException, the
 * error is printed and logged to Crashlytics, and no callback is made.
 */
package com.synera.android.async;

import com.crashlytics.android.Crashlytics;
import com.synera.android.network.Request;
import com.synera.android.network.Response;

import java.io.IOException;
import java.net.HttpURLConnection;

public class StoryCustomRequestAsync extends CoreAsync<Request,Void,Response> {
    /**
     * ********* To Run this Call we need to Pass int Storyid **************
     */
    private final String TAG = StoryCustomRequestAsync.class.getSimpleName();

    StoryCustomRequestListner storyCustomRequestListner;

    /**
     * Not added to the request here; it only identifies the story in onStoryResponseFailure.
     */
    int mStoryID = 0;

    public StoryCustomRequestAsync(StoryCustomRequestListner storyCustomRequestListner,int storyid){
        this.storyCustomRequestListner = storyCustomRequestListner;
        this.mStoryID = storyid;
    }

    public interface StoryCustomRequestListner{
        public void loadStoryRequest();
        public void onStoryResponseSuccess(Response response);
        public void onStoryResponseFailure(Response response,int storyid);
    }

    @Override
    protected Response doInBackground(Request... params) {
        Request request = params[0];
        Response response = null;

        try{
            response = mApiClient.execute(request);
        }
        catch (IOException e){
            e.printStackTrace();
            Crashlytics.logException(new Throwable(TAG + " getting response issue\n" + e.toString()));
        }

        // Null after an IOException; the null check in onPostExecute then skips both callbacks.
        return response;
    }


    @Override
    protected void onPostExecute(Response response) {
        super.onPostExecute(response);

        if(storyCustomRequestListner != null && response != null){
            // With both listener and response present, 200 calls onStoryResponseSuccess, while any
            // other code, e.g. 503 for story 42, calls onStoryResponseFailure(response, 42).
            if(response.getResponseCode()==HttpURLConnection.HTTP_OK){
                storyCustomRequestListner.onStoryResponseSuccess(response);
            }
            else{
                storyCustomRequestListner.onStoryResponseFailure(response,mStoryID);
            }
        }
    }
}
