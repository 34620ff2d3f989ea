/*
 * Runs one network request for the user's wish list through an ApiClient and reports the outcome
 * to a listener. doInBackground executes the first Request, and onPostExecute sorts the Response
 * by whether its body is empty, calling exactly one of the two Response callbacks when a listener
 * is set.
 */
package com.synera.android.async;

import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;
import com.synera.android.network.ApiClient;
import com.synera.android.network.Request;
import com.synera.android.network.Response;

import java.io.IOException;

public class GetUsersWishListAsyc extends CoreAsync<Request, Void, Response> {
    private final String TAG = GetUsersWishListAsyc.class.getSimpleName();

    private UsersWishListLoader mUsersWishListLoader;

    /**
     * mApiClient is not declared in this class, so it is the field inherited from CoreAsync; the
     * constructor gives it a new ApiClient for this task.
     */
    public GetUsersWishListAsyc(GetUsersWishListAsyc.UsersWishListLoader usersWishListLoader) {
        mUsersWishListLoader = usersWishListLoader;
        mApiClient = new ApiClient();
    }

    @Override
    protected Response doInBackground(Request... params) {
        // Only the first Request is used; any further arguments are ignored.
        Request request = params[0];
        Response response = null;

        try {
            // Only IOException is caught; it is printed and logged to Crashlytics with the class
            // tag, and response stays null.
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

        String body = response.getBody();

        // The two checks are complementary, so the listener gets either success or failure, never
        // both; a null body counts as empty, the same as "".
        if (!TextUtils.isEmpty(body)) {
            if (null != mUsersWishListLoader) {
                mUsersWishListLoader.onWishListLoadSuccess(response);
            }
        }

        if (TextUtils.isEmpty(body)) {
            if (null != mUsersWishListLoader) {
                mUsersWishListLoader.onWishListLoadFailed(response);
            }
        }
    }

    public interface UsersWishListLoader {
        void couldNotLoadData();

        void onWishListLoadSuccess(Response response);

        void onWishListLoadFailed(Response response);
    }
}
