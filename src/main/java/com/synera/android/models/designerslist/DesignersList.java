/*
 * Gson model of one designers-list page: its Designer entries plus the page count and next page
 * number, returned as parsed.
 */
package com.synera.android.models.designerslist;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One page of the designers list. next_page is null on the last page.
 */
public class DesignersList {

    /**
     * Null, not empty, when the designers key is absent.
     */
    @SerializedName("designers")
    @Expose
    private List<Designer> designers;
    @SerializedName("total_pages")
    @Expose
    private Integer totalPages;
    @SerializedName("next_page")
    @Expose
    private Integer nextPage;

    public List<Designer> getDesigners() {
        return designers;
    }

    public Integer getTotalPages() {
        return totalPages;
    }

    public Integer getNextPage() {
        return nextPage;
    }

}
