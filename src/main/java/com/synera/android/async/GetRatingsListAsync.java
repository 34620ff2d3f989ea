/*
 * Fetches a ratings list with one request through a freshly built ApiClient and reports to a
 * RatingsListLoader. As in the following-list task, the outcome depends only on whether the body
 * is empty; the response code is ignored. The stored Context is not used by the code shown.
 */
package com.synera.android.async;

import android.content.Context;
import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;
import com.synera.android.network.ApiClient;
import com.synera.android.network.Request;
import com.synera.android.network.Response;

import java.io.IOException;

public class GetRatingsListAsync extends CoreAsync<Request,Void,Response>{

    private final String TAG = GetRatingsListAsync.class.getSimpleName();
    /**
     * These two fields have no access modifier, so other classes in the same package can reach
     * them.
     */
    RatingsListLoader mRatingsListLoader;
    Context mContext;

    public GetRatingsListAsync(RatingsListLoader ratingListLoader,Context context){
        // Each task instance gets its own ApiClient before the listener and context are stored.
        mApiClient = new ApiClient();
        mRatingsListLoader = ratingListLoader;
        mContext = context;
    }

    @Override
    protected Response doInBackground(Request... params) {
        Request request = params[0];
        Response response = null;
        try {
            // Only IOException is caught. It is logged with the tag, and null is returned.
            response = mApiClient.execute(request);
        } catch (IOException e) {
            e.printStackTrace();
            Crashlytics.logException(new Throwable(TAG + " getting response issue\n"+e.toString()));
        }
        return response;
    }

    @Override
    protected void onPostExecute(Response response) {
        super.onPostExecute(response);
        // A non-empty body means loaded, whatever the code. An empty body means failed. The two
        // tests are exact opposites, so at most one call is made.
        if ((!TextUtils.isEmpty(response.getBody()))&&(mRatingsListLoader!=null))
            mRatingsListLoader.onRatingsListLoaded(response);
        if((TextUtils.isEmpty(response.getBody()))&&(mRatingsListLoader!=null))
            mRatingsListLoader.onRatingsListLoadFailed(response);
    }

    public interface RatingsListLoader{
        /**
         * Only onRatingsListLoaded and onRatingsListLoadFailed are invoked by this task.
         */
        void onRatingsListPreLoad();
        void loadRatingsList();
        void onRatingsListPostLoad();
        void onRatingsListLoaded(Response response);
        void onRatingsListLoadFailed(Response response);
        void couldNotLoadRatingsList();
    }
}
