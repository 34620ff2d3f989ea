/*
 * Gson model of one addon choice. Most fields come straight from the JSON. hasChild,
 * addonOptionTypes and selectedStandardStitchingSize also have setters, so the client can replace
 * the option list and record the chosen standard size on the same object.
 */
package com.synera.android.models.productDetail;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One addon choice, for example a stitching type, with its price, production time and options.
 */
public class AddonTypeValue {

    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("p_name")
    @Expose
    private String pName;
    /**
     * price and prodTime are primitives, so a missing key leaves 0 rather than null; a missing
     * price reads the same as a price of 0.
     */
    @SerializedName("price")
    @Expose
    private double price;
    @SerializedName("prod_time")
    @Expose
    private int prodTime;
    /**
     * Boxed, so unlike price and prodTime it may be null and needs a check before unboxing.
     */
    @SerializedName("has_child")
    @Expose
    private Boolean hasChild;
    @SerializedName("addon_option_types")
    @Expose
    private List<AddonOptionType> addonOptionTypes;
    @SerializedName("standard_stiching_sizes")
    @Expose
    private List<String> standardStichingSizes;
    @SerializedName("size_chart")
    @Expose
    private SizeChart sizeChart;
    @SerializedName("stitching_info_image")
    @Expose
    private String stitchingInfoImage;
    @Expose
    private String selectedStandardStitchingSize;

    public Integer getId() {
        return id;
    }

    public String getPName() {
        return pName;
    }

    public double getPrice() {
        return price;
    }

    public int getProdTime() {
        return prodTime;
    }

    public Boolean getHasChild() {
        return hasChild;
    }

    public void setHasChild(Boolean hasChild) {
        this.hasChild = hasChild;
    }

    public List<AddonOptionType> getAddonOptionTypes() {
        return addonOptionTypes;
    }

    /**
     * Replaces the list reference with the caller's list as given, so later changes to that list
     * show through this object.
     */
    public void setAddonOptionTypes(List<AddonOptionType> addonOptionTypes) {
        this.addonOptionTypes = addonOptionTypes;
    }

    public List<String> getStandardStichingSizes() {
        return standardStichingSizes;
    }

    public SizeChart getSizeChart() {
        return sizeChart;
    }

    public String getStitchingInfoImage() {
        return stitchingInfoImage;
    }

    public String getSelectedStandardStitchingSize() {
        return selectedStandardStitchingSize;
    }

    public void setSelectedStandardStitchingSize(String selectedStandardStitchingSize) {
        this.selectedStandardStitchingSize = selectedStandardStitchingSize;
    }
}
