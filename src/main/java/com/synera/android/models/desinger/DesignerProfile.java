package com.synera.android.models.desinger;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A designer's page header: profile, counts and whether the logged-in user follows them.
 */
public class DesignerProfile {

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
    @SerializedName("average_rating")
    @Expose
    private Double averageRating;
    @SerializedName("total_designs")
    @Expose
    private Integer totalDesigns;
    @SerializedName("total_followers")
    @Expose
    private Integer totalFollowers;
    @SerializedName("following")
    @Expose
    private Boolean following;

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

    public Boolean getFollowing() {
        return following;
    }

}
