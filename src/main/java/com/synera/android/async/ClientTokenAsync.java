/*
 * Fetches a client token by sending one Request through the inherited ApiClient in the background
 * and passing the Response to the ClientTokenLoader on the main thread. A null loader or a null
 * response, which an IOException produces, means no callback.
 */
package com.synera.android.async;

import com.crashlytics.android.Crashlytics;
import com.synera.android.network.Request;
import com.synera.android.network.Response;

import java.io.IOException;

public class ClientTokenAsync extends CoreAsync<Request, Void, Response> {

    private static final String TAG = ClientTokenAsync.class.getSimpleName();
    private ClientTokenLoader mClientTokenLoader;

    public ClientTokenAsync(ClientTokenLoader clientTokenLoader) {
        this.mClientTokenLoader = clientTokenLoader;
    }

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

        // Null here when the request threw an IOException; the error has already been printed and
        // sent to Crashlytics.
        return response;
    }

    @Override
    protected void onPostExecute(Response response) {
        super.onPostExecute(response);
        if (mClientTokenLoader != null && response != null) {
            mClientTokenLoader.onClientTokenFetched(response);
        }
    }

    public interface ClientTokenLoader {

        void fetchClientToken();

        void onClientTokenFetched(Response response);

    }
}
