package com.synera.android.models.autosuggest;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One part of a suggested place's description.
 */
public class Term {

    @SerializedName("value")
    @Expose
    private String value;

    public String getValue() {
        return value;
    }

}
