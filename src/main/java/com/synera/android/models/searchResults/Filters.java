/*
 * Gson model for the search filters read from one JSON object: the lists under range_filters and
 * id_filters, and a single cod_filter object. Both lists start empty, so a payload that omits them
 * still gives non-null lists. codFilter stays null when cod_filter is absent.
 */
package com.synera.android.models.searchResults;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Filters {

    @SerializedName("range_filters")
    @Expose
    private List<RangeFilter> rangeFilters = new ArrayList<RangeFilter>();
    @SerializedName("id_filters")
    @Expose
    private List<IdFilter> idFilters = new ArrayList<IdFilter>();

    public CodFilter getCodFilter() {
        return codFilter;
    }

    public void setCodFilter(CodFilter codFilter) {
        this.codFilter = codFilter;
    }

    @SerializedName("cod_filter")
    @Expose
    private CodFilter codFilter;

    /**
     *
     * @return
     * The rangeFilters
     */
    public List<RangeFilter> getRangeFilters() {
        return rangeFilters;
    }

    /**
     *
     * @param rangeFilters
     * The range_filters
     */
    public void setRangeFilters(List<RangeFilter> rangeFilters) {
        // The setter stores the given list as it is, so passing null undoes the empty default that
        // the field initializer sets up.
        this.rangeFilters = rangeFilters;
    }

    /**
     *
     * @return
     * The idFilters
     */
    public List<IdFilter> getIdFilters() {
        return idFilters;
    }

    /**
     *
     * @param idFilters
     * The id_filters
     */
    public void setIdFilters(List<IdFilter> idFilters) {
        this.idFilters = idFilters;
    }

}
