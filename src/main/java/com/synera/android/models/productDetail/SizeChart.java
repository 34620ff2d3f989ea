package com.synera.android.models.productDetail;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Size chart of a stitching addon: column heads and one row per size.
 */
public class SizeChart {

    @SerializedName("heads")
    @Expose
    private List<String> heads;
    @SerializedName("sizes")
    @Expose
    private List<Size> sizes;

    public List<String> getHeads() {
        return heads;
    }

    public List<Size> getSizes() {
        return sizes;
    }
}
