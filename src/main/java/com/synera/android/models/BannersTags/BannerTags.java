package com.synera.android.models.BannersTags;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Body of the banner slider call: the home carousel banners and the menu tags.
 */
public class BannerTags {

    @SerializedName("banners")
    @Expose
    private List<Banner> banners;
    @SerializedName("tags")
    @Expose
    private List<Tag> tags;

    public List<Banner> getBanners() {
        return banners;
    }

    public List<Tag> getTags() {
        return tags;
    }

}
