/*
 * Loads child tags by executing one Request in the background and routing the Response to a
 * ChildTagsLoader. Success here means only that a Response object came back, whatever its body or
 * status. An IOException is printed and logged to Crashlytics, and it leaves a null result.
 */
package com.synera.android.async;

import com.crashlytics.android.Crashlytics;
import com.synera.android.network.Request;
import com.synera.android.network.Response;

import java.io.IOException;

public class GetChildTagsAsync extends CoreAsync<Request, Void, Response> {

    private ChildTagsLoader mChildTagsLoader;

    /**
     * Prefixes the Crashlytics report with the class name.
     */
    private final String TAG = GetChildTagsAsync.class.getSimpleName();

    public GetChildTagsAsync(ChildTagsLoader mChildTagsLoader) {
        this.mChildTagsLoader = mChildTagsLoader;
    }

    @Override
    protected com.synera.android.network.Response doInBackground(Request... params) {
        Request request = params[0];
        Response response = null;
        try {
            response = mApiClient.execute(request);
        } catch (IOException e) {
            e.printStackTrace();
            Crashlytics.logException(new Throwable(TAG + " getting response issue\n" + e.toString()));
        }
        return response;
    }

    @Override
    protected void onPostExecute(final Response response) {
        super.onPostExecute(response);
        // Both branches require a loader, so a null loader means no callback runs. The failure
        // branch is reached only when response is null, so onChildTagsLoadFailed always receives
        // null from this class.
        if (response != null && mChildTagsLoader != null) {
            mChildTagsLoader.onChildTagsLoaded(response);
        } else if (response == null && mChildTagsLoader != null) {
            mChildTagsLoader.onChildTagsLoadFailed(response);
        }
    }

    /**
     * Only onChildTagsLoaded and onChildTagsLoadFailed are called from this class.
     */
    public interface ChildTagsLoader {
        public void loadChildTags();
        public void onChildTagsLoaded(Response response);
        public void onChildTagsLoadFailed(Response response);
        public void couldNotLoadChildTags();
    }
}
