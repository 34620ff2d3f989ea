/*
 * Holds one page of the home screen response: the paging counters and that page's widgets. Gson
 * fills the fields from snake_case keys, and the accessors store and return them unchanged.
 */
package com.synera.android.models.homepage;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

@SuppressWarnings("unused")
public class HomePage {

    @Expose
    @SerializedName("total_pages")
    private Integer totalPages;
    /**
     * Typed as Object, so with Gson's default settings a numeric page such as 1 arrives as the
     * Double 1.0. The field is null when the key is missing or null.
     */
    @Expose
    @SerializedName("previous_page")
    private Object previousPage;
    @Expose
    @SerializedName("next_page")
    private Integer nextPage;
    /**
     * Stays null when "homepage_widgets" is absent, so callers must check for null before
     * iterating.
     */
    @Expose
    @SerializedName("homepage_widgets")
    private List<HomepageWidget> homepageWidgets = null;


    public Integer getTotalPages() {
        return totalPages;
    }

    public void setTotalPages(Integer totalPages) {
        this.totalPages = totalPages;
    }

    public Object getPreviousPage() {
        return previousPage;
    }

    public void setPreviousPage(Object previousPage) {
        this.previousPage = previousPage;
    }

    public Integer getNextPage() {
        return nextPage;
    }

    public void setNextPage(Integer nextPage) {
        this.nextPage = nextPage;
    }

    public List<HomepageWidget> getHomepageWidgets() {
        return homepageWidgets;
    }

    public void setHomepageWidgets(List<HomepageWidget> homepageWidgets) {
        this.homepageWidgets = homepageWidgets;
    }

}
