package com.synera.android.models.searchResults;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A filter by ranges, for example prices: keys names the query parameters of both bounds. Its
 * choices are this package's List class, so java.util.List is written out in full here.
 */
public class RangeFilter {

    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("keys")
    @Expose
    private Keys keys;
    @SerializedName("list")
    @Expose
    private java.util.List<List> list;
    @SerializedName("selected")
    @Expose
    private Boolean selected;

    public String getName() {
        return name;
    }

    public Keys getKeys() {
        return keys;
    }

    public java.util.List<List> getList() {
        return list;
    }

    public Boolean getSelected() {
        return selected;
    }

    public void setSelected(Boolean selected) {
        this.selected = selected;
    }
}
