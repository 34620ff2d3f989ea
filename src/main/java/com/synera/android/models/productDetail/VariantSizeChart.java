/*
 * Same heads and sizes as SizeChart, plus an image URL. Each Size's columns line up with heads by
 * position, so heads at index 2 labels columns at index 2.
 */
package com.synera.android.models.productDetail;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Size chart of a product's variants, with an optional image.
 */
public class VariantSizeChart {

    @SerializedName("heads")
    @Expose
    private List<String> heads;
    @SerializedName("sizes")
    @Expose
    private List<Size> sizes;
    /**
     * Null when the JSON has no image key.
     */
    @SerializedName("image")
    @Expose
    private String image;

    public List<String> getHeads() {
        return heads;
    }

    public List<Size> getSizes() {
        return sizes;
    }

    public String getImage() {
        return image;
    }
}
