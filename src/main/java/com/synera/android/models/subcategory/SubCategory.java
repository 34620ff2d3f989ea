package com.synera.android.models.subcategory;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model of a landing page: its blocks.
 */
public class SubCategory {

    @SerializedName("blocks")
    @Expose
    private List<Block> blocks;

    public List<Block> getBlocks() {
        return blocks;
    }
}
