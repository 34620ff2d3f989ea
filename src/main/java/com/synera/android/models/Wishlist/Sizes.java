/*
 * Holds four image URLs that Gson reads from the large, original, small and small_m keys, with
 * smallM holding the last. There are no setters, and a size missing from the JSON reads back as
 * null.
 */
package com.synera.android.models.Wishlist;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Sizes {

    @SerializedName("large")
    @Expose
    private String large;
    @SerializedName("original")
    @Expose
    private String original;
    @SerializedName("small")
    @Expose
    private String small;
    @SerializedName("small_m")
    @Expose
    private String smallM;

    public String getLarge() {
        return large;
    }

    public String getOriginal() {
        return original;
    }

    public String getSmall() {
        return small;
    }

    public String getSmallM() {
        return smallM;
    }
}
