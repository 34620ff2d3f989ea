/*
 * Fetches the weekly hot-selling products with one network request and hands the Response to a
 * listener. doInBackground never returns null, replacing a missing result with a new Response, so
 * onPostExecute can always read the body. It then chooses success for a non-empty body or failure
 * otherwise.
 */
package com.synera.android.async;

import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;
import com.synera.android.network.Request;
import com.synera.android.network.Response;

public class GetWeeklyHotSellingAsync extends CoreAsync<Request, Void, Response> {
    private final String TAG = GetWeeklyHotSellingAsync.class.getSimpleName();
    /**
     * May be null; every callback below is guarded by a null check.
     */
    WeeklyHotSellingLoader mWeeklyHotSellingLoader;

    public GetWeeklyHotSellingAsync(WeeklyHotSellingLoader weeklyHotSellingLoader) {
        mWeeklyHotSellingLoader = weeklyHotSellingLoader;
    }

    @Override
    protected Response doInBackground(Request... params) {
        // Only the first Request is used.
        Request request = params[0];
        Response response = null;

        // Any exception is caught, not only IOException. It is logged and an empty response is returned.
        try {
            response = mApiClient.execute(request);
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(new Throwable(TAG + " getting response issue\n" + e.toString()));
        }
        // The fallback means onPostExecute never dereferences null after a caught exception.
        return response != null ? response : new Response();
    }

    @Override
    protected void onPostExecute(Response response) {
        super.onPostExecute(response);

        String body = response.getBody();

        // A null or empty body goes to onProductsLoadFailed; any other text, even an error
        // payload, goes to onProductsLoadSuccess.
        if (!TextUtils.isEmpty(body)) {
            if (null != mWeeklyHotSellingLoader) {
                mWeeklyHotSellingLoader.onProductsLoadSuccess(response);
            }
        }

        if (TextUtils.isEmpty(body)) {
            if (null != mWeeklyHotSellingLoader) {
                mWeeklyHotSellingLoader.onProductsLoadFailed(response);
            }
        }
    }

    /**
     * getIFSC-style starter loadProducts is left to the implementer; this task calls only the two
     * Response methods.
     */
    public interface WeeklyHotSellingLoader {
        void loadProducts();

        void onProductsLoadSuccess(Response response);

        void onProductsLoadFailed(Response response);
    }
}
