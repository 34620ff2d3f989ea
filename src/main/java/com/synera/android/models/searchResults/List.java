package com.synera.android.models.searchResults;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One choice of a range filter; the class name comes from the JSON key "list".
 */
public class List {

    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("values")
    @Expose
    private Values values;
    @SerializedName("selected")
    @Expose
    private Boolean selected;

    public String getName() {
        return name;
    }

    public Values getValues() {
        return values;
    }

    public Boolean getSelected() {
        return selected;
    }

    public void setSelected(Boolean selected) {
        this.selected = selected;
    }
}
