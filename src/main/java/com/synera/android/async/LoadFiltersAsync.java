/*
 * Loads filter data with one network request and passes the Response to a listener. Failures are
 * absorbed in doInBackground, which logs any exception and falls back to a new Response.
 * onPostExecute therefore always gets a non-null value and splits on status 200 versus anything
 * else.
 */
package com.synera.android.async;

import com.crashlytics.android.Crashlytics;
import com.synera.android.network.Request;
import com.synera.android.network.Response;

public class LoadFiltersAsync extends CoreAsync<Request, Void, Response> {
    /**
     * Fixed string tag placed at the start of the Crashlytics message.
     */
    private static final String TAG = "LoadFiltersAsync";
    private FiltersLoader mFiltersLoader;

    public LoadFiltersAsync(FiltersLoader filtersLoader) {
        mFiltersLoader = filtersLoader;
    }


    /**
     * Any exception is caught and logged, and an empty response (code 0) is returned.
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
            Crashlytics.logException(new Throwable(TAG + "\nGetting new Filters issue\n" + e.toString()));
        }
        return response != null ? response : new Response();
    }

    @Override
    protected void onPostExecute(Response response) {
        super.onPostExecute(response);

        // The if/else guarantees exactly one callback, and both are skipped when the listener is
        // null; for example a 500 response reaches onFiltersLoadFailed with the Response so the
        // caller can inspect it.
        if (response.getResponseCode() == 200) {
            if (null != mFiltersLoader) {
                mFiltersLoader.onFiltersLoaded(response);
            }
        } else {
            if (null != mFiltersLoader) {
                mFiltersLoader.onFiltersLoadFailed(response);
            }
        }
    }

    public interface FiltersLoader {
        void loadFilters();

        void onFiltersLoaded(Response response);

        void onFiltersLoadFailed(Response response);
    }
}
