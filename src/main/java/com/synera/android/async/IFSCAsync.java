/*
 * Runs one IFSC lookup request and reports to a listener by HTTP status rather than by body.
 * doInBackground catches any exception, logs it, and substitutes a new Response so the result is
 * never null. onPostExecute calls the success callback only for code 200 and the failure callback
 * for every other code.
 */
package com.synera.android.async;

import com.crashlytics.android.Crashlytics;
import com.synera.android.network.Request;
import com.synera.android.network.Response;

public class IFSCAsync extends CoreAsync<Request, Void, Response> {

    /**
     * Held per instance, so each task calls back only the listener it was built with.
     */
    private IFSCLoader mIFSCLoader;
    private final String TAG = IFSCAsync.class.getSimpleName();

    public IFSCAsync(IFSCLoader IFSCLoader) {
        mIFSCLoader = IFSCLoader;
    }

    @Override
    protected Response doInBackground(Request... params) {

        // Only the first Request is used.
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

        // Only exactly 200 counts as success: a 201 or 204 goes to onGetIFSCFailed, as does
        // whatever code the fallback Response carries.
        if (response.getResponseCode() == 200) {
            if (null != mIFSCLoader) {
                mIFSCLoader.onGetIFSCSuccess(response);
            }
        }

        if (response.getResponseCode() != 200) {
            if (null != mIFSCLoader) {
                mIFSCLoader.onGetIFSCFailed(response);

            }
        }
    }

    /**
     * getIFSC takes a bank and branch code and is left to the implementer; this task invokes only
     * the two Response callbacks.
     */
    public interface IFSCLoader {
        void getIFSC(String bankCode, String branchCode);

        void onGetIFSCSuccess(Response response);

        void onGetIFSCFailed(Response response);

    }
}
