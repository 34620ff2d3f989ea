/*
 * Joins the rating summary with the first page of reviews: an average, a count, a Ratings
 * breakdown, the user's own rating and review, and a ReviewsDetails page. Each part is read from
 * its own key and stays null when that key is absent.
 */
package com.synera.android.models.ratings;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of the first page of a product's reviews, with the rating summary and the user's own.
 */
public class RatingsList {

    /**
     * A Double, so an average such as 4.3 keeps its fraction.
     */
    @SerializedName("design_avg_rating")
    @Expose
    private Double designAvgRating;
    @SerializedName("total_ratings")
    @Expose
    private Integer totalRatings;
    @SerializedName("ratings")
    @Expose
    private Ratings ratings;
    /**
     * The user's rating is an Integer and the review a String; each stays null when its key is
     * missing.
     */
    @SerializedName("user_rating")
    @Expose
    private Integer userRating;
    @SerializedName("user_review")
    @Expose
    private String userReview;
    @SerializedName("reviews_details")
    @Expose
    private ReviewsDetails reviewsDetails;

    public Double getDesignAvgRating() {
        return designAvgRating;
    }

    public Integer getTotalRatings() {
        return totalRatings;
    }

    public Ratings getRatings() {
        return ratings;
    }

    public Integer getUserRating() {
        return userRating;
    }

    public String getUserReview() {
        return userReview;
    }

    public ReviewsDetails getReviewsDetails() {
        return reviewsDetails;
    }
}
