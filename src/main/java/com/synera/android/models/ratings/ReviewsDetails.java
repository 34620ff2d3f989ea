/*
 * Holds one list of Review objects together with the page count and the number of the next page,
 * each null when its key is absent.
 */
package com.synera.android.models.ratings;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One page of reviews; later pages arrive as this object alone.
 */
public class ReviewsDetails {

    @SerializedName("reviews")
    @Expose
    private List<Review> reviews;
    @SerializedName("total_pages")
    @Expose
    private Integer totalPages;
    /**
     * Taken as the JSON gives it; this model does not compare it with totalPages.
     */
    @SerializedName("next_page")
    @Expose
    private Integer nextPage;

    public List<Review> getReviews() {
        return reviews;
    }

    public Integer getTotalPages() {
        return totalPages;
    }

    public Integer getNextPage() {
        return nextPage;
    }
}
