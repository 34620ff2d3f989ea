/*
 * Gson model of a product offered alongside another, with its prices and Variant list. It
 * implements Serializable so it can go into a Bundle, which serialises every non-transient field.
 * That includes the variants list, so each Variant in it must also be Serializable, or writing
 * fails with NotSerializableException.
 */
package com.synera.android.models.productDetail;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * A product offered as an addon to another; passed to its variant dialog as a Serializable.
 */
public class AddonProduct implements Serializable {

    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("title")
    @Expose
    private String title;
    @SerializedName("master_image")
    @Expose
    private String masterImage;
    /**
     * price, discount_price and discount_percent are boxed Doubles that read as null when missing,
     * so unboxing one without a check throws NullPointerException.
     */
    @SerializedName("price")
    @Expose
    private Double price;
    @SerializedName("discount_price")
    @Expose
    private Double discountPrice;
    @SerializedName("discount_percent")
    @Expose
    private Double discountPercent;
    @SerializedName("variants")
    @Expose
    private List<Variant> variants;

    public Integer getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getMasterImage() {
        return masterImage;
    }

    public Double getPrice() {
        return price;
    }

    public Double getDiscountPrice() {
        return discountPrice;
    }

    public Double getDiscountPercent() {
        return discountPercent;
    }

    public List<Variant> getVariants() {
        return variants;
    }
}
