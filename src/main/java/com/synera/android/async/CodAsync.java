/*
 * Runs one cash-on-delivery check request and reports to a CodLoader. Unlike the cart tasks, an
 * IOException leaves the response null, and onPostExecute passes that null on to
 * onCodLoadingFailed. Implementers of that callback must therefore accept a null response.
 */
package com.synera.android.async;

import com.crashlytics.android.Crashlytics;
import com.synera.android.network.Request;
import com.synera.android.network.Response;

import java.io.IOException;

/**
 * Checks cash on delivery for a product and pincode (GET designs/<id>/cod?pincode=P). A 200 goes
 * to onCodLoaded, whose body says {"cod": true|false}; anything else to onCodLoadingFailed.
 */
public class CodAsync extends CoreAsync<Request, Void, Response> {

    private static final String TAG = CodAsync.class.getSimpleName();
    private CodLoader mCodLoader;

    public CodAsync(CodLoader codLoader) {
        mCodLoader = codLoader;
    }

    @Override
    protected Response doInBackground(Request... params) {
        // The request must be passed as the first argument to execute.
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
        // Both branches check mCodLoader, so a null loader is never called. A null response always
        // falls to the else branch.
        if (response != null && response.getResponseCode() == 200 && mCodLoader != null) {
            mCodLoader.onCodLoaded(response);
        } else if (mCodLoader != null) {
            mCodLoader.onCodLoadingFailed(response);
        }
    }

    public interface CodLoader {

        void onCodLoaded(Response response);

        void onCodLoadingFailed(Response response);
    }
}
