/*
 * Runs a Request supplied by the caller in the background and splits the Response between the
 * listener's success and failure callbacks on the main thread by HTTP code.
 */
package com.synera.android.async;

import com.crashlytics.android.Crashlytics;
import com.synera.android.network.Request;
import com.synera.android.network.Response;

import java.io.IOException;

public class CustomRequestAsync extends CoreAsync<Request, Void, Response> {

    private final String TAG = CustomRequestAsync.class.getSimpleName();
    /**
     * Package-private and may be null, in which case the result is dropped.
     */
    CustomReqestListener customReqestListener;

    public CustomRequestAsync(CustomReqestListener customReqestListener) {
        this.customReqestListener = customReqestListener;
    }

    /**
     * Only requests[0] is sent. An IOException is logged and becomes a null response.
     */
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

        if (customReqestListener != null && response != null) {
            // Only exactly 200 counts as success: a 201 or 204 goes to onResponseFailure, as does
            // any error code. A null response gives neither callback.
            if (response.getResponseCode() == 200) {
                customReqestListener.onResponseSuccess(response);
            } else {
                customReqestListener.onResponseFailure(response);
            }
        }
    }

    public interface CustomReqestListener {

        void loadRequest();

        void onResponseSuccess(Response response);

        void onResponseFailure(Response response);

    }
}
