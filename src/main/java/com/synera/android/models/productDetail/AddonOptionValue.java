/*
 * Gson model of one selectable value of an addon option, with its p_name and a boxed id that is
 * null when absent.
 */
package com.synera.android.models.productDetail;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AddonOptionValue {

    @SerializedName("p_name")
    @Expose
    private String pName;
    @SerializedName("id")
    @Expose
    private Integer id;

    public String getPName() {
        return pName;
    }

    public Integer getId() {
        return id;
    }
}
