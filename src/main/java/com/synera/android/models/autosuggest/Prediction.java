package com.synera.android.models.autosuggest;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One suggested place: the full description, its place id (used to fetch the details) and
 * its terms, the first of which is shown as the title.
 */
public class Prediction {

    @SerializedName("description")
    @Expose
    private String description;
    @SerializedName("place_id")
    @Expose
    private String placeId;
    @SerializedName("terms")
    @Expose
    private List<Term> terms;

    public String getDescription() {
        return description;
    }

    public String getPlaceId() {
        return placeId;
    }

    public List<Term> getTerms() {
        return terms;
    }

}
