/*
 * Holds the small_m image entry of a design, read as a string and null when the key is absent.
 */
package com.synera.android.models.weeklyHotSelling;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Sizes {

    @SerializedName("small_m")
    @Expose
    private String smallM;

    public String getSmallM() {
        return smallM;
    }
}
