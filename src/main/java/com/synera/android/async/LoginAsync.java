/*
 * Executes the prepared sign-in request and hands the outcome to a LoginLoader. The implementer
 * then chooses between onloginSuccess and onLoginFailed; this task calls neither.
 */
package com.synera.android.async;

import com.crashlytics.android.Crashlytics;
import com.synera.android.network.Request;
import com.synera.android.network.Response;

import java.io.IOException;

/**
 * Sends the e-mail sign-in request (POST account/sign_in) and hands every answer to the loader,
 * which decides by the response code (200 signs in, anything else fails).
 */
public class LoginAsync extends CoreAsync<Request, Void, Response> {

    /**
     * An instance field used only in the crash report text.
     */
    private final String TAG = LoginAsync.class.getSimpleName();
    private LoginLoader mLoginLoader;

    public LoginAsync(LoginLoader loginLoader) {
        mLoginLoader = loginLoader;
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
        if (mLoginLoader == null) {
            return;
        }
        // Null means execute threw IOException. This case is kept apart from error responses,
        // which still carry a code.
        if (response == null) {
            mLoginLoader.couldNotGetLoginResponse();
        } else {
            mLoginLoader.onLoginResponseLoaded(response);
        }
    }

    public interface LoginLoader {
        /**
         * startLogin is the implementer's entry point; this task never calls it.
         */
        void startLogin();

        void onLoginResponseLoaded(Response response);

        void onloginSuccess(Response response);

        void onLoginFailed(Response response);

        void couldNotGetLoginResponse();
    }
}
