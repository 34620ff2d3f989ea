/*
 * Fetches similar products and reports to a SimilarProductsDataListeners. A result counts as
 * loaded only when two things hold: the response code is 200, and the body text does not contain
 * the word "error". Every other outcome with a non-null listener goes to
 * onSimilarProductsLoadFailed.
 */
package com.synera.android.async;

import android.content.Context;

import com.crashlytics.android.Crashlytics;
import com.synera.android.network.ApiClient;
import com.synera.android.network.Request;
import com.synera.android.network.Response;

import java.io.IOException;

public class GetSimilarProductsAsync extends CoreAsync<Request, Void, Response> {

    /**
     * Unlike the sibling tasks, the tag is a static literal rather than being taken from the class
     * name.
     */
    private static final String TAG = "GetSimilarProductsAsync";
    private Context mContext;
    private SimilarProductsDataListeners mSimilarProductsDataListeners;

    public interface SimilarProductsDataListeners {
        void onSimilarProductsLoaded(Response response);

        void onSimilarProductsLoadFailed(Response response);
    }

    /**
     * Stores the context and listener and builds this task's own ApiClient.
     */
    public GetSimilarProductsAsync(Context context, SimilarProductsDataListeners similarProductsDataListeners) {
        mContext = context;
        this.mSimilarProductsDataListeners = similarProductsDataListeners;
        mApiClient = new ApiClient();
    }

    @Override
    protected Response doInBackground(Request... params) {
        Request request = params[0];
        Response response = null;
        try {
            // Only IOException is caught. It is logged with the tag, and a null response is
            // returned.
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
        // The first test requires both a 200 code and a listener. The body is then searched for
        // "error" as a case-sensitive substring. For example, {"error":"x"} goes to failed, but
        // "Error" alone would not match and would count as loaded.
        if ((response.getResponseCode() == 200) && (mSimilarProductsDataListeners != null)) {
            if(!response.getBody().contains("error")){
                mSimilarProductsDataListeners.onSimilarProductsLoaded(response);
            } else {
                mSimilarProductsDataListeners.onSimilarProductsLoadFailed(response);
            }
        } else if(mSimilarProductsDataListeners != null)
            mSimilarProductsDataListeners.onSimilarProductsLoadFailed(response);
    }
}
