package com.synera.android.async.designer;

import com.crashlytics.android.Crashlytics;
import com.synera.android.async.CoreAsync;
import com.synera.android.network.Request;
import com.synera.android.network.Response;

import java.io.IOException;

public class DesignerProfileAsync extends CoreAsync<Request, Void, Response> {

    private final String TAG = DesignerProfileAsync.class.getSimpleName();
    private ProfileLoader mProfileLoader;

    public DesignerProfileAsync(ProfileLoader profileLoader) {

        this.mProfileLoader = profileLoader;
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

        // A null mProfileLoader makes both branches false, so nothing is notified.
        if (response != null && mProfileLoader != null) {
            mProfileLoader.onDesignerProfileLoaded(response);
        } else if (response == null && mProfileLoader != null) {
            // The argument is always null here.
            mProfileLoader.onDesignerLoadFail(response);
        }
    }

    /**
     * Of these methods, only onDesignerProfileLoaded and onDesignerLoadFail are invoked by this
     * task.
     */
    public interface ProfileLoader {

        public void loadDesignerProfile();

        public void onDesignerProfilePreload();

        public void onDesignerLoadSuccess(Response response);

        public void onDesignerLoadFail(Response response);

        public void onDesignerProfileLoaded(Response response);

    }
}
