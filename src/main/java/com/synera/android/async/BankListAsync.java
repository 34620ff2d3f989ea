/*
 * Fetches the bank list with one Request and routes the result to a BankListLoader. Any exception
 * is logged and replaced by an empty Response, so onPostExecute always has an object to inspect.
 * Code 200 calls onBankListSuccess and every other code calls onBankListFailed.
 */
package com.synera.android.async;

import com.crashlytics.android.Crashlytics;
import com.synera.android.network.Request;
import com.synera.android.network.Response;

public class BankListAsync extends CoreAsync<Request, Void, Response> {

    /**
     * Listener of this task only; each instance reports to the listener it was created with.
     */
    private final BankListLoader mBankListLoader;

    private final String TAG = BankListAsync.class.getSimpleName();

    public BankListAsync(BankListLoader bankListLoader) {
        mBankListLoader = bankListLoader;
    }

    @Override
    protected Response doInBackground(Request... params) {

        // Only params[0] is read, and passing no Request at all would throw here, before the try
        // block.
        Request request = params[0];
        Response response = null;
        try {
            response = mApiClient.execute(request);
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(new Throwable(TAG + " getting response issue\n" + e.toString()));
        }
        return response != null ? response : new Response();
    }

    @Override
    protected void onPostExecute(Response response) {
        super.onPostExecute(response);

        // The two conditions are complements, so a set loader gets exactly one callback per task.
        if (response.getResponseCode() == 200 && mBankListLoader != null) {
            mBankListLoader.onBankListSuccess(response);
        }

        if (response.getResponseCode() != 200 && mBankListLoader != null) {
            mBankListLoader.onBankListFailed(response);
        }
    }

    public interface BankListLoader {
        void getBanks();

        void onBankListSuccess(Response response);

        void onBankListFailed(Response response);
    }
}
