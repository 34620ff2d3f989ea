/*
 * Gson model of one variant with an id, a price, a discount price and the option values that pick
 * it out. Both prices can be rewritten after parsing through the setters, and the class is
 * Serializable, so a variant is written along with Serializable holders.
 */
package com.synera.android.models.productDetail;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * A variant of a product, for example one size, with its own prices.
 */
public class Variant implements Serializable {

    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("price")
    @Expose
    private Double price;
    @SerializedName("discount_price")
    @Expose
    private Double discountPrice;
    /**
     * Java serialization writes these elements too, so writing a Variant works at run time only if
     * each OptionTypeValue in the list is Serializable.
     */
    @SerializedName("option_type_values")
    @Expose
    private List<OptionTypeValue> optionTypeValues;

    public Integer getId() {
        return id;
    }

    public Double getPrice() {
        return price;
    }

    /**
     * Overwrites the parsed price on this instance; any list or holder sharing the object sees the
     * change.
     */
    public void setPrice(Double price) {
        this.price = price;
    }

    public Double getDiscountPrice() {
        return discountPrice;
    }

    public void setDiscountPrice(Double discountPrice) {
        this.discountPrice = discountPrice;
    }

    public List<OptionTypeValue> getOptionTypeValues() {
        return optionTypeValues;
    }
}
