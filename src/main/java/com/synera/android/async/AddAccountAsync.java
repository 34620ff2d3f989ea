/*
 * Sends one add-account Request through the inherited mApiClient and reports the outcome to an
 * AddAccountLoader. doInBackground never returns null, so onPostExecute can read the response code
 * directly. Code 200 goes to onAddAccountSuccess and any other code goes to onAddAccountFailed.
 */
package com.synera.android.async;

import com.crashlytics.android.Crashlytics;
import com.synera.android.network.Request;
import com.synera.android.network.Response;

public class AddAccountAsync extends CoreAsync<Request, Void, Response> {

    /**
     * Held per instance, so each task calls back only the listener it was built with.
     */
    private AddAccountLoader mAddAccountLoader;

    private final String TAG = AddAccountAsync.class.getSimpleName();

    public AddAccountAsync(AddAccountLoader addAccountLoader) {
        mAddAccountLoader = addAccountLoader;
    }

    @Override
    protected Response doInBackground(Request... params) {

        // Only the first Request passed in is used, and any further ones are ignored.
        Request request = params[0];
        Response response = null;
        try {
            response = mApiClient.execute(request);
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(new Throwable(TAG + " getting response issue\n" + e.toString()));
        }
        // A failed call yields a fresh Response instead of null, so the dispatch below needs no
        // null check and that object's code decides which callback runs.
        return response != null ? response : new Response();
    }

    @Override
    protected void onPostExecute(Response response) {
        super.onPostExecute(response);

        // This check and the next are complements, so exactly one callback fires when a loader is
        // set and none fires when it is null.
        if (response.getResponseCode() == 200 && mAddAccountLoader != null) {
            mAddAccountLoader.onAddAccountSuccess(response);
        }

        if (response.getResponseCode() != 200 && mAddAccountLoader != null) {
            mAddAccountLoader.onAddAccountFailed(response);
        }
    }

    public interface AddAccountLoader {
        void addAccount();

        void onAddAccountSuccess(Response response);

        void onAddAccountFailed(Response response);
    }
}
