package com.synera.android.async;

import android.database.Cursor;

import com.synera.android.database.NotificationsManager;

/**
 * Get all notifications which would be shown to see what notifications have been seen and which not
 */
public class GetUnseenNotificationsAsync extends CoreAsync<Void, Void, Cursor> {

    UnseenNotificationLoader mUnseenNotificationLoader;

    public GetUnseenNotificationsAsync(UnseenNotificationLoader unseenNotificationLoader) {
        mUnseenNotificationLoader = unseenNotificationLoader;
    }


    @Override
    protected Cursor doInBackground(Void... Void) {

        NotificationsManager manager = new NotificationsManager();

        // The cursor is never closed by this class; the listener receives it open, as returned by
        // the query.
        return manager.getUnseenCursor();

    }

    /**
     * Runs on the main thread. Only the success callback is ever called here; this class never
     * calls unseenNotificationReadFailure.
     */
    @Override
    protected void onPostExecute(Cursor cursor) {
        super.onPostExecute(cursor);

        //Send to the interface
        if (null != mUnseenNotificationLoader) mUnseenNotificationLoader.unseenNotificationReadSuccess(cursor);

    }

    /**
     * Listener to notify when unseen notifications are read from database
     */
    public interface UnseenNotificationLoader {
        void unseenNotificationReadSuccess(Cursor cursor);

        void unseenNotificationReadFailure();

        void readUnseenNotification();
    }
}
