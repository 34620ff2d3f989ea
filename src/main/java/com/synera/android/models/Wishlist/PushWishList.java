/*
 * Gson reads the title, designer, image, price figures, rating, stock and wishlist id from one
 * notification payload, and there are no setters. The price keys are split across types: price and
 * discount_percent are Double, while discount_price, actual_price and reduced_amount stay text, so
 * any arithmetic across them needs parsing first.
 */
package com.synera.android.models.Wishlist;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A wishlisted product from a price or stock drop notification.
 */
public class PushWishList {

    @SerializedName("title")
    @Expose
    private String title;
    @SerializedName("designer")
    @Expose
    private String designer;
    @SerializedName("image")
    @Expose
    private String image;
    @SerializedName("price")
    @Expose
    private Double price;
    @SerializedName("discount_price")
    @Expose
    private String discountPrice;
    @SerializedName("discount_percent")
    @Expose
    private Double discountPercent;
    @SerializedName("actual_price")
    @Expose
    private String actualPrice;
    @SerializedName("reduced_amount")
    @Expose
    private String reducedAmount;
    @SerializedName("rating")
    @Expose
    private Double rating;
    /**
     * Stock is a primitive int, so an absent stock key leaves 0, which cannot be told apart from
     * an explicit 0. Every other number here is a boxed type and reads as null instead.
     */
    @SerializedName("stock")
    @Expose
    private int stock;
    @SerializedName("wishlist_id")
    @Expose
    private Integer wishlistId;

    public String getTitle() {
        return title;
    }

    public String getDesigner() {
        return designer;
    }

    public String getImage() {
        return image;
    }

    public Double getPrice() {
        return price;
    }

    public String getDiscountPrice() {
        return discountPrice;
    }

    public Double getDiscountPercent() {
        return discountPercent;
    }

    public String getActualPrice() {
        return actualPrice;
    }

    public String getReducedAmount() {
        return reducedAmount;
    }

    public Double getRating() {
        return rating;
    }

    public int getStock() {
        return stock;
    }

    public Integer getWishlistId() {
        return wishlistId;
    }
}
