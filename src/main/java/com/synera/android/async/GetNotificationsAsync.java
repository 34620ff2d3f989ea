/*
 * Fetches notifications with one request and tells a NotificationsMsgLoader whether they loaded.
 * Success needs both a 200 code and a non-null body; every other outcome goes to the failure
 * callback. The loader is called without a null check.
 */
package com.synera.android.async;

import com.crashlytics.android.Crashlytics;
import com.synera.android.network.Request;
import com.synera.android.network.Response;

import java.io.IOException;

public class GetNotificationsAsync extends CoreAsync<Request, Void, Response> {

    private final String TAG = GetNotificationsAsync.class.getSimpleName();
    private NotificationsMsgLoader mNotificationsMsgLoader;

    public  GetNotificationsAsync(NotificationsMsgLoader notifycationMsgLoader){
            mNotificationsMsgLoader = notifycationMsgLoader;

    }

    @Override
    protected Response doInBackground(Request... params) {
        Request request = params[0];
        Response response = null;
        try {
            // Only IOException is caught; any other exception is not handled here.
            response = mApiClient.execute(request);
        } catch (IOException e) {
            e.printStackTrace();
            Crashlytics.logException(new Throwable(TAG + " getting response issue\n"+e.toString()));
        }
        return response;
    }

    @Override
    protected void onPostExecute(Response response) {
        super.onPostExecute(response);
        int responseCode = response.getResponseCode();
        String responseBody = response.getBody();
        // Both conditions must hold. A 200 with a null body, or any non-200 code, goes to
        // onNotificationsLoadFailed.
        if (responseCode == 200 && responseBody != null) {
            // The loader is not null-checked, so the constructor must receive a non-null loader.
            mNotificationsMsgLoader.onNotificationsLoaded(response);
        } else {
            mNotificationsMsgLoader.onNotificationsLoadFailed(response);
        }
    }

    public interface NotificationsMsgLoader {
        /**
         * The task itself only ever calls onNotificationsLoaded and onNotificationsLoadFailed.
         */
        void loadNotifications();
        void onNotificationsLoaded(Response response);
        void onNotificationsLoadFailed(Response response);
    }
}
