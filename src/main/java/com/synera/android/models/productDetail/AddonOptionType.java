/*
 * Gson model of one option under an addon choice. The server fields are read-only, and selectedId
 * is the one field with a setter.
 */
package com.synera.android.models.productDetail;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * An option of an addon choice, for example a neck style, with its values; selectedId holds the
 * name of the value the user picked.
 */
public class AddonOptionType {

    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("p_name")
    @Expose
    private String pName;
    @SerializedName("option_type")
    @Expose
    private String optionType;
    @SerializedName("addon_option_values")
    @Expose
    private List<AddonOptionValue> addonOptionValues;
    /**
     * This list of strings is null, not empty, when stitching_height_images is absent.
     */
    @SerializedName("stitching_height_images")
    @Expose
    private List<String> stitchingHeightImages;
    @Expose
    private String selectedId;

    public Integer getId() {
        return id;
    }

    public String getPName() {
        return pName;
    }

    public String getOptionType() {
        return optionType;
    }

    public List<AddonOptionValue> getAddonOptionValues() {
        return addonOptionValues;
    }

    public List<String> getStitchingHeightImages() {
        return stitchingHeightImages;
    }

    public String getSelectedId() {
        return selectedId;
    }

    public void setSelectedId(String selectedId) {
        this.selectedId = selectedId;
    }
}
