/*
 * Fetches a follower list in the background and reports to a FollowersDataListener. A non-empty
 * body counts as success; an empty or null body counts as failure. The constructor assigns a new
 * ApiClient to the inherited mApiClient field, so each task instance uses its own client. An
 * IOException is printed and logged to Crashlytics, which gives a null result.
 */
package com.synera.android.async;

import android.content.Context;
import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;
import com.synera.android.network.ApiClient;
import com.synera.android.network.Request;
import com.synera.android.network.Response;

import java.io.IOException;

public class GetFollowersAsync extends CoreAsync<Request, Void, Response> {

    private final String TAG = GetFollowersAsync.class.getSimpleName();
    private FollowersDataListener mFollowersDataListener;
    /**
     * Stored but not read anywhere in this class.
     */
    private Context mContext;

    public GetFollowersAsync(FollowersDataListener followersDataListener, Context mContext) {
        this.mFollowersDataListener = followersDataListener;
        this.mContext = mContext;
        mApiClient = new ApiClient();
    }

    @Override
    protected Response doInBackground(Request... request) {
        // Only the first Request is used; further arguments are ignored.
        Request mRequest = request[0];
        Response response = null;
        try {
            response = mApiClient.execute(mRequest);
        } catch (IOException e) {
            e.printStackTrace();
            Crashlytics.logException(new Throwable(TAG + " getting response issue\n" + e.toString()));
        }
        return response;
    }

    @Override
    protected void onPostExecute(final Response response) {

        super.onPostExecute(response);
        // isEmpty treats null and "" alike. For a non-null response with a listener set, exactly
        // one of the two callbacks runs.
        if (!TextUtils.isEmpty(response.getBody())) {
            if (mFollowersDataListener != null) {
                mFollowersDataListener.onFollowersFetchSuccess(response);
            }
        }

        if (TextUtils.isEmpty(response.getBody())) {
            if (mFollowersDataListener != null) {
                mFollowersDataListener.onFollowersFetchFailed(response);
            }
        }
    }

    /**
     * couldNotLoadData and onFollowersDataLoaded are not called from this class.
     */
    public interface FollowersDataListener {
        public void onFollowersFetchSuccess(Response response);

        public void onFollowersFetchFailed(Response response);

        public void couldNotLoadData();

        public void onFollowersDataLoaded();
    }
}
