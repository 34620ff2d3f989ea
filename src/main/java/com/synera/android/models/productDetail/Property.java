package com.synera.android.models.productDetail;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One specification row whose value is a list, e.g. type "fabric" with ["Silk", "Cotton"].
 */
public class Property {

    @SerializedName("type")
    @Expose
    private String type;
    @SerializedName("value")
    @Expose
    private List<String> value;

    public String getType() {
        return type;
    }

    public List<String> getValue() {
        return value;
    }
}
