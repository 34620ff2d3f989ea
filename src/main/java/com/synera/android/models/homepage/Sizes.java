package com.synera.android.models.homepage;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Image URLs by size. A story's "sizes" gives "large"; a board item's "photo.sizes" gives
 * "main". Keys a given object lacks stay null.
 */
public class Sizes {

    @SerializedName("large")
    @Expose
    private String large;
    @SerializedName("main")
    @Expose
    private String main;

    public String getLarge() {
        return large;
    }

    public String getMain() {
        return main;
    }

}
