package com.synera.android.ui.activities;

import android.content.Intent;

import com.crashlytics.android.Crashlytics;
import com.synera.android.managers.EventManager;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Searchable state picker for the country given by the extra "countryId" (from the country
 * picker; 0 when unknown) or else "countryCode" (ISO code from the device location, may be
 * absent), out of the country list that ships with the app. The chosen state is returned as
 * {"name"} under "state_details" (read back as models.address.State). Without states the screen
 * closes with RESULT_CANCELED and a "message" extra for the caller to show.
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
    protected JSONArray getItems(JSONArray countries) {
        int countryId = getIntent().getIntExtra("countryId", 0);
        String countryCode = getIntent().getStringExtra("countryCode");
        JSONArray states = new JSONArray();
        try {
            for (int i = 0; i < countries.length(); i++) {
                JSONObject country = countries.getJSONObject(i);
                if (countryId > 0 ? country.getInt("id") == countryId : country.getString("code").equalsIgnoreCase(countryCode)) {
                    JSONArray names = country.getJSONArray("states");
                    for (int j = 0; j < names.length(); j++) {
                        states.put(new JSONObject().put("name", names.getString(j)));
                    }
                }
            }
        } catch (Exception e) {
            Crashlytics.logException(new Throwable(TAG + " state list issue\n" + e.toString()));
        }
        return states;
    }

    @Override
    protected String getResultKey() {
        return "state_details";
    }

    @Override
    protected void onNoEntries() {
        setResult(RESULT_CANCELED, new Intent().putExtra("message", "No states found for this country"));
        finish();
    }
}
