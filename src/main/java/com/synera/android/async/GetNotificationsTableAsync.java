/*
 * Reads the stored notifications table through NotificationsManager instead of the network. The
 * resulting Cursor goes unchanged to a NotificationsLoader once the read finishes.
 */
package com.synera.android.async;

import android.database.Cursor;
import android.os.Bundle;

import com.synera.android.database.NotificationsManager;

import java.util.List;

public class GetNotificationsTableAsync extends CoreAsync<Void, Void, Cursor> {
    private final String TAG = GetNotificationsTableAsync.class.getSimpleName();
    private NotificationsLoader mNotificationsLoader;

    public GetNotificationsTableAsync(NotificationsLoader loader){
        super();
        mNotificationsLoader = loader;
    }

    @Override
    protected Cursor doInBackground(Void... voids) {
        // A fresh NotificationsManager is made on every run, and its cursor is returned directly.
        NotificationsManager notificationsManager = new NotificationsManager();
        return notificationsManager.getCursor();
    }

    @Override
    protected void onPostExecute(Cursor cursor) {
        super.onPostExecute(cursor);
        // The cursor is passed on without being closed, so the receiver is left to close it. The
        // loader must be non-null because nothing checks it.
        mNotificationsLoader.onNotificationTableReadComplete(cursor);
    }

    /**
     * Of these six methods, this task calls only onNotificationTableReadComplete.
     */
    public interface NotificationsLoader{
        void onPreNotificationTableRead();
        void readNotificationTable();
        void onNotificationTableReadComplete(Cursor cursor);
        void couldNotReadNotificationTable();
        void onNotificationTableReadSuccess(List<Bundle> listOfNotifications);
        void onNotificationTablePostRead();
    }

}
