package com.synera.android.interfaces;

import com.synera.android.models.searchResults.Filters;
import com.synera.android.models.searchResults.Sorts;

/**
 * Receives taps on the sort and filter buttons together with the options of the current listing.
 */
public interface SortAndFilterButtonListener {

    void onSortButtonClicked(Sorts sorts);

    void onFilterButtonClicked(Filters filters);
}
