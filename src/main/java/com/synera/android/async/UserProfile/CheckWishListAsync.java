/*
 * Checks the wishlist by executing one Request with an ApiClient the task builds itself. It
 * reports to a CheckWishListLoader. A non-empty response body means success, and a null or empty
 * body means failure. Exceptions from the call are logged to Crashlytics and never reach the
 * loader.
 */
package com.synera.android.async.UserProfile;

import android.content.Context;
import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;
import com.synera.android.async.CoreAsync;
import com.synera.android.network.ApiClient;
import com.synera.android.network.Request;
import com.synera.android.network.Response;

public class CheckWishListAsync extends CoreAsync<Request, Void, Response> {

    Context mContext;
    CheckWishListLoader mCheckWishListLoader;
    private final String TAG = CheckWishListAsync.class.getSimpleName();
    /**
     * Declared here and assigned in the constructor, so doInBackground uses this instance for the
     * call.
     */
    ApiClient mApiClient;

    public CheckWishListAsync(CheckWishListLoader checkWishListLoader, Context context) {
        mCheckWishListLoader = checkWishListLoader;
        mContext = context;
        // A new ApiClient is created for each task instance, so tasks do not share a client.
        mApiClient=new ApiClient();
    }

    @Override
    protected Response doInBackground(Request... requests) {
        // Only the first Request is sent, and reading it outside the try means that calling with
        // no arguments throws.
        Request request = requests[0];
        Response response;
        try {
            response =mApiClient.execute(request);
        } catch (Exception e) {
            // Failures are logged to Crashlytics and give an empty response (no body).
            e.printStackTrace();
            Crashlytics.logException(new Throwable(TAG + " getting response issue\n" + e.toString()));
            response = null;
        }

        // Never returns null, so getBody in onPostExecute is always safe to call.
        return response != null ? response : new Response();
    }

    @Override
    protected void onPostExecute(Response response) {
        super.onPostExecute(response);
        // The two tests are complements, so exactly one callback runs when the loader is set. A
        // body of "[]" is success, while null or "" is failure.
        if (!TextUtils.isEmpty(response.getBody())) {
            if (mCheckWishListLoader != null) {
                mCheckWishListLoader.checkWishListSuccess(response);
            }
        }
        if (TextUtils.isEmpty(response.getBody())) {
            if (mCheckWishListLoader != null) {
                mCheckWishListLoader.checkWishListFailed(response);
            }
        }
    }

    public interface CheckWishListLoader {

        void checkWishListSuccess(Response response);

        void checkWishListFailed(Response response);

        void checkWishList();
    }
}
