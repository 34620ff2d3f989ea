/*
 * Gson model of a page of a designer's followers; Follower extends FollowingUsers, so each entry
 * carries the following flag and counts as well as gender.
 */
package com.synera.android.models.desinger;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One page of a designer's followers; results is the number of followers.
 */
public class DesignerFollowers {

    @SerializedName("results")
    @Expose
    private Integer results;
    /**
     * Unlike Coupons and DesignersList, this page has no next_page field, so total_pages is its
     * only paging bound.
     */
    @SerializedName("total_pages")
    @Expose
    private Integer totalPages;
    @SerializedName("followers")
    @Expose
    private List<Follower> followers;

    public Integer getResults() {
        return results;
    }

    public Integer getTotalPages() {
        return totalPages;
    }

    public List<Follower> getFollowers() {
        return followers;
    }

}
