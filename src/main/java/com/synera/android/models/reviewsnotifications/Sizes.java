/*
 * Image URLs of a reviewed product at two sizes, read from large and small_m; the field smallM
 * differs from its key.
 */
package com.synera.android.models.reviewsnotifications;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Sizes {

    @SerializedName("large")
    @Expose
    private String large;
    @SerializedName("small_m")
    @Expose
    private String smallM;

    public String getLarge() {
        return large;
    }

    public String getSmallM() {
        return smallM;
    }
}
