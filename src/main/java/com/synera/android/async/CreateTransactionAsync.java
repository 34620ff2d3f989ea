/*
 * Sends one transaction Request in the background and passes the Response to the
 * CreateTransactionListener on the main thread.
 */
package com.synera.android.async;

import android.view.View;

import com.crashlytics.android.Crashlytics;
import com.synera.android.network.Request;
import com.synera.android.network.Response;

import java.io.IOException;

public class CreateTransactionAsync extends CoreAsync<Request, View, Response> {

    public static final String TAG = CreateTransactionAsync.class.getSimpleName();

    /**
     * May be null, in which case onPostExecute skips the callback.
     */
    private CreateTransactionListener mCreateTransactionListener;

    public CreateTransactionAsync(CreateTransactionListener createTransactionListener) {
        this.mCreateTransactionListener = createTransactionListener;
    }

    @Override
    protected Response doInBackground(Request... requests) {
        Request request = requests[0];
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
        // Any non-null response goes to onTransactionSuccess whatever its code, so a 400 or 500
        // arrives there too and the listener must read the code itself; an IOException leaves the
        // response null and gives no callback.
        if (mCreateTransactionListener != null && response != null) {
            mCreateTransactionListener.onTransactionSuccess(response);
        }
    }

    public interface CreateTransactionListener {
        void createTransaction(String method, String secureURI, String jsonParam);

        void onTransactionSuccess(Response response);
    }
}
