/*
 * Holds the UTM source, medium and campaign of the latest campaign link, filled from a Bundle or
 * from a URL's query string. Each store also logs a Firebase campaign-details event. getJson
 * returns the present values as a JSONObject, or null when none are set.
 */
package com.synera.android.managers;

import android.net.Uri;
import android.os.Bundle;

import com.crashlytics.android.Crashlytics;
import com.synera.android.Utils.StringUtils;
import com.synera.android.sharedresources.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class UTMManager {

    private String UTM_SOURCE = "utm_source";
    private String UTM_MEDIUM = "utm_medium";
    private String UTM_CAMPAIGN = "utm_campaign";

    /**
     * Static, so the values are shared by all instances and last until clearUTMData or the next
     * store.
     */
    private static String utmSource, utmMedium, utmCampaign;
    private static UTMManager sUtmManager;

    private static String TAG = "UTMManager";

    public static UTMManager getInstance() {
        if (sUtmManager == null) //if there is no instance available... create new one
            sUtmManager = new UTMManager();

        return sUtmManager;
    }

    /**
     * A blank value reads back as null, which lets getJson leave the key out.
     */
    private String getUtmSource() {
        return (StringUtils.isBlank(utmSource)) ? null : utmSource;
    }

    private void setUtmSource(String utmSource) {
        UTMManager.utmSource = utmSource;
    }

    private String getUtmMedium() {
        return (StringUtils.isBlank(utmMedium)) ? null : utmMedium;
    }

    private void setUtmMedium(String utmMedium) {
        UTMManager.utmMedium = utmMedium;
    }

    private String getUtmCampaign() {
        return (StringUtils.isBlank(utmCampaign)) ? null : utmCampaign;
    }

    private void setUtmCampaign(String utmCampaign) {
        UTMManager.utmCampaign = utmCampaign;
    }


    public void clearUTMData() {
        setUtmSource(null);
        setUtmMedium(null);
        setUtmCampaign(null);
    }

    private void setUTMData(String utmSource, String utmMedium, String utmCampaign) {
        setUtmSource(utmSource);
        setUtmMedium(utmMedium);
        setUtmCampaign(utmCampaign);

        // The raw arguments are sent, so a blank value still reaches Firebase even though the
        // getters report it as null.
        FirebaseAnalyticsManager.tagFirebaseCampaignDetails(utmSource, utmMedium, utmCampaign);
        Logger.v("UTM TRACKING", "SetUTMData: " + getJson());
    }

    /**
     * A null Bundle throws IllegalArgumentException. Missing keys come back null and clear the
     * matching field, because all three fields are overwritten.
     */
    public void setUTMDataFromBundle (Bundle bundle) {
        if(bundle == null) {
            throw new IllegalArgumentException("Bundle cannot be null");
        }

        String source = bundle.getString(UTM_SOURCE);
        String medium = bundle.getString(UTM_MEDIUM);
        String campaign = bundle.getString(UTM_CAMPAIGN);
        setUTMData(source, medium, campaign);
    }

    /**
     * A blank URL leaves the stored values untouched. Otherwise an absent parameter becomes null
     * and replaces the earlier value.
     */
    public void setUTMDataFromUrl (String url) {
        if(StringUtils.isBlank(url))
            return;

        Uri uri = Uri.parse(url);

        String source = uri.getQueryParameter(UTM_SOURCE);
        String medium = uri.getQueryParameter(UTM_MEDIUM);
        String campaign = uri.getQueryParameter(UTM_CAMPAIGN);
        setUTMData(source, medium, campaign);
    }

    public JSONObject getJson() {
        JSONObject json = null;
        try {
            json = new JSONObject();
            // JSONObject.put with a null value removes the key, so only non-blank fields appear; a
            // query of only utm_source=mail yields {"utm_source":"mail"}.
            json.put(UTM_SOURCE, getUtmSource());
            json.put(UTM_MEDIUM, getUtmMedium());
            json.put(UTM_CAMPAIGN, getUtmCampaign());
        } catch (JSONException e) {
            json = null;
            e.printStackTrace();
            Crashlytics.logException(new Throwable(TAG + "\n" + e.toString()));
        } finally {
            // An object with no keys, meaning all three fields are blank, is returned as null.
            if (json != null && json.length() == 0)
                json = null;
        }
        Logger.v("UTM TRACKING", "Json: " + json);
        return json;
    }
}
