/*
 * Runs the same request-and-dispatch flow for adding a bank. One Request is executed, and a
 * missing response is replaced by an empty Response. Code 200 selects onAddBankSuccess and any
 * other code selects onAddBankFailed.
 */
package com.synera.android.async;

import com.crashlytics.android.Crashlytics;
import com.synera.android.network.Request;
import com.synera.android.network.Response;

public class AddBankAsync extends CoreAsync<Request, Void, Response> {

    /**
     * Static, so all instances share it: each constructor overwrites it, and every task reports to
     * the loader passed to the most recently built AddBankAsync.
     */
    private static AddBankLoader sAddBankLoader;

    private final String TAG = AddBankAsync.class.getSimpleName();

    public AddBankAsync(AddBankLoader addBankLoader) {
        sAddBankLoader = addBankLoader;
    }

    @Override
    protected Response doInBackground(Request... params) {

        Request request = params[0];
        Response response = null;
        try {
            response = mApiClient.execute(request);
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(new Throwable(TAG + " getting response issue\n" + e.toString()));
        }
        // Substituting a new Response keeps onPostExecute free of null checks.
        return response != null ? response : new Response();
    }

    @Override
    protected void onPostExecute(Response response) {
        super.onPostExecute(response);

        if (response.getResponseCode() == 200 && sAddBankLoader != null) {
            sAddBankLoader.onAddBankSuccess(response);
        }

        if (response.getResponseCode() != 200 && sAddBankLoader != null) {
            sAddBankLoader.onAddBankFailed(response);
        }
    }

    public interface AddBankLoader {
        void addBank();

        void onAddBankSuccess(Response response);

        void onAddBankFailed(Response response);
    }
}
