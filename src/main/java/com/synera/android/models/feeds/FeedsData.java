package com.synera.android.models.feeds;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One page of the design feed. next_page is null on the last page.
 */
public class FeedsData {

    @SerializedName("designs")
    @Expose
    private List<FeedDesign> designs;
    @SerializedName("total_pages")
    @Expose
    private Integer totalPages;
    @SerializedName("next_page")
    @Expose
    private Integer nextPage;

    public List<FeedDesign> getDesigns() {
        return designs;
    }

    public Integer getTotalPages() {
        return totalPages;
    }

    public Integer getNextPage() {
        return nextPage;
    }

}
