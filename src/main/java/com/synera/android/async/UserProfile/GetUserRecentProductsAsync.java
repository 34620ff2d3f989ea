/*
 * Reads two local database cursors in the background, recent products and recent blocks, and hands
 * both to a UserRecentDataLoader. The list order is fixed, so consumers can tell the cursors apart
 * by index.
 */
package com.synera.android.async.UserProfile;

import android.database.Cursor;

import com.synera.android.async.CoreAsync;
import com.synera.android.database.RecentBlocksManager;
import com.synera.android.database.UserRecentProductsManagers;

import java.util.ArrayList;

public class GetUserRecentProductsAsync extends CoreAsync<Void, Void, ArrayList<Cursor>> {
    private UserRecentDataLoader mLoader;

    /**
     * Both managers are created in the constructor, one pair per task.
     */
    private UserRecentProductsManagers mUserRecentProductsManager;
    private RecentBlocksManager mRecentBlocksManager;

    public GetUserRecentProductsAsync(UserRecentDataLoader loader) {
        this.mLoader = loader;
        mUserRecentProductsManager = new UserRecentProductsManagers();
        mRecentBlocksManager = new RecentBlocksManager();
    }

    @Override
    protected ArrayList<Cursor> doInBackground(Void... params) {
        // Index 0 always holds the recent-products cursor and index 1 the recent-blocks cursor.
        // Changing the add order breaks any consumer that reads by position.
        ArrayList<Cursor> cursors = new ArrayList<>();
        cursors.add(mUserRecentProductsManager.getCursor());
        cursors.add(mRecentBlocksManager.getCursor());
        return cursors;
    }

    @Override
    protected void onPostExecute(ArrayList<Cursor> cursors) {
        super.onPostExecute(cursors);
        // The task does not close the cursors, so the loader receives them open and takes
        // ownership.
        if (mLoader != null) {
            mLoader.onUserRecentDataLoaded(cursors);
        }
    }


    public interface UserRecentDataLoader {
        void loadUserRecentData();

        void onUserRecentDataLoaded(ArrayList<Cursor> cursors);
    }
}
