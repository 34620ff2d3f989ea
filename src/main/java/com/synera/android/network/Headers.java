/*
 * Assembles the HTTP header map sent with API requests. Device id, app token string, source,
 * version and sub-app are always set. When the stored login flag is true, four session headers are
 * also copied from the saved login response JSON.
 */
package com.synera.android.network;

import android.content.Context;

import com.crashlytics.android.Crashlytics;
import com.synera.android.Synera;
import com.synera.android.R;
import com.synera.android.Utils.SharedPreferencesManager;
import com.synera.android.managers.EventManager;

import java.util.HashMap;

import org.json.JSONObject;

public class Headers {

    private static final String TAG = Headers.class.getSimpleName();
    public static final String DEVICE_ID = "Device-ID";
    public static final String TOKEN = "Token";
    public static final String APPSOURCE = "app_source";
    public static final String APPVERSION = "app_version";
    public static final String SUBAPP = "Sub-App";
    public static final String ACCESS_TOKEN = "access-token";
    public static final String CLIENT = "client";
    public static final String TOKEN_TYPE = "token-type";
    public static final String UID = "uid";
    public static final String REFERRAL = "referral";
    public static final String PROVIDER = "Provider";

    public static HashMap<String,String> getRequestHeaders(){
        Context context = Synera.getAppContext();
        SharedPreferencesManager sharedPreferencesManager = SharedPreferencesManager.getInstance();
        HashMap<String, String> headers = new HashMap<>();
        // Gets an empty string when no app context is available, because getDeviceId falls back to
        // that value.
        headers.put(DEVICE_ID, NetworkUtil.getDeviceId(context));
        headers.put(TOKEN, context.getString(R.string.token));
        headers.put(APPSOURCE, NetworkUtil.getSource());
        headers.put(APPVERSION, NetworkUtil.getAppVersion());
        headers.put(SUBAPP, EventManager.SUB_APP);

        // The saved response must hold an mHeaders object whose access-token, client, token-type
        // and uid entries are arrays; only the first element of each is used.
        if (sharedPreferencesManager.getLoggedIn()) {
            try {
                JSONObject headersJson = new JSONObject(sharedPreferencesManager.getLoginResponse()).getJSONObject("mHeaders");
                headers.put(ACCESS_TOKEN, headersJson.getJSONArray(ACCESS_TOKEN).get(0).toString());
                headers.put(CLIENT, headersJson.getJSONArray(CLIENT).get(0).toString());
                headers.put(TOKEN_TYPE, headersJson.getJSONArray(TOKEN_TYPE).get(0).toString());
                headers.put(UID, headersJson.getJSONArray(UID).get(0).toString());
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(new Throwable(TAG + " \n" + e.toString()));
            }
        }

        return headers;
    }

}
