/*
 * Loads sub-category data through mApiClient for a SubCategoryLoader. doInBackground catches any
 * exception, prints it and logs it to Crashlytics, then returns a new Response in place of null.
 * onPostExecute therefore always has a Response and calls one callback, chosen by whether the
 * status is 200, when a loader is set.
 */
package com.synera.android.async;

import com.crashlytics.android.Crashlytics;
import com.synera.android.network.Request;
import com.synera.android.network.Response;

import java.net.HttpURLConnection;

public class SubCategoryAsync extends CoreAsync<Request, Void, Response> {

    private SubCategoryLoader mSubCategoryLoader;
    private final String TAG = SubCategoryAsync.class.getSimpleName();

    public SubCategoryAsync(SubCategoryLoader subCategoryLoader) {
        mSubCategoryLoader = subCategoryLoader;
    }

    public interface SubCategoryLoader {
        public void loadSubCategory();

        public void subCategoryLoadSuccess(Response response);

        public void subCategoryLoadFailed(Response response);
    }

    @Override
    protected Response doInBackground(Request... params) {
        Request request = params[0];
        Response response = null;
        try
        {
            response = mApiClient.execute(request);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Crashlytics.logException(new Throwable(TAG + " Problem getting response\n" + e.toString()));
        }
        // A new Response stands in for null, so the status reads below cannot hit a null
        // reference.
        return response != null ? response : new Response();
    }

    @Override
    protected void onPostExecute(Response response) {
        super.onPostExecute(response);

        // The two ifs test opposite conditions, so at most one callback fires: 200 gives
        // subCategoryLoadSuccess, and any other code, e.g. 0 or 404, gives subCategoryLoadFailed.
        if (response.getResponseCode() == HttpURLConnection.HTTP_OK) {
            if (mSubCategoryLoader != null) {
                mSubCategoryLoader.subCategoryLoadSuccess(response);
            }
        }

        if (response.getResponseCode() != HttpURLConnection.HTTP_OK) {
            if (mSubCategoryLoader != null) {
                mSubCategoryLoader.subCategoryLoadFailed(response);
            }

        }
    }
}
