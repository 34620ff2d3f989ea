/*
 * Records the installed apps into the profile on AsyncTask's worker thread, then marks app info as
 * updated in shared preferences on the main thread. The result string is always null and is
 * ignored.
 */
package com.synera.android.async.UserProfile;

import android.content.Context;
import android.os.AsyncTask;

import com.synera.android.Utils.SharedPreferencesManager;
import com.synera.android.Utils.Utils;
import com.synera.android.sharedresources.Logger;

public class GetInstalledAppsAsync extends AsyncTask<String, Void, String> {

    private Context mContext;

    public GetInstalledAppsAsync(Context context) {
        mContext = context;
    }

    @Override
    protected String doInBackground(String... params) {
        // This runs off the main thread. The work happens inside the call itself, so nothing is
        // returned.
        Utils.setInstalledAppsToProfile(mContext);
        return null;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        Logger.d("GetInstalledAppsAsync", "Apps updated");
        // The flag is set only after doInBackground has returned.
        SharedPreferencesManager manager = new SharedPreferencesManager(mContext);
        manager.appInfoUpdate(true);
    }
}
