/*
 * Runs one bank-details verification Request and passes the response to a BankDetailsVerifier.
 * There is no separate success or failure callback. onBankDetailsVerified receives every non-null
 * response, whatever its code, so the verifier must inspect it.
 */
package com.synera.android.async;

import com.crashlytics.android.Crashlytics;
import com.synera.android.network.Request;
import com.synera.android.network.Response;

public class BankDetailsVerificationAsync extends CoreAsync<Request, Void, Response> {

    /**
     * Per instance, so each task notifies only the verifier it was created with.
     */
    private BankDetailsVerifier mBankDetailsVerifier;

    private final String TAG = BankDetailsVerificationAsync.class.getSimpleName();

    public BankDetailsVerificationAsync(BankDetailsVerifier bankDetailsVerifier) {
        mBankDetailsVerifier = bankDetailsVerifier;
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
        // Null after any exception, because no empty Response is substituted here.
        return response;
    }

    @Override
    protected void onPostExecute(Response response) {
        super.onPostExecute(response);

        // A failed call therefore produces no callback at all, and the verifier gets no signal in
        // that case.
        if (response != null && mBankDetailsVerifier != null) {
            mBankDetailsVerifier.onBankDetailsVerified(response);
        }
    }

    public interface BankDetailsVerifier {
        void verifyBankDetails();

        void onBankDetailsVerified(Response response);
    }
}
