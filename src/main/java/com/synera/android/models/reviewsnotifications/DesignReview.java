/*
 * Gson model of one reviewed product: id, title, designer and category, price and discount price
 * with three forms of the currency symbol, a rating and review, and image URLs. All fields are
 * read from their JSON keys and exposed only through getters.
 */
package com.synera.android.models.reviewsnotifications;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A reviewed product with the followed user's rating and review.
 */
public class DesignReview {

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
    /**
     * Prices are boxed Doubles and null when their keys are absent.
     */
    @SerializedName("price")
    @Expose
    private Double price;
    @SerializedName("discount_price")
    @Expose
    private Double discountPrice;
    /**
     * Currency comes under three keys: hex_symbol, string_symbol (stored as strCurrencySymbol, so
     * the field name differs from the key) and symbol.
     */
    @SerializedName("hex_symbol")
    @Expose
    private String hexSymbol;
    @SerializedName("string_symbol")
    @Expose
    private String strCurrencySymbol;
    @SerializedName("symbol")
    @Expose
    private String symbol;
    /**
     * A Double here, unlike the Integer ratings of the ratings package, so a value such as 4.5
     * parses without loss.
     */
    @SerializedName("user_rating")
    @Expose
    private Double userRating;
    @SerializedName("user_review")
    @Expose
    private String userReview;
    /**
     * This is the same-package Sizes with large and small_m, not the productDetail class of that
     * name; no import is needed, so it resolves to this package.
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

    public String getHexSymbol() {
        return hexSymbol;
    }

    public String getStrCurrencySymbol() {
        return strCurrencySymbol;
    }

    public String getSymbol() {
        return symbol;
    }

    public Double getUserRating() {
        return userRating;
    }

    public String getUserReview() {
        return userReview;
    }

    public Sizes getSizes() {
        return sizes;
    }
}
