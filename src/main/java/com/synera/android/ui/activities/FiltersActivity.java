package com.synera.android.ui.activities;

/**
 * The filter screen of the listings (product listing, home listing, recents, wishlist). It is the
 * same flow as FiltersColumnActivity: extras "filters", "KEY_HEX_VALUE", "STR_CURRENCY_SYMBOL",
 * "CURRENCY_SYMBOL" and optionally FILTER_URL; the result carries "filterQueryParams" and "filters".
 * Callers that give no FILTER_URL get their filters edited locally, without the reload from the
 * server that needs that URL.
 */
public class FiltersActivity extends FiltersColumnActivity {

    @Override
    public void loadFilters() {
        if (getIntent().getStringExtra(FILTER_URL) != null) {
            super.loadFilters();
        } else {
            mShouldLoad = false;
        }
    }
}
