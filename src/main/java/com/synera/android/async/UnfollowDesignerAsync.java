/*
 * Sends one request in the background and tells an UnfollowDesignerLoader whether it came back
 * with HTTP status 200. The executed response, or an empty Response when the call throws, reaches
 * onPostExecute. There the status code decides which of the two callbacks a non-null loader
 * receives.
 */
package com.synera.android.async;

import com.crashlytics.android.Crashlytics;
import com.synera.android.network.Request;
import com.synera.android.network.Response;

public class UnfollowDesignerAsync extends CoreAsync<Request, Void, Response> {
    private final String TAG = UnfollowDesignerAsync.class.getSimpleName();
    /**
     * Each task keeps its own loader, which it calls back when the request completes.
     */
    private final UnfollowDesignerLoader mUnfollowDesignerLoader;

    public UnfollowDesignerAsync(UnfollowDesignerLoader unfollowDesignerLoader) {
        mUnfollowDesignerLoader = unfollowDesignerLoader;
    }

    @Override
    protected Response doInBackground(Request... params) {
        Response response = null;
        // Only params[0] is read, and the read happens before the try, so an empty params array
        // throws rather than yielding the fallback response.
        Request request = params[0];
        try {
            // Exceptions are logged and swallowed, and the task then yields an empty response.
            response = mApiClient.execute(request);
        } catch (Exception e) {
            Crashlytics.logException(new Throwable(TAG + " getting response issue\n" + e.toString()));
            e.printStackTrace();

        }
        return response != null ? response : new Response();
    }

    @Override
    protected void onPostExecute(Response response) {
        super.onPostExecute(response);

        // -- case of success -- //
        if (response.getResponseCode() == 200) {
            if (mUnfollowDesignerLoader != null) {
                mUnfollowDesignerLoader.onUnfollowDesignerSuccess(response);
            }
        }

        // ---- case of failure ---- //
        if (response.getResponseCode() != 200) {
            if (mUnfollowDesignerLoader != null) {
                mUnfollowDesignerLoader.onUnfollowDesignerFailure(response);
            }
        }

    }

    /**
     * Only the two on-prefixed callbacks are invoked by this task; unfollowDesigner is not called
     * here.
     */
    public interface UnfollowDesignerLoader {
        void unfollowDesigner();

        void onUnfollowDesignerSuccess(Response response);

        void onUnfollowDesignerFailure(Response response);
    }
}
