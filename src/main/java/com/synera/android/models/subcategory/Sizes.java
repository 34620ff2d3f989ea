/*
 * Holds the main size entry of a block photo, read as a string from the JSON key main.
 */
package com.synera.android.models.subcategory;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Sizes {

    @SerializedName("main")
    @Expose
    private String main;

    public String getMain() {
        return main;
    }
}
