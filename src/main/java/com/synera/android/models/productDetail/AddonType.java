/*
 * Gson model of a named addon group and its AddonTypeValue choices. The list is null when
 * addon_type_values is missing, and the getter returns it without copying.
 */
package com.synera.android.models.productDetail;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A group of addons for a product, for example stitching.
 */
public class AddonType {

    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("addon_type_values")
    @Expose
    private List<AddonTypeValue> addonTypeValues;

    public String getName() {
        return name;
    }

    public List<AddonTypeValue> getAddonTypeValues() {
        return addonTypeValues;
    }
}
