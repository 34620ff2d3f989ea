package com.synera.android.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.andexert.library.RippleView;
import com.crashlytics.android.Crashlytics;
import com.synera.android.R;
import com.synera.android.Utils.SharedPreferencesManager;
import com.synera.android.Utils.Utils;
import com.synera.android.async.CustomRequestAsync;
import com.synera.android.managers.EventManager;
import com.synera.android.network.Headers;
import com.synera.android.network.Request;
import com.synera.android.network.Response;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Searchable country picker. The list comes from GET countries ({"countries":[{"id", "name",
 * "dial_code", "has_states"}]}) and is kept in preferences, so it is loaded once. The chosen entry
 * is returned as its JSON under "countryDetails" (read back as models.address.Country).
 * SelectStateActivity reuses this screen with its own source and result key.
 */
public class SelectCountryActivity extends AnimationActivity implements CustomRequestAsync.CustomReqestListener,
        AdapterView.OnItemClickListener, RippleView.OnRippleCompleteListener {

    private final String TAG = SelectCountryActivity.class.getSimpleName();
    protected SharedPreferencesManager mSharedPreferencesManager;
    private JSONArray mItems;
    private ArrayAdapter<String> mAdapter;
    private EditText mSearchEditText;
    private ListView mListView;
    private LinearLayout mProgressWheelLL;
    private LinearLayout mNoInternetLL;
    private CustomRequestAsync mCustomRequestAsync;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_country);
        mSharedPreferencesManager = new SharedPreferencesManager(this);
        mSearchEditText = (EditText) findViewById(R.id.searchEditText);
        mListView = (ListView) findViewById(R.id.listView);
        mProgressWheelLL = (LinearLayout) findViewById(R.id.progressWheelLL);
        mNoInternetLL = (LinearLayout) findViewById(R.id.noInternetLL);
        ((RippleView) findViewById(R.id.retry_button_ripple_container)).setOnRippleCompleteListener(this);
        mSearchEditText.setHint(getSearchHint());
        mSearchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (mAdapter != null)
                    mAdapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        mListView.setOnItemClickListener(this);
        EventManager.tagAppFlow(getScreenName());
        String cached = getCachedList();
        if (cached.isEmpty()) {
            loadRequest();
        } else {
            showList(cached);
        }
    }

    protected String getSearchHint() {
        return "Search country";
    }

    protected String getScreenName() {
        return EventManager.SCREEN_COUNTRY_LIST;
    }

    protected String getListUrl() {
        return "https://api.store.example/api/v1/countries";
    }

    /**
     * Key of the list in the response body.
     */
    protected String getListKey() {
        return "countries";
    }

    /**
     * Intent extra that carries the chosen entry's JSON back.
     */
    protected String getResultKey() {
        return "countryDetails";
    }

    protected String getCachedList() {
        return mSharedPreferencesManager.getCountries();
    }

    protected void cacheList(String body) {
        mSharedPreferencesManager.setCountries(body);
    }

    /**
     * Called when the list is empty or cannot be read; the country list always has entries.
     */
    protected void onNoEntries() {
        Utils.showSnackbar(getString(R.string.problem_loading_data), this);
    }

    @Override
    public void loadRequest() {
        mNoInternetLL.setVisibility(View.GONE);
        mProgressWheelLL.setVisibility(View.VISIBLE);
        Request request = new Request.RequestBuilder(getListUrl(), Request.RequestTypeEnum.GET)
                .setHeaders(Headers.getRequestHeaders())
                .build();
        mCustomRequestAsync = new CustomRequestAsync(this);
        mCustomRequestAsync.executeTask(request);
    }

    @Override
    public void onResponseSuccess(Response response) {
        mProgressWheelLL.setVisibility(View.GONE);
        if (showList(response.getBody())) {
            cacheList(response.getBody());
        }
    }

    @Override
    public void onResponseFailure(Response response) {
        mProgressWheelLL.setVisibility(View.GONE);
        if (response.getResponseCode() == 0) {
            mNoInternetLL.setVisibility(View.VISIBLE);
        } else {
            onNoEntries();
        }
    }

    /**
     * Fills the list from a response body; false when it has no entries.
     */
    private boolean showList(String body) {
        ArrayList<String> names = new ArrayList<>();
        try {
            mItems = new JSONObject(body).getJSONArray(getListKey());
            for (int i = 0; i < mItems.length(); i++) {
                names.add(mItems.getJSONObject(i).getString("name"));
            }
        } catch (Exception e) {
            Crashlytics.logException(new Throwable(TAG + " list issue\n" + e.toString()));
        }
        if (names.isEmpty()) {
            onNoEntries();
            return false;
        }
        mAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names);
        mListView.setAdapter(mAdapter);
        return true;
    }

    /**
     * The adapter may be filtered, so the entry is found again by its name.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String name = mAdapter.getItem(position);
        for (int i = 0; i < mItems.length(); i++) {
            JSONObject item = mItems.optJSONObject(i);
            if (item != null && name.equals(item.optString("name"))) {
                setResult(RESULT_OK, new Intent().putExtra(getResultKey(), item.toString()));
                finish();
                return;
            }
        }
    }

    @Override
    public void onComplete(RippleView rippleView) {
        if (rippleView.getId() == R.id.retry_button_ripple_container) {
            loadRequest();
        }
    }

    @Override
    protected void onDestroy() {
        if (mCustomRequestAsync != null) {
            mCustomRequestAsync.cancel(true);
        }
        super.onDestroy();
    }
}
