/*
 * Supplies the device id and fixed app values for request headers, and builds request URLs against
 * either the staging base or the production base.
 */
package com.synera.android.network;

import android.content.Context;
import android.provider.Settings;

import com.synera.android.Synera;
import com.synera.android.Utils.SharedPreferencesManager;

public class NetworkUtil {

    private static SharedPreferencesManager mSharedPreferencesManager;

    public static String getDeviceId(Context c) {
        if(c != null)
            return Settings.Secure.getString(c.getContentResolver(), Settings.Secure.ANDROID_ID);
        else
            return "";
    }

    public static String getRequestUrl(String path) {
        mSharedPreferencesManager = new SharedPreferencesManager(Synera.getAppContext());

        // Reads the staging-test preference on every call, so changing it affects the next URL
        // built. With the flag off, path "orders" yields the production base followed by "orders".
        if(mSharedPreferencesManager.getStagingApkTest())
            return ApiUrls.BASE_URL_STAGING + path;
        else
            return "https://api.storefront.example/api/v1/" + path;
    }

    public static String getAppVersion() {
        return "1.7.4";
    }

    public static String getSource() {
        return "Android";
    }

}
