package com.synera.android.models.address;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A state as returned by the state picker (intent extra "state_details", JSON).
 */
public class State {

    @SerializedName("name")
    @Expose
    private String name;

    public String getName() {
        return name;
    }

}
