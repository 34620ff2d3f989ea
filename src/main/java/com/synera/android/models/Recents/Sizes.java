/*
 * Holds four image URL strings that Gson reads from the large, original, small and small_m keys;
 * smallM is the Java form of small_m. There are no setters, and any size missing from the JSON
 * reads back as null.
 */
package com.synera.android.models.Recents;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * URLs of a recently viewed product's image in its sizes.
 */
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
