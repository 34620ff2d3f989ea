/*
 * Gson model of an id filter: its name and query key, a list of List_ choices, and selected and
 * filterApplied flags that can be changed after parsing. Each choice carries its own selected flag
 * as well.
 */
package com.synera.android.models.searchResults;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A filter by ids, for example colours or fabrics, with its choices.
 */
public class IdFilter {

    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("key")
    @Expose
    private String key;
    /**
     * List_ is this package's id-choice class; since java.util.List is imported by name, that
     * import shadows this package's List class, so List here means java.util.List.
     */
    @SerializedName("list")
    @Expose
    private List<List_> list;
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

    public List<List_> getList() {
        return list;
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
