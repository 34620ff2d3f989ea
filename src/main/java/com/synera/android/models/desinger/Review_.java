/*
 * Gson model of the body of a Review: its text, a numeric rating and an age string.
 */
package com.synera.android.models.desinger;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The text, rating and age of a review.
 */
public class Review_ {

    @SerializedName("review")
    @Expose
    private String review;
    @SerializedName("rating")
    @Expose
    private Double rating;
    /**
     * Already text as sent by the server; nothing here computes it from a date.
     */
    @SerializedName("time_ago")
    @Expose
    private String timeAgo;

    public String getReview() {
        return review;
    }

    public Double getRating() {
        return rating;
    }

    public String getTimeAgo() {
        return timeAgo;
    }

}
