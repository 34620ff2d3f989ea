package com.synera.android.models.followers;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A follower of the profile owner.
 */
public class Friend {

    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("image")
    @Expose
    private String image;
    /**
     * True when the logged-in user follows this user.
     */
    @SerializedName("following")
    @Expose
    private Boolean following;
    @SerializedName("total_followers")
    @Expose
    private Integer totalFollowers;
    /**
     * Number of users this user follows.
     */
    @SerializedName("total_users")
    @Expose
    private Integer totalUsers;
    /**
     * Number of designers this user follows.
     */
    @SerializedName("total_designers")
    @Expose
    private Integer totalDesigners;

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public Boolean getFollowing() {
        return following;
    }

    public Integer getTotalFollowers() {
        return totalFollowers;
    }

    public Integer getTotalUsers() {
        return totalUsers;
    }

    public Integer getTotalDesigners() {
        return totalDesigners;
    }

}
