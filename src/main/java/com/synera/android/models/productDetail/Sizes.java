/*
 * Holds the large and original URLs of one image. It implements Serializable, so both strings are
 * written along with any Serializable object that holds it.
 */
package com.synera.android.models.productDetail;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * URLs of one image in its sizes.
 */
public class Sizes implements Serializable {

    @SerializedName("large")
    @Expose
    private String large;
    @SerializedName("original")
    @Expose
    private String original;

    public String getLarge() {
        return large;
    }

    public String getOriginal() {
        return original;
    }

    /**
     * Replaces the parsed original URL in place, so every holder of this instance sees the new
     * value.
     */
    public void setOriginal(String original) {
        this.original = original;
    }
}
