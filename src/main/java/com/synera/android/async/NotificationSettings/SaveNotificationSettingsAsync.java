/*
 * Executes a save Request for notification settings and tells a SaveNotificationSettingsLoader how
 * it went. A save counts as successful whenever the response body is non-empty, whatever the
 * status code. Network errors never reach the loader as exceptions; they arrive as a fallback
 * Response in the failure path.
 */
package com.synera.android.async.NotificationSettings;

import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;
import com.synera.android.async.CoreAsync;
import com.synera.android.network.Request;
import com.synera.android.network.Response;

public class SaveNotificationSettingsAsync extends CoreAsync<Request, Void, Response> {

    /**
     * Package-private and possibly null; when it is null the result is dropped without any
     * callback.
     */
    SaveNotificationSettingsLoader mSaveNotificationSettingsLoader;
    private final String TAG = SaveNotificationSettingsAsync.class.getSimpleName();


    public SaveNotificationSettingsAsync(SaveNotificationSettingsLoader saveNotificationSettingsLoader) {
        mSaveNotificationSettingsLoader = saveNotificationSettingsLoader;
    }

    @Override
    protected Response doInBackground(Request... requests) {
        // Only requests[0] is sent, and the indexing sits outside the try, so an empty argument
        // list throws rather than being logged.
        Request request = requests[0];
        Response response;
        try {
            response = mApiClient.execute(request);
        } catch (Exception e) {
            // Exceptions are logged to Crashlytics and turned into an empty response.
            e.printStackTrace();
            Crashlytics.logException(new Throwable(TAG + " getting response issue\n" + e.toString()));
            response = null;
        }

        // Returning a non-null Response keeps the getBody calls in onPostExecute safe.
        return response != null ? response : new Response();
    }

    @Override
    protected void onPostExecute(Response response) {
        super.onPostExecute(response);
        // Exactly one of the two branches runs. For example, a body of "ok" calls
        // onSettingsSaveSuccess, while null or "" calls onSettingsSaveFailure.
        if (!TextUtils.isEmpty(response.getBody())) {
            if (mSaveNotificationSettingsLoader != null) {
                mSaveNotificationSettingsLoader.onSettingsSaveSuccess(response);
            }
        }
        if (TextUtils.isEmpty(response.getBody())) {
            if (mSaveNotificationSettingsLoader != null) {
                mSaveNotificationSettingsLoader.onSettingsSaveFailure(response);
            }
        }
    }

    public interface SaveNotificationSettingsLoader {

        void onSettingsSaveSuccess(Response response);

        void onSettingsSaveFailure(Response response);

        void saveNotificationSettings();
    }
}
