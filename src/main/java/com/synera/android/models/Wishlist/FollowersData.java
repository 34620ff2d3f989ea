/*
 * Gson fills a User, from the followings package, and a list of this package's Design type from
 * the user and designs keys. Either getter returns null when its key is missing.
 */
package com.synera.android.models.Wishlist;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.synera.android.models.followings.User;

import java.util.List;

/**
 * One followed user with the products on their wishlist.
 */
public class FollowersData {

    @SerializedName("user")
    @Expose
    private User user;
    @SerializedName("designs")
    @Expose
    private List<Design> designs;

    public User getUser() {
        return user;
    }

    public List<Design> getDesigns() {
        return designs;
    }
}
