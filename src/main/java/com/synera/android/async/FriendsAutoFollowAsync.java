/*
 * Runs a single network Request off the calling thread through the inherited API client and
 * returns its Response, with no callback afterwards. When the call throws, the exception is
 * printed and reported to Crashlytics as a non-fatal error, and the result is null.
 */
package com.synera.android.async;

import com.crashlytics.android.Crashlytics;
import com.synera.android.network.Request;
import com.synera.android.network.Response;

public class FriendsAutoFollowAsync extends CoreAsync<Request, Void, Response> {

    /**
     * Prefixes the Crashlytics message so reports can be traced to this task.
     */
    private final String TAG = FriendsAutoFollowAsync.class.getSimpleName();

    public FriendsAutoFollowAsync() {
    }

    @Override
    protected com.synera.android.network.Response doInBackground(Request... params) {
        // Only the first Request is used; any further arguments are ignored.
        Request request = params[0];
        Response response = null;
        try {
            response = mApiClient.execute(request);
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(new Throwable(TAG + " getting response issue\n" + e.toString()));
        }
        return response;
    }

    @Override
    protected void onPostExecute(final Response response) {
        super.onPostExecute(response);
    }
}
