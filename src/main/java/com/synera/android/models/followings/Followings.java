package com.synera.android.models.followings;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One page of following_users. next_page is null on the last page; total_users is the
 * number of users followed.
 */
public class Followings {

    @SerializedName("following_users")
    @Expose
    private List<FollowingUsers> followingUsers;
    @SerializedName("total_pages")
    @Expose
    private Integer totalPages;
    @SerializedName("next_page")
    @Expose
    private Integer nextPage;
    @SerializedName("total_users")
    @Expose
    private Integer totalUsers;

    public List<FollowingUsers> getFollowingUsers() {
        return followingUsers;
    }

    public Integer getTotalPages() {
        return totalPages;
    }

    public Integer getNextPage() {
        return nextPage;
    }

    public Integer getTotalUsers() {
        return totalUsers;
    }

}
