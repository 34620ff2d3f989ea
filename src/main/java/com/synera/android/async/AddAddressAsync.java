/*
 * Runs one Request through the inherited mApiClient on a background thread and returns the
 * Response to an AddressLoader on the main thread. doInBackground reads only params[0]. An
 * IOException is logged to Crashlytics and becomes a null response, which onPostExecute drops
 * without calling the loader. The loader and activity are held for the whole life of the task and
 * are only checked when the result is delivered.
 */
package com.synera.android.async;

import android.app.Activity;

import com.crashlytics.android.Crashlytics;
import com.synera.android.network.Request;
import com.synera.android.network.Response;

import java.io.IOException;

/**
 * Creates an address (POST user/addresses). 200 or 201 with the new {"id"} goes to
 * onAddAddressSuccess; any other code (0 = no answer, 422 = {"address_errors":{...}}) goes to
 * onAddAddressFailed. Nothing is reported once the activity is finishing.
 */
public class AddAddressAsync extends CoreAsync<Request, Void, Response> {

    private final String TAG = AddAddressAsync.class.getSimpleName();
    private AddressLoader mAddressLoader;
    private Activity mActivity;

    public AddAddressAsync(AddressLoader addressLoader, Activity activity) {
        mAddressLoader = addressLoader;
        mActivity = activity;
    }

    @Override
    protected Response doInBackground(Request... params) {
        // Stays null when execution throws, and that suppresses every callback.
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
        // In each of these cases the loader hears nothing, so a caller waiting on a callback gets
        // no signal.
        if (mAddressLoader == null || response == null || mActivity == null || mActivity.isFinishing()) {
            return;
        }
        // Both 200 and 201 count as success; every other code, including 422, counts as failure.
        if (response.getResponseCode() == 200 || response.getResponseCode() == 201) {
            mAddressLoader.onAddAddressSuccess(response);
        } else {
            mAddressLoader.onAddAddressFailed(response);
        }
    }

    public interface AddressLoader {
        void addAddress();

        void onAddAddressSuccess(Response response);

        void onAddAddressFailed(Response response);
    }
}
