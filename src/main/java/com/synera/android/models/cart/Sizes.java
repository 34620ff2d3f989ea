package com.synera.android.models.cart;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Image URLs of a design by size (cart lines, survey line items).
 */
public class Sizes {

    @SerializedName("small")
    @Expose
    private String small;
    @SerializedName("small_m")
    @Expose
    private String smallM;
    @SerializedName("large")
    @Expose
    private String large;

    public String getSmall() {
        return small;
    }

    public String getSmallM() {
        return smallM;
    }

    public String getLarge() {
        return large;
    }

}
