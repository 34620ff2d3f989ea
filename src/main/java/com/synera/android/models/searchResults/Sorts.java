package com.synera.android.models.searchResults;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Sort options of a listing; passed as JSON to the sort dialog.
 */
public class Sorts {

    @SerializedName("key")
    @Expose
    private String key;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("list")
    @Expose
    private com.google.gson.JsonArray list;

    public String getKey() {
        return key;
    }
}
