/*
 * Runs one Request in the background through the inherited mApiClient and substitutes an empty
 * Response when the call throws. onPostExecute hands the result to a UserBankDetailsLoader: status
 * 200 selects onUserBankDetailsSuccess and every other code selects onUserBankDetailsFailed.
 * Reading the list out of the body is left to the loader.
 */
package com.synera.android.async;

import com.crashlytics.android.Crashlytics;
import com.synera.android.network.Request;
import com.synera.android.network.Response;

/*
This Async Task will get the Bank List related to the user
*/
public class UserBankListAsync extends CoreAsync<Request, Void, Response> {

    private final String TAG = BankListAsync.class.getSimpleName();

    /**
     * The loader that this task instance calls back.
     */
    private UserBankDetailsLoader mUserBankDetailsLoader;


    public UserBankListAsync(UserBankDetailsLoader bankDetailsLoader) {
        mUserBankDetailsLoader = bankDetailsLoader;
    }

    @Override
    protected Response doInBackground(Request... params) {
        Response response = null;
        // Only the first request counts; with none, this index throws before the try can catch
        // anything.
        Request request = params[0];
        try {
            // Exceptions are printed and sent to Crashlytics, and an empty response is returned.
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

        // Only the exact code 200 counts as success; a 3xx or 4xx reply goes to the failure branch
        // below.
        if (response.getResponseCode() == 200 ) {
            if (mUserBankDetailsLoader != null) {
                mUserBankDetailsLoader.onUserBankDetailsSuccess(response);
            }
        }

        // This is the negation of the check above, so for each response a set loader gets exactly
        // one of the two callbacks.
        if (response.getResponseCode() != 200) {
            if(mUserBankDetailsLoader != null){
                mUserBankDetailsLoader.onUserBankDetailsFailed(response);
            }
        }

    }

    /**
     * getUserBankDetails is declared here but not called by this task; only the success and
     * failure callbacks are.
     */
    public interface UserBankDetailsLoader {

        void onUserBankDetailsSuccess(Response response);

        void getUserBankDetails();

        void onUserBankDetailsFailed(Response response);
    }
}
