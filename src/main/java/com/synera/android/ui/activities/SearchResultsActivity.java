/*
 * Turns the inherited product listing screen into a search screen by replacing the toolbar title
 * and search icon with an expanded SearchView. Each non-blank submitted query is trimmed, passed
 * to showListing under the key term, and tagged as a Search event together with the Source extra
 * of the launching intent, or an empty string when it is absent.
 */
package com.synera.android.ui.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.widget.SearchView;

import com.synera.android.Utils.Utils;
import com.synera.android.managers.EventManager;

import java.util.HashMap;

/**
 * Search box in the toolbar; each submitted query is shown through the product listing as
 * "term=&lt;query&gt;", with its sort and filters.
 */
public class SearchResultsActivity extends ProductListingActivity implements SearchView.OnQueryTextListener {

    private SearchView mSearchView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("");
        // The inherited search icon is hidden because the search box itself now sits in the
        // toolbar.
        mSearchImageView.setVisibility(View.GONE);
        // The SearchView is built from the action bar's themed context so its text and icons
        // follow the toolbar theme.
        mSearchView = new SearchView(getSupportActionBar().getThemedContext());
        mSearchView.setIconifiedByDefault(false);
        mSearchView.setQueryHint("Search products");
        mSearchView.setOnQueryTextListener(this);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(mSearchView);
        mSearchView.requestFocus();
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // A blank or whitespace-only query is dropped. Returning true stops the SearchView's
        // default handling without loading anything.
        if (TextUtils.isEmpty(query.trim())) {
            return true;
        }
        mSearchView.clearFocus();
        Utils.hideSoftKeyboard(this, mSearchView);
        showListing("term", query.trim());
        HashMap<String, String> properties = new HashMap<>();
        properties.put("Search Term", query.trim());
        properties.put("Source", getIntent().getStringExtra("Source") == null ? "" : getIntent().getStringExtra("Source"));
        EventManager.tagEvent("Search", properties);
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Returning false leaves typing to the SearchView's default behaviour, so results load
        // only on submit.
        return false;
    }
}
