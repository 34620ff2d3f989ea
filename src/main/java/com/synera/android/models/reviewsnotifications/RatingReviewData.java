/*
 * Pairs a User from the followings package with the DesignReview items of that user, as one
 * element of RatingReviewInfo's data list.
 */
package com.synera.android.models.reviewsnotifications;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.synera.android.models.followings.User;

import java.util.List;

/**
 * One followed user with the products they reviewed.
 */
public class RatingReviewData {

    @SerializedName("user")
    @Expose
    private User user;
    /**
     * Null, not empty, when design_reviews is missing.
     */
    @SerializedName("design_reviews")
    @Expose
    private List<DesignReview> designReviews;

    public User getUser() {
        return user;
    }

    public List<DesignReview> getDesignReviews() {
        return designReviews;
    }
}
