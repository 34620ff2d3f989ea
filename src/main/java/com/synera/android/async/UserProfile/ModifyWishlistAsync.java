/*
 * Adds or removes a wishlist entry by executing the Request it is given with its own ApiClient,
 * then reports to a ModifyWishlistLoader. The task itself does not know whether it is adding or
 * removing; the Request alone carries that. Success means a non-empty response body, and
 * exceptions end up on the failure path as a fallback Response.
 */
package com.synera.android.async.UserProfile;

import android.content.Context;
import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;
import com.synera.android.async.CoreAsync;
import com.synera.android.network.ApiClient;
import com.synera.android.network.Request;
import com.synera.android.network.Response;

public class ModifyWishlistAsync extends CoreAsync<Request, Void, Response> {
    Context mContext;
    private final String TAG = ModifyWishlistAsync.class.getSimpleName();
    ModifyWishlistLoader mModifyWishlistLoader;
    /**
     * Assigned a new ApiClient in the constructor, and doInBackground uses this field for the
     * call.
     */
    ApiClient mApiClient;

    public ModifyWishlistAsync(ModifyWishlistLoader modifyWishlistLoader, Context context) {
        mModifyWishlistLoader = modifyWishlistLoader;
        mContext = context;
        mApiClient = new ApiClient();
    }

    @Override
    protected Response doInBackground(Request... requests) {
        // The first Request is the only one sent, and an empty argument list throws here because
        // the line is outside the try.
        Request request = requests[0];
        Response response;
        try {
            response = mApiClient.execute(request);
        } catch (Exception e) {
            // Failures are logged to Crashlytics and become an empty response (no body).
            e.printStackTrace();
            Crashlytics.logException(new Throwable(TAG + " getting response issue\n" + e.toString()));
            response = null;
        }

        // Never null, so onPostExecute can read the body without a check.
        return response != null ? response : new Response();
    }

    @Override
    protected void onPostExecute(Response response) {
        super.onPostExecute(response);

        // The two checks cover complementary cases, so one callback fires per run: a body of "ok"
        // calls onModifyWishlistSuccess, and null or "" calls onModifyWishlistFailed.
        if (!TextUtils.isEmpty(response.getBody())) {
            if (mModifyWishlistLoader != null) {
                mModifyWishlistLoader.onModifyWishlistSuccess(response);
            }
        }
        if (TextUtils.isEmpty(response.getBody())) {
            if (mModifyWishlistLoader != null) {
                mModifyWishlistLoader.onModifyWishlistFailed(response);
            }
        }

    }

    public interface ModifyWishlistLoader {
        void onModifyWishlistSuccess(Response response);

        void onModifyWishlistFailed(Response response);

        void modifyWishlist(boolean add);
    }
}
