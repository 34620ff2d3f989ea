/*
 * Reads the bundled country list once in onCreate, passes it through getItems, and shows each
 * entry's name in a ListView that narrows as the user types. A tap maps the shown name back to its
 * JSON entry, returns that entry with RESULT_OK and closes the screen. getSearchHint,
 * getScreenName, getItems, getResultKey and onNoEntries are the hooks a subclass overrides to pick
 * from another list. onNoEntries runs when the resulting list is empty, and that includes an asset
 * that could not be read.
 */
package com.synera.android.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.crashlytics.android.Crashlytics;
import com.synera.android.R;
import com.synera.android.Utils.Utils;
import com.synera.android.managers.EventManager;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Searchable country picker over the list that ships with the app, assets/countries.json
 * ({"countries":[{"id", "code", "name", "dial_code", "has_states", "states":[names]}]}). The chosen
 * entry is returned as its JSON under "countryDetails" (read back as models.address.Country).
 * SelectStateActivity lists one country's states the same way.
 */
public class SelectCountryActivity extends AnimationActivity implements AdapterView.OnItemClickListener {

    private final String TAG = SelectCountryActivity.class.getSimpleName();
    /**
     * Holds the full, unfiltered entries, while the adapter holds only their names, in the same
     * order.
     */
    private JSONArray mItems;
    private ArrayAdapter<String> mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_country);
        EditText searchEditText = (EditText) findViewById(R.id.searchEditText);
        ListView listView = (ListView) findViewById(R.id.listView);
        searchEditText.setHint(getSearchHint());
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // ArrayAdapter's built-in filter keeps names that start with the typed text, or
                // that have a word starting with it, ignoring case. mAdapter is assigned further
                // down in onCreate, before any typing can happen.
                mAdapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        listView.setOnItemClickListener(this);
        EventManager.tagAppFlow(getScreenName());
        // getItems runs here, after the intent is available, so an override can read its extras.
        mItems = getItems(readCountries());
        ArrayList<String> names = new ArrayList<>();
        for (int i = 0; i < mItems.length(); i++) {
            // An entry without a name shows as an empty string.
            names.add(mItems.optJSONObject(i).optString("name"));
        }
        mAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names);
        listView.setAdapter(mAdapter);
        if (names.isEmpty()) {
            onNoEntries();
        }
    }

    private JSONArray readCountries() {
        try (InputStream in = getAssets().open("countries.json")) {
            // The \A delimiter makes Scanner return the whole stream as one token, so the file is
            // parsed in one piece. On any failure an empty list is returned and the screen falls
            // through to onNoEntries.
            return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).getJSONArray("countries");
        } catch (Exception e) {
            Crashlytics.logException(new Throwable(TAG + " country list issue\n" + e.toString()));
            return new JSONArray();
        }
    }

    protected String getSearchHint() {
        return "Search country";
    }

    protected String getScreenName() {
        return EventManager.SCREEN_COUNTRY_LIST;
    }

    /**
     * The entries to pick from, each with a "name".
     */
    protected JSONArray getItems(JSONArray countries) {
        return countries;
    }

    /**
     * Intent extra that carries the chosen entry's JSON back.
     */
    protected String getResultKey() {
        return "countryDetails";
    }

    protected void onNoEntries() {
        Utils.showSnackbar(getString(R.string.problem_loading_data), this);
    }

    /**
     * The adapter may be filtered, so the entry is found again by its name.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // When two entries share a name, the first one in mItems is returned.
        String name = mAdapter.getItem(position);
        for (int i = 0; i < mItems.length(); i++) {
            JSONObject item = mItems.optJSONObject(i);
            if (name.equals(item.optString("name"))) {
                setResult(RESULT_OK, new Intent().putExtra(getResultKey(), item.toString()));
                finish();
                return;
            }
        }
    }
}
