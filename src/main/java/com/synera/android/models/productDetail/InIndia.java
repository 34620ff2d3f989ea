/*
 * Gson model with three strings, locations, time and charges, kept as the JSON gives them; none is
 * parsed into a number or date here.
 */
package com.synera.android.models.productDetail;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class InIndia {

    @SerializedName("locations")
    @Expose
    private String locations;
    @SerializedName("time")
    @Expose
    private String time;
    @SerializedName("charges")
    @Expose
    private String charges;

    public String getLocations() {
        return locations;
    }

    public String getTime() {
        return time;
    }

    public String getCharges() {
        return charges;
    }
}
