package com.synera.android.async;

import android.app.Activity;

import com.crashlytics.android.Crashlytics;
import com.synera.android.network.Request;
import com.synera.android.network.Response;

import java.io.IOException;

/**
 * Loads the user's addresses (GET user/addresses). Code 0 (no answer) goes to loadAddressFailed;
 * every answer, 200, 204 (no addresses) or an error code, goes to loadAddressSuccess, whose
 * implementations branch on the code. Nothing is reported once the activity is finishing.
 */
public class ListAddressAsync extends CoreAsync<Request, Void, Response> {

    private final String TAG = ListAddressAsync.class.getSimpleName();
    private AddressLoader mAddressLoader;
    private Activity mActivity;

    public ListAddressAsync(AddressLoader addressLoader, Activity activity) {
        mAddressLoader = addressLoader;
        mActivity = activity;
    }

    @Override
    protected Response doInBackground(Request... params) {
        Response response = null;
        try {
            response = mApiClient.execute(params[0]);
        } catch (IOException e) {
            e.printStackTrace();
            Crashlytics.logException(new Throwable(TAG + " getting response issue\n" + e.toString()));
        }
        return response;
    }

    @Override
    protected void onPostExecute(Response response) {
        super.onPostExecute(response);
        if (mAddressLoader == null || response == null || mActivity == null || mActivity.isFinishing()) {
            return;
        }
        if (response.getResponseCode() == 0) {
            mAddressLoader.loadAddressFailed(response);
        } else {
            mAddressLoader.loadAddressSuccess(response);
        }
    }

    public interface AddressLoader {
        void loadAddressList();

        void loadAddressSuccess(Response response);

        void loadAddressFailed(Response response);
    }
}
