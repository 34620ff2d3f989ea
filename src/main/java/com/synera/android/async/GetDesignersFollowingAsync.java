/*
 * Loads the designers a user follows by executing one Request in the background. It tells a
 * DesignerDataListener about success or failure based on whether the response body is empty. It
 * declares its own private ApiClient field, which hides the inherited field of that name, and
 * creates that client in the constructor.
 */
package com.synera.android.async;

import android.content.Context;
import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;
import com.synera.android.network.ApiClient;
import com.synera.android.network.Request;
import com.synera.android.network.Response;

import java.io.IOException;

public class GetDesignersFollowingAsync extends CoreAsync<Request, Void, Response> {

    private DesignerDataListener mDesignerDataListener;
    /**
     * Stored but not read anywhere in this class.
     */
    private Context mContext;
    private ApiClient mApiClient;
    private final String TAG = GetDesignersFollowingAsync.class.getSimpleName();

    public GetDesignersFollowingAsync(DesignerDataListener mDesignerDataListener, Context mContext) {
        this.mDesignerDataListener = mDesignerDataListener;
        this.mContext = mContext;
        mApiClient = new ApiClient();
    }

    @Override
    protected com.synera.android.network.Response doInBackground(Request... params) {
        Request request = params[0];
        Response response = null;
        try {
            // Goes through the private client created in the constructor, not the inherited one.
            response = mApiClient.execute(request);
        } catch (IOException e) {
            e.printStackTrace();
            Crashlytics.logException(new Throwable(TAG + " getting response issue\n" + e.toString()));
        }
        return response;
    }

    @Override
    protected void onPostExecute(final Response response) {
        super.onPostExecute(response);
        // isEmpty covers both null and empty text. For a non-null response with a listener set,
        // exactly one of the two callbacks fires.
        if (!TextUtils.isEmpty(response.getBody())) {
            if (mDesignerDataListener != null) {
                mDesignerDataListener.onDesignersDataLoadSuccess(response);
            }
        }

        if (TextUtils.isEmpty(response.getBody())) {
            if (mDesignerDataListener != null) {
                mDesignerDataListener.onDesignersDataLoadFailed(response);
            }
        }
    }

    /**
     * onCouldNotLoadData and onDesignerDataLoaded are not invoked from this class.
     */
    public interface DesignerDataListener {
        public void onDesignersDataLoadSuccess(Response response);

        public void onDesignersDataLoadFailed(Response response);

        public void onCouldNotLoadData();

        public void onDesignerDataLoaded();
    }
}
