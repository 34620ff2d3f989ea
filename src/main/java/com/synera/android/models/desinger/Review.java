package com.synera.android.models.desinger;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.synera.android.models.followings.User;

/**
 * A review of a designer's design and the user who wrote it.
 */
public class Review {

    @SerializedName("review")
    @Expose
    private Review_ review;
    @SerializedName("user")
    @Expose
    private User user;

    public Review_ getReview() {
        return review;
    }

    public User getUser() {
        return user;
    }

}
