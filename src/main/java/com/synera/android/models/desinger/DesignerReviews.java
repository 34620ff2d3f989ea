package com.synera.android.models.desinger;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One page of a designer's reviewed designs; results is the number of designs.
 */
public class DesignerReviews {

    @SerializedName("results")
    @Expose
    private Integer results;
    @SerializedName("total_pages")
    @Expose
    private Integer totalPages;
    @SerializedName("designs")
    @Expose
    private List<Design> designs;

    public Integer getResults() {
        return results;
    }

    public Integer getTotalPages() {
        return totalPages;
    }

    public List<Design> getDesigns() {
        return designs;
    }

}
