/*
 * Gson model of one design in the weekly best-seller list, with each field filled from the JSON
 * key of the same name and left null when that key is missing. Price, discount and rating are
 * boxed Doubles, so unboxing a missing one throws NullPointerException.
 */
package com.synera.android.models.weeklyHotSelling;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A best-selling product with its sale count.
 */
public class Design {

    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("title")
    @Expose
    private String title;
    @SerializedName("designer")
    @Expose
    private String designer;
    @SerializedName("category_name")
    @Expose
    private String categoryName;
    @SerializedName("price")
    @Expose
    private Double price;
    /**
     * discount_price and discount_percent are read as sent; nothing here derives one from the
     * other or from price.
     */
    @SerializedName("discount_price")
    @Expose
    private Double discountPrice;
    @SerializedName("discount_percent")
    @Expose
    private Double discountPercent;
    @SerializedName("average_rating")
    @Expose
    private Double averageRating;
    /**
     * sell_count is a string, not a number, so sorting or comparing designs by it needs a parse
     * first.
     */
    @SerializedName("sell_count")
    @Expose
    private String sellCount;
    @SerializedName("hex_symbol")
    @Expose
    private String hexSymbol;
    /**
     * The Java name differs from the JSON key string_symbol; the annotation keeps the mapping, so
     * renaming the field leaves parsing unchanged while editing the annotation breaks it.
     */
    @SerializedName("string_symbol")
    @Expose
    private String strCurrencySymbol;
    @SerializedName("symbol")
    @Expose
    private String symbol;
    /**
     * This is the weeklyHotSelling Sizes, whose only field is small_m, not the subcategory Sizes
     * with main.
     */
    @SerializedName("sizes")
    @Expose
    private Sizes sizes;

    public Integer getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDesigner() {
        return designer;
    }

    public String getCategoryName() {
        return categoryName;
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

    public Double getAverageRating() {
        return averageRating;
    }

    public String getSellCount() {
        return sellCount;
    }

    public String getHexSymbol() {
        return hexSymbol;
    }

    public String getStrCurrencySymbol() {
        return strCurrencySymbol;
    }

    public String getSymbol() {
        return symbol;
    }

    public Sizes getSizes() {
        return sizes;
    }
}
