/*
 * Loads a designer's product list for one RecyclerView row. It hands the Response back with that
 * row's ViewHolder and position, so the loader can bind data into the right row. The holder and
 * position are stored at construction and passed through unchanged. Whether the response body is
 * empty decides between the success and failure callbacks.
 */
package com.synera.android.async;

import android.text.TextUtils;

import androidx.recyclerview.widget.RecyclerView;

import com.crashlytics.android.Crashlytics;
import com.synera.android.network.Request;
import com.synera.android.network.Response;

public class GetDesignerProductListAsync extends CoreAsync<Request, Void, Response> {

    private final String TAG = GetDesignerProductListAsync.class.getSimpleName();
    /**
     * These package-visible fields are set once in the constructor and read only in onPostExecute.
     */
    DesignerProductListLoader mDesignerProductListLoader;
    RecyclerView.ViewHolder mHolder;
    int mPosition;

    public GetDesignerProductListAsync(DesignerProductListLoader mDesignerProductListLoader, RecyclerView.ViewHolder holder, int position) {
        this.mDesignerProductListLoader = mDesignerProductListLoader;
        this.mHolder = holder;
        this.mPosition = position;
    }

    /**
     * Any Exception is caught, so a failed request gives an empty response (no body).
     */
    @Override
    protected com.synera.android.network.Response doInBackground(Request... params) {
        Request request = params[0];
        Response response = null;
        try {
            response = mApiClient.execute(request);
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(new Throwable(TAG + " getting response issue\n" + e.toString()));
        }
        // onPostExecute calls getBody() with no null check. Returning a new Response here lets a
        // failed call reach the failure callback.
        return response != null ? response : new Response();
    }

    @Override
    protected void onPostExecute(final Response response) {
        super.onPostExecute(response);
        // TextUtils.isEmpty treats null and "" alike, so this check and the one below are exact
        // opposites. When a loader is set, exactly one callback runs.
        if (!TextUtils.isEmpty(response.getBody())) {
            if (mDesignerProductListLoader != null) {
                mDesignerProductListLoader.onDesignerProductListLoadSuccess(response, mHolder, mPosition);
            }
        }

        if (TextUtils.isEmpty(response.getBody())) {
            if (mDesignerProductListLoader != null) {
                mDesignerProductListLoader.onDesignerProductListLoadFailure(response, mHolder, mPosition);
            }
        }
    }

    /**
     * loadDesignerProductList is not called from this class.
     */
    public interface DesignerProductListLoader {
        public void onDesignerProductListLoadSuccess(Response response, RecyclerView.ViewHolder holder, int position);

        public void onDesignerProductListLoadFailure(Response response, RecyclerView.ViewHolder holder, int position);

        public void loadDesignerProductList(RecyclerView.ViewHolder holder, int position);
    }
}
