/*
 * Wraps the sizes object of a block's photo; it is null when the JSON has no sizes key.
 */
package com.synera.android.models.subcategory;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Photo {

    @SerializedName("sizes")
    @Expose
    private Sizes sizes;

    public Sizes getSizes() {
        return sizes;
    }
}
