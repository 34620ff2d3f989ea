/*
 * Marks one stored notification as read and reports how many rows the update touched.
 * doInBackground scans every row of the NotificationsManager cursor and picks the row whose _id
 * text equals the given id. It parses that row's bundle JSON, sets status to read, copies every
 * key into a Bundle and writes the Bundle back with updateRow. The count reaches
 * onChangeNotificationStatusComplete and stays 0 when no row matched or the JSON could not be
 * parsed.
 */
package com.synera.android.async;

import android.database.Cursor;
import android.os.Bundle;

import com.crashlytics.android.Crashlytics;
import com.synera.android.database.NotificationsManager;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeNotificationStatusAsync extends CoreAsync<Long, Void, Integer> {

    private final String TAG = ChangeNotificationStatusAsync.class.getSimpleName();

    private ChangeNotificationStatusLoader mChangeNotificationStatusLoader;

    public ChangeNotificationStatusAsync(ChangeNotificationStatusLoader changeNotificationStatusLoader) {
        mChangeNotificationStatusLoader = changeNotificationStatusLoader;
    }

    @Override
    protected Integer doInBackground(Long... rawId) {

        NotificationsManager notificationsManager = new NotificationsManager();
        Cursor cursor = notificationsManager.getCursor();
        ArrayList<String> idList = new ArrayList<>();
        // Starts at 0 and is overwritten by each matching row's update, so with duplicate ids the
        // result is the count from the last match, not a sum.
        Integer noOfUpdatedNotifications = 0;
        while (cursor != null && cursor.moveToNext()) {
            String bundleString = cursor.getString(cursor.getColumnIndex("bundle"));
            String idString = cursor.getString(cursor.getColumnIndex("_id"));
            Bundle bundle = new Bundle();

            try {
                // Compared as text, so id 42L becomes "42" and matches an _id value of "42";
                // ignoring case changes nothing for digits.
                if (idString.equalsIgnoreCase(String.valueOf(rawId[0]))) {
                    JSONObject jsonObject = new JSONObject(bundleString);

                    jsonObject.put("status", "read");

                    Iterator<String> keysItr = jsonObject.keys();

                    while (keysItr.hasNext()) {
                        String key = keysItr.next();
                        // Every value is stored in its string form, so a number such as 3 is
                        // written back as "3" and a nested object as its JSON text.
                        bundle.putString(key, String.valueOf(jsonObject.get(key)));
                    }
                    noOfUpdatedNotifications = notificationsManager.updateRow(bundle, rawId[0]);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Crashlytics.logException(new Throwable(TAG + " change notification status issue\n" + e.toString()));
            }
        }
        // Closed after the loop so the cursor is released even when no row matched, and a null
        // cursor simply yields 0.
        if (cursor != null) {
            cursor.close();
        }
        return noOfUpdatedNotifications;
    }

    @Override
    protected void onPostExecute(Integer noOfUpdatedNotifications) {
        super.onPostExecute(noOfUpdatedNotifications);
        // Called for every task, including when nothing was updated.
        mChangeNotificationStatusLoader.onChangeNotificationStatusComplete(noOfUpdatedNotifications);
    }

    public interface ChangeNotificationStatusLoader {

        void onPreChangeNotificationStatus(long _id);

        void changeNotificationStatus(long _id);

        void onChangeNotificationStatusSuccess();

        void onChangeNotificationStatusComplete(Integer noOfUpdatedNotifications);
    }
}
