/*
 * One page of designs, with the paging values sent beside it.
 */
package com.synera.android.models.weeklyHotSelling;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class HotSellingDesigns {

    @SerializedName("designs")
    @Expose
    private List<Design> designs;
    @SerializedName("total_pages")
    @Expose
    private Integer totalPages;
    /**
     * next_page is read as sent and is null when the key is missing; nothing here derives it from
     * total_pages.
     */
    @SerializedName("next_page")
    @Expose
    private Integer nextPage;

    public List<Design> getDesigns() {
        return designs;
    }

    public Integer getTotalPages() {
        return totalPages;
    }

    public Integer getNextPage() {
        return nextPage;
    }
}
