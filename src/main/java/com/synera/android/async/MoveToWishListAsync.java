/*
 * Sends one request that moves an item to the wish list and reports back through a listener. The
 * class declares its own ApiClient, built in the constructor, which doInBackground uses; any
 * exception there is logged and replaced by a new Response. onPostExecute treats a non-empty body
 * as success and a null or empty body as failure.
 */
package com.synera.android.async;

import android.content.Context;
import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;
import com.synera.android.network.ApiClient;
import com.synera.android.network.Request;
import com.synera.android.network.Response;

public class MoveToWishListAsync extends CoreAsync<Request, Void, Response> {
    private final String TAG = MoveToWishListAsync.class.getSimpleName();
    /**
     * This field hides any field of the same name in CoreAsync; it is the one set in the
     * constructor and used by doInBackground.
     */
    ApiClient mApiClient;
    MoveToWishListLoader mMoveToWishListLoader;
    Context mContext;

    public MoveToWishListAsync(MoveToWishListAsync.MoveToWishListLoader moveToWishListLoader, Context context) {
        mMoveToWishListLoader = moveToWishListLoader;
        mContext = context;
        mApiClient = new ApiClient();
    }


    /**
     * Any exception is caught and logged, and an empty response (no body) is returned.
     */
    @Override
    protected Response doInBackground(Request... params) {
        // Only the first Request is used.
        Request request = params[0];
        Response response = null;

        try {
            response = mApiClient.execute(request);
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(new Throwable(TAG + " getting response issue\n" + e.toString()));
        }
        // Never returns null, so onPostExecute can read the body directly.
        return response != null ? response : new Response();
    }

    @Override
    protected void onPostExecute(Response response) {
        super.onPostExecute(response);
        String body = response.getBody();
        // The checks are complementary, so exactly one of moveToWishListSuccess and
        // moveToWishListFailure runs when the listener is set; either one receives the Response so
        // the caller can read its code.
        if (!TextUtils.isEmpty(body)) {
            if (null != mMoveToWishListLoader) {
                mMoveToWishListLoader.moveToWishListSuccess(response);
            }
        }

        if (TextUtils.isEmpty(body)) {
            if (null != mMoveToWishListLoader) {
                mMoveToWishListLoader.moveToWishListFailure(response);
            }
        }

    }

    public interface MoveToWishListLoader {
        void moveToWishList();

        void moveToWishListSuccess(Response response);

        void moveToWishListFailure(Response response);
    }

}
