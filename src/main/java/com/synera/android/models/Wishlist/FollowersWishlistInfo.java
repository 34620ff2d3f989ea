/*
 * Gson fills a list of FollowersData from wish_lists, plus the total_pages and next_page numbers.
 * The numbers are Integer, so a missing key yields null. getWishLists returns the list itself, not
 * a copy.
 */
package com.synera.android.models.Wishlist;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model of one page of the wishlists of people the user follows.
 */
public class FollowersWishlistInfo {

    @SerializedName("wish_lists")
    @Expose
    private List<FollowersData> wishLists;
    @SerializedName("total_pages")
    @Expose
    private Integer totalPages;
    @SerializedName("next_page")
    @Expose
    private Integer nextPage;

    public List<FollowersData> getWishLists() {
        return wishLists;
    }

    public Integer getTotalPages() {
        return totalPages;
    }

    public Integer getNextPage() {
        return nextPage;
    }
}
