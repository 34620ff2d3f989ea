/*
 * Gson reads nine on/off flags, each from its own key, and there are no setters. The flags are
 * Boolean objects, so a key missing from the stored JSON reads as null. Unboxing that null, as in
 * if (getPriceDropCart()), throws NullPointerException, whereas Boolean.TRUE.equals(...) treats
 * null as false.
 */
package com.synera.android.models.Settings;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Which kinds of push notification the user wants shown.
 */
public class Settings {

    /**
     * The first four flags each pair a kind of drop, price or quantity, with a place, cart or
     * wishlist.
     */
    @SerializedName("price_drop_cart")
    @Expose
    private Boolean priceDropCart;
    @SerializedName("price_drop_wishlist")
    @Expose
    private Boolean priceDropWishlist;
    @SerializedName("quantity_drop_cart")
    @Expose
    private Boolean quantityDropCart;
    @SerializedName("quantity_drop_wishlist")
    @Expose
    private Boolean quantityDropWishlist;
    @SerializedName("user_wishlist")
    @Expose
    private Boolean userWishlist;
    @SerializedName("user_rated_designs")
    @Expose
    private Boolean userRatedDesigns;
    /**
     * The last three flags share the designer_ key prefix and are read independently, like the
     * rest.
     */
    @SerializedName("designer_coupon")
    @Expose
    private Boolean designerCoupon;
    @SerializedName("designer_new_uploads")
    @Expose
    private Boolean designerNewUploads;
    @SerializedName("designer_weekly_hot_selling")
    @Expose
    private Boolean designerWeeklyHotSelling;

    public Boolean getPriceDropCart() {
        return priceDropCart;
    }

    public Boolean getPriceDropWishlist() {
        return priceDropWishlist;
    }

    public Boolean getQuantityDropCart() {
        return quantityDropCart;
    }

    public Boolean getQuantityDropWishlist() {
        return quantityDropWishlist;
    }

    public Boolean getUserWishlist() {
        return userWishlist;
    }

    public Boolean getUserRatedDesigns() {
        return userRatedDesigns;
    }

    public Boolean getDesignerCoupon() {
        return designerCoupon;
    }

    public Boolean getDesignerNewUploads() {
        return designerNewUploads;
    }

    public Boolean getDesignerWeeklyHotSelling() {
        return designerWeeklyHotSelling;
    }
}
