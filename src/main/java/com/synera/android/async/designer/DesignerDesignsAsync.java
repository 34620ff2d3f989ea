package com.synera.android.async.designer;

import com.crashlytics.android.Crashlytics;
import com.synera.android.async.CoreAsync;
import com.synera.android.network.Request;
import com.synera.android.network.Response;

import java.io.IOException;

public class DesignerDesignsAsync extends CoreAsync<Request, Void, Response> {

    private final String TAG = DesignerDesignsAsync.class.getSimpleName();

    private ProfileLoader mProfileLoader;

    public DesignerDesignsAsync(ProfileLoader profileLoader){
        this.mProfileLoader =profileLoader;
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

        // When mProfileLoader is null, neither branch runs and the result is dropped without
        // notice.
        if(response!=null && mProfileLoader!=null){
            mProfileLoader.onDesignerProfileLoaded(response);
        }
        else if(response==null && mProfileLoader!=null){
            // This branch runs only when response is null, so the failure callback always receives
            // null.
            mProfileLoader.onDesignerLoadFail(response);
        }
    }

    /**
     * Callback contract for the caller; of its methods, this task invokes only
     * onDesignerProfileLoaded and onDesignerLoadFail.
     */
    public interface ProfileLoader{

        public void loadDesignerProfile();
        public void onDesignerLoadSuccess(Response response);
        public void onDesignerLoadFail(Response response);
        public void onDesignerProfileLoaded(Response response);

    }
}
