/*
 * Runs the address update request and reports to a ModifyAddress implementer tied to an Activity.
 * An IOException leaves the response null, and onPostExecute then returns without any callback.
 * The same happens when the activity is null or finishing, so no result reaches a screen that is
 * closing.
 */
package com.synera.android.async;

import android.app.Activity;

import com.crashlytics.android.Crashlytics;
import com.synera.android.network.Request;
import com.synera.android.network.Response;

import java.io.IOException;

/**
 * Updates an address (PUT user/addresses/<id>). Code 0 (no answer) goes to onModifyAddressFailed;
 * every answer goes to onModifyAddressSuccess, whose implementations read {"id"} on 200 and the
 * {"address_errors":{...}} body otherwise. Nothing is reported once the activity is finishing.
 */
public class ModifyAddressAsync extends CoreAsync<Request, Void, Response> {

    private final String TAG = ModifyAddressAsync.class.getSimpleName();
    private ModifyAddress mModifyAddress;
    /**
     * Read only in onPostExecute, to suppress callbacks while isFinishing() returns true.
     */
    private Activity mActivity;

    public ModifyAddressAsync(ModifyAddress modifyAddress, Activity activity) {
        mModifyAddress = modifyAddress;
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
        if (mModifyAddress == null || response == null || mActivity == null || mActivity.isFinishing()) {
            return;
        }
        // Error answers arrive with a real code and go to onModifyAddressSuccess, so only code 0
        // counts as failure here.
        if (response.getResponseCode() == 0) {
            mModifyAddress.onModifyAddressFailed(response);
        } else {
            mModifyAddress.onModifyAddressSuccess(response);
        }
    }

    public interface ModifyAddress {
        void modifyAddress();

        void onModifyAddressSuccess(Response response);

        void onModifyAddressFailed(Response response);
    }
}
