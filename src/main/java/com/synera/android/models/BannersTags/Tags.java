package com.synera.android.models.BannersTags;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The stored menu, a bare tag array that callers wrap as {"tags": [...]} before parsing.
 */
public class Tags {

    @SerializedName("tags")
    @Expose
    private List<Tag> tags;

    public List<Tag> getTags() {
        return tags;
    }

}
