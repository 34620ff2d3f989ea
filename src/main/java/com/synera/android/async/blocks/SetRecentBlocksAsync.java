/*
 * Stores one block string through RecentBlocksManager on a background thread and hands nothing
 * back to the caller.
 */
package com.synera.android.async.blocks;

import com.synera.android.async.CoreAsync;
import com.synera.android.database.RecentBlocksManager;

public class SetRecentBlocksAsync extends CoreAsync<String,Void,Void> {

    private RecentBlocksManager mManager = new RecentBlocksManager();

    @Override
    protected Void doInBackground(String... params) {
        // Only the first argument is stored and any further arguments are ignored.
        String block = params[0];
        mManager.insertRow(block);
        return null;
    }
}
