/*
 * Sends one network request through its own ApiClient and hands the result to a
 * FollowingListingListener. doInBackground produces the Response and onPostExecute picks the
 * callback. The choice depends only on whether the response body is empty; the HTTP code is never
 * checked.
 */
package com.synera.android.async;

import android.content.Context;
import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;
import com.synera.android.network.ApiClient;
import com.synera.android.network.Request;
import com.synera.android.network.Response;

import java.io.IOException;

public class GetFollowingListAsync extends CoreAsync<Request,Void,Response> {
    private final String TAG = GetFollowingListAsync.class.getSimpleName();
    private Context mContext;
    private FollowingListingListener mFollowersListingListener;
    private ApiClient mApiClient;

    /**
     * A new ApiClient is built for every task instance, so no client is shared between runs.
     */
    public GetFollowingListAsync(FollowingListingListener followersListingListener, Context context){
        super();
        mFollowersListingListener = followersListingListener;
        mContext = context;
        mApiClient = new ApiClient();
    }
    @Override
    protected Response doInBackground(Request... params) {
        // Only the first request is executed; any further arguments are ignored.
        Request request = params[0];
        Response response = null;
        try {
            response = mApiClient.execute(request);
        } catch (IOException e) {
            e.printStackTrace();
            // The IOException is wrapped with the class tag and sent to Crashlytics. The response
            // stays null and is returned as is.
            Crashlytics.logException(new Throwable(TAG + " getting response issue\n"+e.toString()));
        }
        return response;
    }

    @Override
    protected void onPostExecute(Response response) {
        super.onPostExecute(response);
        // A non-empty body counts as success whatever the response code, so a 500 that carries a
        // message body still reaches onFollowersLoadedSuccess.
        if ((!TextUtils.isEmpty(response.getBody()))&&(mFollowersListingListener!=null)){
            mFollowersListingListener.onFollowersLoadedSuccess(response);
        }
        // This test is the exact opposite of the one above, so at most one callback fires. With a
        // null listener, neither fires.
        if((TextUtils.isEmpty(response.getBody()))&&(mFollowersListingListener!=null)){
            mFollowersListingListener.onFollowersLoadingFailed(response);
        }
    }

    public interface FollowingListingListener {
        void onFollowersLoadedSuccess(Response response);
        void couldNotLoadFollowers();
        void onFollowersLoadingFailed(Response response);
    }
}
