/*
 * Gson model of a designer's summary card; each getter returns the parsed value, null when its key
 * is absent. DesignerProfile extends it, so these fields also come from the designer page
 * response, together with the following flag.
 */
package com.synera.android.models.designers;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Designer summary shown on designer cards (followed designers, coupons).
 */
public class DesignerDetails {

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
     * A Double, so fractional ratings such as 4.5 keep their fraction.
     */
    @SerializedName("average_rating")
    @Expose
    private Double averageRating;
    /**
     * The counts are boxed Integers; a missing count is null, not zero.
     */
    @SerializedName("total_designs")
    @Expose
    private Integer totalDesigns;
    @SerializedName("total_followers")
    @Expose
    private Integer totalFollowers;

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

    public Integer getTotalDesigns() {
        return totalDesigns;
    }

    public Integer getTotalFollowers() {
        return totalFollowers;
    }

}
