/*
 * Gson fills a page of Design items, the total_pages and next_page numbers, and a public flag.
 * Only the flag has a setter, so it alone can change after loading.
 */
package com.synera.android.models.Wishlist;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One page of a wishlist and whether it is public.
 */
public class Wishlist {

    @SerializedName("designs")
    @Expose
    private List<Design> designs;
    @SerializedName("total_pages")
    @Expose
    private Integer totalPages;
    @SerializedName("next_page")
    @Expose
    private Integer nextPage;
    @SerializedName("public")
    @Expose
    private Boolean _public;

    public List<Design> getDesigns() {
        return designs;
    }

    public Integer getTotalPages() {
        return totalPages;
    }

    public Integer getNextPage() {
        return nextPage;
    }

    public Boolean getPublic() {
        return _public;
    }

    public void setPublic(Boolean _public) {
        this._public = _public;
    }
}
