/*
 * Loads designer coupons with one Request in the background and reports to the
 * DesignerCouponsLoader on the main thread, judging success by whether the body is empty rather
 * than by the response code.
 */
package com.synera.android.async;

import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;
import com.synera.android.network.Request;
import com.synera.android.network.Response;

import java.io.IOException;

public class DesignerCouponsAsync extends CoreAsync<Request, Void, Response> {

    private final String TAG = DesignerCouponsAsync.class.getSimpleName();
    private DesignerCouponsLoader mDesignerCouponsLoader;

    public DesignerCouponsAsync(DesignerCouponsLoader designerCouponsLoader) {
        this.mDesignerCouponsLoader = designerCouponsLoader;
    }

    @Override
    protected Response doInBackground(Request... requests) {
        // Only the first Request is sent; any further arguments are ignored.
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
        // No response when the request failed with an IOException
        if (response == null) {
            return;
        }
        // A non-empty body is success whatever the code, so a 404 carrying an error body reaches
        // onDesignerCouponsLoadedSuccessfully.
        if (!TextUtils.isEmpty(response.getBody()) && mDesignerCouponsLoader != null) {
            mDesignerCouponsLoader.onDesignerCouponsLoadedSuccessfully(response);
        }

        // The two conditions are opposites, so with a loader set exactly one callback fires;
        // TextUtils.isEmpty treats both null and "" as empty.
        if (TextUtils.isEmpty(response.getBody())) {
            if (mDesignerCouponsLoader != null) {
                mDesignerCouponsLoader.onDesignerCouponsLoadingFailed(response);
            }
        }
    }

    public interface DesignerCouponsLoader {

        void loadDesignerCoupons();

        void onDesignerCouponsLoadedSuccessfully(Response response);

        void onDesignerCouponsLoadingFailed(Response response);

    }

}
