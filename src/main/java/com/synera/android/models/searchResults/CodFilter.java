/*
 * Gson model of the cash-on-delivery filter with a display name, a query key, a value and two
 * flags. Unlike the id and range filters it has no list of choices, and its value, selected and
 * filterApplied can all be rewritten after parsing.
 */
package com.synera.android.models.searchResults;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Cash-on-delivery filter: the pincode typed by the user is its value.
 */
public class CodFilter {

    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("key")
    @Expose
    private String key;
    @SerializedName("value")
    @Expose
    private String value;
    /**
     * selected and filterApplied are separate flags, each a boxed Boolean that stays null until
     * the JSON or a setter sets it.
     */
    @SerializedName("selected")
    @Expose
    private Boolean selected;
    @SerializedName("filter_applied")
    @Expose
    private Boolean filterApplied;

    public String getName() {
        return name;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public Boolean getSelected() {
        return selected;
    }

    public void setSelected(Boolean selected) {
        this.selected = selected;
    }

    public Boolean getFilterApplied() {
        return filterApplied;
    }

    public void setFilterApplied(Boolean filterApplied) {
        this.filterApplied = filterApplied;
    }
}
