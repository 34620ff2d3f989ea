package com.synera.android.models.desinger;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.synera.android.models.followings.FollowingUsers;

/**
 * A follower of a designer: a user card with the user's gender. following and total_followers
 * change locally on follow / unfollow.
 */
public class Follower extends FollowingUsers {

    @SerializedName("gender")
    @Expose
    private String gender;

    public String getGender() {
        return gender;
    }

}
