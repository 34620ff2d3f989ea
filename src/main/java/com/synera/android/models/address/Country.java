package com.synera.android.models.address;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A country as returned by the country picker (intent extra "countryDetails", JSON).
 */
public class Country {

    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("name")
    @Expose
    private String name;
    /**
     * Without the leading "+".
     */
    @SerializedName("dial_code")
    @Expose
    private String dialCode;
    /**
     * True when the state picker should be offered.
     */
    @SerializedName("has_states")
    @Expose
    private Boolean hasStates;

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDialCode() {
        return dialCode;
    }

    public Boolean getHasStates() {
        return hasStates;
    }

}
