package com.synera.android.models.BlocksBannersTags;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The stored menu (same JSON as BannersTags.Tags), a bare tag array that callers wrap as
 * {"tags": [...]} before parsing.
 */
public class Tags {

    @SerializedName("tags")
    @Expose
    private List<Tag> tags;

    public List<Tag> getTags() {
        return tags;
    }

}
