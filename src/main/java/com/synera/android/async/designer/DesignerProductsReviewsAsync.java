package com.synera.android.async.designer;

import com.crashlytics.android.Crashlytics;
import com.synera.android.async.CoreAsync;
import com.synera.android.network.Request;
import com.synera.android.network.Response;

import java.io.IOException;

public class DesignerProductsReviewsAsync extends CoreAsync<Request, Void, Response> {

    private final String TAG = DesignerProductsReviewsAsync.class.getSimpleName();

    private DesignerProductsReviewsLoader mDesignerProductsReviewsLoader;

    public DesignerProductsReviewsAsync(DesignerProductsReviewsLoader designerProductsReviewsLoader) {

        // The loader may be null, and then onPostExecute skips both callbacks.
        this.mDesignerProductsReviewsLoader = designerProductsReviewsLoader;
    }

    @Override
    protected Response doInBackground(Request... params) {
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

        if (response != null && mDesignerProductsReviewsLoader != null) {
            mDesignerProductsReviewsLoader.onDesignerProductsReviewsLoaded(response);
        } else if (response == null && mDesignerProductsReviewsLoader != null) {
            // Because response is null whenever this line runs, the failure callback never gets a
            // Response to inspect.
            mDesignerProductsReviewsLoader.onDesignerProductsReviewsLoadFailure(response);
        }
    }

    /**
     * This task calls only onDesignerProductsReviewsLoaded and
     * onDesignerProductsReviewsLoadFailure.
     */
    public interface DesignerProductsReviewsLoader {

        public void loadDesignerProductsReviews();

        public void onPreLoadDesignerProductsReviews();

        public void onDesignerProductsReviewsLoadSuccess(Response response);

        public void onDesignerProductsReviewsLoadFailure(Response response);

        public void onDesignerProductsReviewsLoaded(Response response);
    }
}
