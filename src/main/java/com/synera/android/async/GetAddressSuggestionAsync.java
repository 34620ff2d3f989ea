/*
 * Fetches address suggestions by running one Request in the background and reports the outcome to
 * the GoogleAddressLoaded callback given to the constructor. The callback is chosen by whether the
 * response body is null. Only an IOException is caught: it is printed and logged to Crashlytics,
 * and the result stays null.
 */
package com.synera.android.async;

import com.crashlytics.android.Crashlytics;
import com.synera.android.network.Request;
import com.synera.android.network.Response;

import java.io.IOException;

public class GetAddressSuggestionAsync extends CoreAsync<Request, Void, Response> {

    private GoogleAddressLoaded mGoogleAddressLoaded;

    public GetAddressSuggestionAsync(GoogleAddressLoaded googleAddressLoaded) {
        this.mGoogleAddressLoaded = googleAddressLoaded;
    }

    @Override
    protected com.synera.android.network.Response doInBackground(Request... params) {
        Request request = params[0];
        Response response = null;
        try {
            response = mApiClient.execute(request);
        } catch (IOException e) {
            e.printStackTrace();
            Crashlytics.logException(new Throwable("GetAddressSuggestionAsync getting response issue\n" + e.toString()));
        }
        return response;
    }

    @Override
    protected void onPostExecute(final Response response) {
        super.onPostExecute(response);
        // A non-null body counts as loaded, even when it is an empty string. Only a null body goes
        // to onAddressLoadFailed.
        if (response.getBody() != null) {
            mGoogleAddressLoaded.onAddressLoaded(response);
        } else {
            mGoogleAddressLoaded.onAddressLoadFailed(response);
        }
    }

    /**
     * Both methods receive the same Response, so a caller can still inspect a failed response.
     */
    public interface GoogleAddressLoaded {
        void onAddressLoaded(Response response);

        void onAddressLoadFailed(Response response);
    }

}
