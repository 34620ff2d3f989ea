package com.synera.android.models.address;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of the pincode lookup. The city falls back to the district when city_name is absent.
 */
public class Pincode {

    @SerializedName("state")
    @Expose
    private String state;
    @SerializedName("city_name")
    @Expose
    private String cityName;
    @SerializedName("district")
    @Expose
    private String district;

    public String getState() {
        return state;
    }

    public String getCityName() {
        return cityName;
    }

    public String getDistrict() {
        return district;
    }

}
