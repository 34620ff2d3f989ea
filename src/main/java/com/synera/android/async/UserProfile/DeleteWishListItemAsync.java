/*
 * Deletes a wishlist item by running one Request on AsyncTask's worker thread, then reports on the
 * main thread to a DeleteWishListItemLoader. Unlike the other tasks, it extends AsyncTask directly
 * and builds its own ApiClient in the constructor. The result is judged only by whether the
 * response body is empty. Exceptions are logged and turned into a fallback Response.
 */
package com.synera.android.async.UserProfile;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;
import com.synera.android.network.ApiClient;
import com.synera.android.network.Request;
import com.synera.android.network.Response;

public class DeleteWishListItemAsync extends AsyncTask<Request, Void, Response> {
    Context mContext;
    DeleteWishListItemLoader mDeleteWishListItemLoader;
    private final String TAG = DeleteWishListItemAsync.class.getSimpleName();
    /**
     * Set in the constructor, so each task uses its own client.
     */
    ApiClient mApiClient;

    public DeleteWishListItemAsync(DeleteWishListItemLoader deleteWishListItemLoader, Context context) {
        mDeleteWishListItemLoader = deleteWishListItemLoader;
        mContext = context;
        mApiClient=new ApiClient();
    }

    @Override
    protected Response doInBackground(Request... requests) {
        // Only the first Request is executed, and an empty argument list throws here because this
        // line sits outside the try.
        Request request = requests[0];
        Response response;
        try {
            response = mApiClient.execute(request);
        } catch (Exception e) {
            // Exceptions are logged to Crashlytics and replaced by an empty response (no body).
            e.printStackTrace();
            Crashlytics.logException(new Throwable(TAG + " getting response issue\n" + e.toString()));
            response = null;
        }

        // A non-null result is guaranteed, which keeps the body checks in onPostExecute from
        // failing.
        return response != null ? response : new Response();
    }

    @Override
    protected void onPostExecute(Response response) {
        super.onPostExecute(response);
        // Runs on the main thread after doInBackground. The two tests are opposites, so "{}" leads
        // to onDeleteWishListItemSuccess and null or "" leads to onDeleteWishListItemFailure.
        if (!TextUtils.isEmpty(response.getBody())) {
            if (mDeleteWishListItemLoader != null) {
                mDeleteWishListItemLoader.onDeleteWishListItemSuccess(response);
            }
        }
        if (TextUtils.isEmpty(response.getBody())) {
            if (mDeleteWishListItemLoader != null) {
                mDeleteWishListItemLoader.onDeleteWishListItemFailure(response);
            }
        }
    }

    public interface DeleteWishListItemLoader {

        void onDeleteWishListItemSuccess(Response response);

        void onDeleteWishListItemFailure(Response response);

        void deleteWishListItem();
    }
}
