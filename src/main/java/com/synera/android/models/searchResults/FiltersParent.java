/*
 * Wraps the Filters object under the JSON key filters, so Gson can parse a body whose only
 * top-level field is that object.
 */
package com.synera.android.models.searchResults;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of the filters call.
 */
public class FiltersParent {

    @SerializedName("filters")
    @Expose
    private Filters filters;

    public Filters getFilters() {
        return filters;
    }
}
