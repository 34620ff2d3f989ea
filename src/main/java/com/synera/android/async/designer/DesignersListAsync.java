package com.synera.android.async.designer;

import com.crashlytics.android.Crashlytics;
import com.synera.android.async.CoreAsync;
import com.synera.android.network.Request;
import com.synera.android.network.Response;

public class DesignersListAsync extends CoreAsync<Request,Void,Response> {

    private final String TAG = DesignersListAsync.class.getSimpleName();

    private DesignersListLoader mDesignersListLoader;

    public DesignersListAsync(DesignersListLoader designersListLoader){
        this.mDesignersListLoader = designersListLoader;
    }

    @Override
    protected Response doInBackground(Request... params) {
        Request request = params[0];
        Response response = null;
        try{
            response = mApiClient.execute(request);
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(new Throwable(TAG+" Problem getting Response\n"+e.toString()));
        }
        // Returning an object instead of null lets onPostExecute decide success from
        // getResponseCode alone.
        return response != null ? response : new Response();

    }

    @Override
    protected void onPostExecute(Response response) {
        super.onPostExecute(response);
        if(response != null && response.getResponseCode() == 200 && mDesignersListLoader!=null){
            mDesignersListLoader.DesignersListLoaded(response);
        }
        // Apart from the loader check, this condition is the negation of the one above, so a
        // non-null loader gets exactly one callback; for example, a 404 response lands here.
        if((response == null || response.getResponseCode() != 200) && mDesignersListLoader!=null){
            mDesignersListLoader.DesignersListLoadFailed(response);
        }
    }

    public interface DesignersListLoader{

        public void loadDesignersList();
        public void DesignersListLoaded(Response response);
        public void DesignersListLoadFailed(Response response);
    }
}
