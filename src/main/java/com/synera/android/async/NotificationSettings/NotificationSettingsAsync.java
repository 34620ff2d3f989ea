/*
 * Runs one notification-settings Request in doInBackground through the inherited mApiClient, then
 * reports to a NotificationSettingsLoader in onPostExecute. A caught exception or a null result is
 * swapped for a new Response, so the result handed on is never null. Success or failure is decided
 * only by whether the response body is empty, not by its status code.
 */
package com.synera.android.async.NotificationSettings;

import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;
import com.synera.android.async.CoreAsync;
import com.synera.android.network.Request;
import com.synera.android.network.Response;

public class NotificationSettingsAsync extends CoreAsync<Request, Void, Response> {
    private NotificationSettingsLoader mNotificationSettingsLoader;
    private final String TAG = NotificationSettingsAsync.class.getSimpleName();

    public NotificationSettingsAsync(NotificationSettingsLoader notificationSettingsLoader) {
        mNotificationSettingsLoader = notificationSettingsLoader;
    }

    @Override
    protected Response doInBackground(Request... requests) {
        // Only the first Request is used, and it is read outside the try, so executing with no
        // arguments throws here instead of reaching the fallback.
        Request request = requests[0];
        Response response;
        try {
            response = mApiClient.execute(request);
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(new Throwable(TAG + " getting response issue\n" + e.toString()));
            response = null;
        }
        // Replacing null with a new Response lets onPostExecute call getBody without a null check.
        return response != null ? response : new Response();
    }

    @Override
    protected void onPostExecute(Response response) {
        super.onPostExecute(response);
        // The two tests are exact opposites, so one callback fires per run. A body of "{}" goes to
        // onNotificationSettingsLoaded, while null or "" goes to the failure callback.
        if (!TextUtils.isEmpty(response.getBody())) {
            if (mNotificationSettingsLoader != null) {
                mNotificationSettingsLoader.onNotificationSettingsLoaded(response);

            }
        }
        if (TextUtils.isEmpty(response.getBody())) {
            if (mNotificationSettingsLoader != null) {
                mNotificationSettingsLoader.onNotificationSettingsLoadingFailed(response);

            }
        }
    }

    public interface NotificationSettingsLoader {

        void onNotificationSettingsLoaded(Response response);

        void onNotificationSettingsLoadingFailed(Response response);

        void loadNotificationSettings();
    }
}
