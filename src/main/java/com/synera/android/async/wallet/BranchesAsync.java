/*
 * Fetches branch data for a BranchesLoader: doInBackground executes the first Request through the
 * inherited mApiClient, and onPostExecute routes the response to the loader. No progress dialog is
 * shown. Exceptions from the call are printed and also logged to Crashlytics, tagged with the
 * class's simple name, and the task then returns null.
 */
package com.synera.android.async.wallet;

import com.crashlytics.android.Crashlytics;
import com.synera.android.async.CoreAsync;
import com.synera.android.network.Request;
import com.synera.android.network.Response;

public class BranchesAsync extends CoreAsync<Request, Void, Response> {

    private final String TAG = BranchesAsync.class.getSimpleName();
    /**
     * This field is per instance, so constructing a new instance does not replace the loader of
     * any instance still running.
     */
    private BranchesLoader mBranchesLoader;

    public BranchesAsync(BranchesLoader branchesLoader){
        mBranchesLoader = branchesLoader;
    }

    @Override
    protected Response doInBackground(Request... params) {

        Response response = null;
        Request request = params[0];

        try{

            response = mApiClient.execute(request);

        }catch (Exception ex){
            ex.printStackTrace();
            Crashlytics.logException(new Throwable(TAG + " getting response issue\n" + ex.toString()));
        }

        return response;
    }

    @Override
    protected void onPostExecute(Response response) {

        super.onPostExecute(response);

        // The two conditions are exact opposites, so with a loader set just one callback runs.
        // Code 200 goes to onBranchesSuccess, while null or any other code goes to
        // onBranchesFailed, which must accept null.
        if(response != null && response.getResponseCode() == 200 && mBranchesLoader != null) {
            mBranchesLoader.onBranchesSuccess(response);
        }

        if((response == null || response.getResponseCode() != 200) && mBranchesLoader != null) {
            mBranchesLoader.onBranchesFailed(response);
        }
    }

    public interface BranchesLoader{

        void getBranches(String url);

        void onBranchesSuccess(Response response);

        void onBranchesFailed(Response response);
    }
}
