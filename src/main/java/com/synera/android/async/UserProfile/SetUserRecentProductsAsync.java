/*
 * Stores one recent-product string as a new database row in the background, with no callback and
 * no result.
 */
package com.synera.android.async.UserProfile;

import com.synera.android.async.CoreAsync;
import com.synera.android.database.UserRecentProductsManagers;

public class SetUserRecentProductsAsync extends CoreAsync<String, Void, Void> {
    /**
     * Created when the field is initialised, so each task gets its own manager.
     */
    private UserRecentProductsManagers mManager = new UserRecentProductsManagers();

    @Override
    protected Void doInBackground(String... params) {

        // Only params[0] is inserted, and any further strings are ignored.
        String response = params[0];
        mManager.insertRow(response);
        return null;
    }
}
