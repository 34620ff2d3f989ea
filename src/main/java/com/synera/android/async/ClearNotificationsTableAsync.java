/*
 * Empties the notifications table on a background thread with a fresh NotificationsManager, then
 * tells the NotificationsDeleteLoader on the main thread that clearing is done.
 */
package com.synera.android.async;

import com.synera.android.database.NotificationsManager;

public class ClearNotificationsTableAsync extends CoreAsync<Void, Void, Void> {

    private NotificationsDeleteLoader mNotificationsDeleteLoader;

    public ClearNotificationsTableAsync(NotificationsDeleteLoader notificationsDeleteLoader) {
        this.mNotificationsDeleteLoader = notificationsDeleteLoader;
    }

    @Override
    protected Void doInBackground(Void... params) {
        NotificationsManager manager = new NotificationsManager();
        manager.clearTable();
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // Called unconditionally because doInBackground has no result to check; it runs only after
        // clearTable has returned.
        mNotificationsDeleteLoader.onNotificationTableClearComplete();
    }

    public interface NotificationsDeleteLoader {

        void clearNotificationTable();

        void onPreNotificationTableClear();

        void onNotificationTableClearComplete();

    }

}
