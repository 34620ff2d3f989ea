/*
 * Executes the prepared Facebook callback request and passes any non-null response to
 * onFacebookServerLoginComplete without inspecting its code. The interface's other methods
 * (pre-login, load, success and failure) are for the implementer to call from its own flow; this
 * task invokes only the completion callback. When the request throws IOException, the response
 * stays null and no callback fires at all.
 */
package com.synera.android.async;

import com.crashlytics.android.Crashlytics;
import com.synera.android.network.Request;
import com.synera.android.network.Response;
import com.synera.android.ui.fragments.LoginDialogFragment;

import java.io.IOException;

/**
 * Exchanges the Facebook SDK token for a server session (GET account/facebook/callback) and hands
 * the answer to the loader, which decides by the response code (200 signs in).
 */
public class FacebookServerLoginAsync extends CoreAsync<Request, Void, Response> {

    private final String TAG = FacebookServerLoginAsync.class.getSimpleName();
    private FacebookServerLoginLoader mFacebookServerLoginLoader;

    public FacebookServerLoginAsync(FacebookServerLoginLoader facebookServerLoginLoader) {
        mFacebookServerLoginLoader = facebookServerLoginLoader;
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
        // A null response means the request threw. No callback is made in that case, so
        // onFacebookServerLoginFailure is not reached from here.
        if (mFacebookServerLoginLoader != null && response != null) {
            mFacebookServerLoginLoader.onFacebookServerLoginComplete(response);
        }
    }

    public interface FacebookServerLoginLoader {
        void onPreFacebookServerLogin();

        void loadFacebookServerLogin();

        void onFacebookServerLoginComplete(Response response);

        void onFacebookServerLoginSuccess(LoginDialogFragment.LoginCallbacks loginCallbacks);

        void onFacebookServerLoginFailure();
    }
}
