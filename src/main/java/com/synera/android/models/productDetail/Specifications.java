/*
 * Gson model of a product's specification tab: the product id, a free-text specification, a flag
 * for shipping abroad, and lists of Property rows and Designable entries.
 */
package com.synera.android.models.productDetail;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Specification tab of a product page.
 */
public class Specifications {

    @SerializedName("product_id")
    @Expose
    private Integer productId;
    @SerializedName("specification")
    @Expose
    private String specification;
    /**
     * Boxed Boolean, null when the key is missing, so unboxing it without a check throws
     * NullPointerException.
     */
    @SerializedName("international_shipping")
    @Expose
    private Boolean internationalShipping;
    /**
     * Null rather than empty when the properties key is absent; each Property pairs one type with
     * several values.
     */
    @SerializedName("properties")
    @Expose
    private List<Property> properties;
    @SerializedName("designable")
    @Expose
    private List<Designable> designable;

    public Integer getProductId() {
        return productId;
    }

    public String getSpecification() {
        return specification;
    }

    public Boolean getInternationalShipping() {
        return internationalShipping;
    }

    public List<Property> getProperties() {
        return properties;
    }

    public List<Designable> getDesignable() {
        return designable;
    }
}
