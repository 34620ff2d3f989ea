package com.synera.android.async.designer;

import com.crashlytics.android.Crashlytics;
import com.synera.android.async.CoreAsync;
import com.synera.android.network.Request;
import com.synera.android.network.Response;

import java.io.IOException;

public class DesignerFollowersAsync extends CoreAsync<Request, Void, Response> {
    private final String TAG = DesignerFollowersAsync.class.getSimpleName();
    /**
     * May be null, in which case onPostExecute calls nothing.
     */
    private DesignerFollowersLoader mDesignerFollowersLoader;

    public DesignerFollowersAsync(DesignerFollowersLoader designerFollowersLoader) {
        this.mDesignerFollowersLoader = designerFollowersLoader;
    }

    @Override
    protected Response doInBackground(Request... params) {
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
    protected void onPostExecute(Response response) {
        super.onPostExecute(response);

        if (response != null && mDesignerFollowersLoader != null) {
            mDesignerFollowersLoader.onDesignerFollowersLoaded(response);
        } else if (response == null && mDesignerFollowersLoader != null) {
            // This branch is reached only when the request threw, so it always passes null.
            mDesignerFollowersLoader.onDesignerFollowersLoadFailure(response);
        }
    }

    /**
     * Only onDesignerFollowersLoaded and onDesignerFollowersLoadFailure are called by this task.
     */
    public interface DesignerFollowersLoader {
        public void loadDesignerFollowers();

        public void onPreLoadDesignerFollowers();

        public void onDesignerFollowersLoadSuccess(Response response);

        public void onDesignerFollowersLoadFailure(Response response);

        public void onDesignerFollowersLoaded(Response response);
    }
}
