/*
 * Sends one bank lookup Request in the background and routes the Response to the FetchBankLoader's
 * success or failure callback on the main thread, by whether the code is exactly 200.
 */
package com.synera.android.async;

import com.crashlytics.android.Crashlytics;
import com.synera.android.network.Request;
import com.synera.android.network.Response;

public class FetchBankIFSCAsync extends CoreAsync<Request, Void, Response> {

    private final String TAG = BankListAsync.class.getSimpleName();

    /**
     * Held per instance, so each task calls back only the listener it was built with.
     */
    private FetchBankLoader mFetchBankLoader;

    public FetchBankIFSCAsync(FetchBankLoader fetchBankLoader) {
        mFetchBankLoader = fetchBankLoader;
    }

    @Override
    protected Response doInBackground(Request... requests) {
        Request request = requests[0];
        Response response = null;

        // Catches every Exception, not only IOException, so a runtime error inside execute also
        // ends as a null response and no callback.
        try {
            response = mApiClient.execute(request);
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(new Throwable(TAG + " getting response issue\n" + e.toString()));
        }
        return response;
    }

    @Override
    protected void onPostExecute(Response response) {
        super.onPostExecute(response);
        // No response when the request threw
        if (response == null) {
            return;
        }
        if (response.getResponseCode() == 200 && mFetchBankLoader != null) {
            mFetchBankLoader.onBankFetchSuccess(response);
        }
        // Opposite of the check above, so with a loader set exactly one callback runs; a 201, for
        // example, lands in onBankFetchFailed.
        if (response.getResponseCode() != 200 && mFetchBankLoader != null) {
            mFetchBankLoader.onBankFetchFailed(response);
        }
    }

    public interface FetchBankLoader {

        void onBankFetchSuccess(Response response);

        void onBankFetchFailed(Response response);
    }
}
