/*
 * Sends one address deletion request and reports to an AddressLoader. An IOException leaves the
 * response null, and onPostExecute then returns without calling either callback. The screen
 * therefore hears nothing about a request that never completed.
 */
package com.synera.android.async;

import com.crashlytics.android.Crashlytics;
import com.synera.android.network.Request;
import com.synera.android.network.Response;

import java.io.IOException;

/**
 * Deletes an address (DELETE user/addresses/<id>). Only 200 goes to onDeleteAddressSuccess; any
 * other code (0 = no answer, 204, or an {"errors":{"k":["msg"]}} body) goes to
 * onDeleteAddressFailed.
 */
public class DeleteAddressAsync extends CoreAsync<Request, Void, Response> {

    /**
     * An instance field, unlike the static TAG of the cart tasks; it only labels the crash report.
     */
    private final String TAG = DeleteAddressAsync.class.getSimpleName();
    private AddressLoader mAddressLoader;

    public DeleteAddressAsync(AddressLoader addressLoader) {
        mAddressLoader = addressLoader;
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
        // A null response is dropped silently here. The code-0 case, by contrast, still reaches
        // onDeleteAddressFailed.
        if (mAddressLoader == null || response == null) {
            return;
        }
        if (response.getResponseCode() == 200) {
            mAddressLoader.onDeleteAddressSuccess(response);
        } else {
            mAddressLoader.onDeleteAddressFailed(response);
        }
    }

    public interface AddressLoader {
        /**
         * deletedAddress(int position) is the implementer's own hook; this task never calls it.
         */
        void deletedAddress(int position);

        void onDeleteAddressSuccess(Response response);

        void onDeleteAddressFailed(Response response);
    }
}
