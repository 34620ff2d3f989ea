/*
 * Gson model of the design inside a Design entry of DesignerReviews, with its average rating and a
 * list of Review entries, each pairing the review body with the user who wrote it.
 */
package com.synera.android.models.desinger;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A reviewed design of a designer with its latest reviews.
 */
public class Design_ {

    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("title")
    @Expose
    private String title;
    @SerializedName("image")
    @Expose
    private String image;
    @SerializedName("average_rating")
    @Expose
    private Double averageRating;
    /**
     * The list Gson built, returned as is; null when the reviews key is absent.
     */
    @SerializedName("reviews")
    @Expose
    private List<Review> reviews;

    public Integer getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }

    public Double getAverageRating() {
        return averageRating;
    }

    public List<Review> getReviews() {
        return reviews;
    }

}
