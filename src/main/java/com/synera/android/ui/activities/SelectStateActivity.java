package com.synera.android.ui.activities;

import android.content.Intent;
import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;
import com.synera.android.managers.EventManager;

import org.json.JSONObject;

/**
 * Searchable state picker for the country given by the extras "countryId" (from the country
 * picker; 0 when unknown) and "countryCode" (ISO code from the device location, may be absent).
 * The list comes from GET states?country_id=&country_code= ({"states":[{"name"}]}) and is kept in
 * preferences per country. The chosen entry is returned as its JSON under "state_details" (read
 * back as models.address.State). Without states the screen closes with RESULT_CANCELED and a
 * "message" extra for the caller to show.
 */
public class SelectStateActivity extends SelectCountryActivity {

    private final String TAG = SelectStateActivity.class.getSimpleName();

    @Override
    protected String getSearchHint() {
        return "Search state";
    }

    @Override
    protected String getScreenName() {
        return EventManager.SCREEN_STATE_LIST;
    }

    @Override
    protected String getListUrl() {
        String url = "https://api.store.example/api/v1/states?country_id=" + getIntent().getIntExtra("countryId", 0);
        String countryCode = getIntent().getStringExtra("countryCode");
        return TextUtils.isEmpty(countryCode) ? url : url + "&country_code=" + countryCode;
    }

    @Override
    protected String getListKey() {
        return "states";
    }

    @Override
    protected String getResultKey() {
        return "state_details";
    }

    private String getCountryKey() {
        return getIntent().getIntExtra("countryId", 0) + ":" + getIntent().getStringExtra("countryCode");
    }

    /**
     * The STATES preference holds one response body per country: {"<countryId>:<countryCode>": body}.
     */
    private JSONObject getCache() {
        try {
            String cache = mSharedPreferencesManager.getStates();
            return new JSONObject(cache.isEmpty() ? "{}" : cache);
        } catch (Exception e) {
            Crashlytics.logException(new Throwable(TAG + " states cache issue\n" + e.toString()));
            return new JSONObject();
        }
    }

    @Override
    protected String getCachedList() {
        return getCache().optString(getCountryKey());
    }

    @Override
    protected void cacheList(String body) {
        try {
            mSharedPreferencesManager.setStates(getCache().put(getCountryKey(), body).toString());
        } catch (Exception e) {
            Crashlytics.logException(new Throwable(TAG + " states cache issue\n" + e.toString()));
        }
    }

    @Override
    protected void onNoEntries() {
        setResult(RESULT_CANCELED, new Intent().putExtra("message", "No states found for this country"));
        finish();
    }
}
