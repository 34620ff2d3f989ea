/*
 * Gson model of one review: the reviewer's id, name and picture URL, the star rating, the text and
 * an age string, plus the reviewer's follower, user and designer counts and a following flag.
 * Every field is read once from its JSON key, and no field has a setter.
 */
package com.synera.android.models.ratings;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One review with its author's profile counts.
 */
public class Review {

    @SerializedName("user_id")
    @Expose
    private Integer userId;
    @SerializedName("reviewers_name")
    @Expose
    private String reviewersName;
    @SerializedName("user_image")
    @Expose
    private String userImage;
    @SerializedName("rating")
    @Expose
    private Integer rating;
    @SerializedName("review")
    @Expose
    private String review;
    /**
     * Kept as the text the JSON gives; this model does no date arithmetic.
     */
    @SerializedName("time_ago")
    @Expose
    private String timeAgo;
    /**
     * The counts are boxed Integers, null for missing keys, so unboxing them for display without a
     * check throws NullPointerException.
     */
    @SerializedName("total_followers")
    @Expose
    private Integer totalFollowers;
    @SerializedName("total_users")
    @Expose
    private Integer totalUsers;
    @SerializedName("total_designers")
    @Expose
    private Integer totalDesigners;
    /**
     * Has only a getter, so the flag keeps the value the JSON gave.
     */
    @SerializedName("following")
    @Expose
    private Boolean following;

    public Integer getUserId() {
        return userId;
    }

    public String getReviewersName() {
        return reviewersName;
    }

    public String getUserImage() {
        return userImage;
    }

    public Integer getRating() {
        return rating;
    }

    public String getReview() {
        return review;
    }

    public String getTimeAgo() {
        return timeAgo;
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

    public Boolean getFollowing() {
        return following;
    }
}
