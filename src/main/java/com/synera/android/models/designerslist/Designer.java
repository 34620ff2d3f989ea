/*
 * Gson model of a designer in the designers list, with the same id, name, city, image and
 * average_rating keys as DesignerDetails but none of its counts.
 */
package com.synera.android.models.designerslist;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A designer in the designers list.
 */
public class Designer {

    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("city")
    @Expose
    private String city;
    @SerializedName("image")
    @Expose
    private String image;
    /**
     * Null when the key is absent; a caller that unboxes it needs a check first.
     */
    @SerializedName("average_rating")
    @Expose
    private Double averageRating;

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCity() {
        return city;
    }

    public String getImage() {
        return image;
    }

    public Double getAverageRating() {
        return averageRating;
    }

}
