/*
 * Image URLs of a listed product at three sizes; the keys large, small and small_m map to large,
 * small and smallM, each null if missing.
 */
package com.synera.android.models.searchResults;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * URLs of a listed product's image in its sizes.
 */
public class Sizes {

    @SerializedName("large")
    @Expose
    private String large;
    @SerializedName("small")
    @Expose
    private String small;
    @SerializedName("small_m")
    @Expose
    private String smallM;

    public String getLarge() {
        return large;
    }

    public String getSmall() {
        return small;
    }

    public String getSmallM() {
        return smallM;
    }
}
