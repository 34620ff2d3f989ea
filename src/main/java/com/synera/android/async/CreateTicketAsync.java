/*
 * Sends a ticket-creation Request in the background and sorts the Response into the
 * CreateTicketLoader's created or failed callback on the main thread. The response code is checked
 * first, then the body; a null response ends with no callback.
 */
package com.synera.android.async;

import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;
import com.synera.android.network.Request;
import com.synera.android.network.Response;

import java.io.IOException;

public class CreateTicketAsync extends CoreAsync<Request, Void, Response> {

    private final String TAG = CartAsync.class.getSimpleName();
    private CreateTicketLoader mCreateTicketLoader;

    public CreateTicketAsync(CreateTicketLoader createTicketLoader) {
        this.mCreateTicketLoader = createTicketLoader;
    }

    /**
     * Only requests[0] is sent. An IOException is logged and gives a null response.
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
        // No response when the request failed with an IOException
        if (response == null) {
            return;
        }

        // Code 0 and code 204 both count as failures before the body is looked at.
        if ((response.getResponseCode() == 0)) {
            mCreateTicketLoader.onTicketCreationFailed(response);
        } else if (response.getResponseCode() == 204) {
            mCreateTicketLoader.onTicketCreationFailed(response);
        } else if (response.getBody() != null && mCreateTicketLoader != null) {
            // Reached for any other code with a non-null body and a loader, error codes included:
            // code 500 with body "" lands here, since "" is not null.
            mCreateTicketLoader.onTicketCreated(response);
        } else if (TextUtils.isEmpty(response.getBody())) {
            // Reached when the body is null or the loader is missing; with a loader set this means
            // a null body, which is reported as a failure.
            if (mCreateTicketLoader != null) {
                mCreateTicketLoader.onTicketCreationFailed(response);
            }
        }
    }

    public interface CreateTicketLoader {

        void createTicket(String orderId, String issueDescription , String userEmail , String subject);

        void onTicketCreated(Response response);

        void onTicketCreationFailed(Response response);

    }
}
