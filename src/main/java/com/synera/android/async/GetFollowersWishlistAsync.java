/*
 * Loads a follower's wishlist in the background. A non-empty response body goes to
 * onFollowerWishListLoaded, and anything else goes to onFollowerWishListLoadFailed. The
 * constructor replaces the inherited API client with a new ApiClient. An IOException is printed
 * and sent to Crashlytics, and the result stays null.
 */
package com.synera.android.async;

import android.content.Context;
import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;
import com.synera.android.network.ApiClient;
import com.synera.android.network.Request;
import com.synera.android.network.Response;

import java.io.IOException;

public class GetFollowersWishlistAsync extends CoreAsync<Request, Void, Response> {

    private final String TAG = GetFollowersWishlistAsync.class.getSimpleName();
    /**
     * Package-visible. When it is null, neither callback runs.
     */
    onFollowersWishlistLoadListener mFollowersWishlistLoadListener;
    /**
     * Stored but not read anywhere in this class.
     */
    private Context mContext;

    public GetFollowersWishlistAsync(Context context, onFollowersWishlistLoadListener followersWishlistLoadListener) {
        mContext = context;
        mFollowersWishlistLoadListener = followersWishlistLoadListener;
        mApiClient = new ApiClient();
    }

    @Override
    protected Response doInBackground(Request... params) {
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
    protected void onPostExecute(final Response response) {
        super.onPostExecute(response);
        if (!TextUtils.isEmpty(response.getBody())) {
            if (mFollowersWishlistLoadListener != null) {
                mFollowersWishlistLoadListener.onFollowerWishListLoaded(response);
                // Returning here skips the opposite check below. The outcome is the same either
                // way, but any code added after that check would not run on success.
                return;
            }
        }

        if (TextUtils.isEmpty(response.getBody())) {
            if (mFollowersWishlistLoadListener != null) {
                mFollowersWishlistLoadListener.onFollowerWishListLoadFailed(response);
            }
        }
    }

    /**
     * conuldNotLoadWishlist is not called from this class.
     */
    public interface onFollowersWishlistLoadListener {
        public void onFollowerWishListLoaded(Response response);

        public void onFollowerWishListLoadFailed(Response response);

        public void conuldNotLoadWishlist();
    }
}
