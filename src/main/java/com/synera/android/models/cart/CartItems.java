/*
 * Gson fills one Cart from the cart key; getCart returns null if the key is absent.
 */
package com.synera.android.models.cart;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of GET user/cart: {"cart": {...}}.
 */
public class CartItems {

    @SerializedName("cart")
    @Expose
    private Cart cart;

    public Cart getCart() {
        return cart;
    }

}
