package com.synera.android.models.Wishlist;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of one page of a wishlist.
 */
public class WishlistResults {

    @SerializedName("wishlist")
    @Expose
    private Wishlist wishlist;

    public Wishlist getWishlist() {
        return wishlist;
    }
}
