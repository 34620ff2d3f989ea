package com.synera.android.models.feeds;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Offer line shown on a feed design ("product_offer"), like the listing, recents and wishlist
 * ProductOffer models.
 */
public class ProductOffer {

    @SerializedName("msg")
    @Expose
    private String msg;

    public String getMsg() {
        return msg;
    }

}
