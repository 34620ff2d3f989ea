/*
 * Gson maps a JSON object holding a quick_cod object and a cart object into this holder; each
 * getter returns null when its key is missing, so check both before use.
 */
package com.synera.android.models.QuickCod;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.synera.android.models.cart.Cart;

public class QuickCodData {

    @SerializedName("quick_cod")
    @Expose
    private QuickCod quickCod;
    @SerializedName("cart")
    @Expose
    private Cart cart;

    public QuickCod getQuickCod() {
        return quickCod;
    }

    public void setQuickCod(QuickCod quickCod) {
        this.quickCod = quickCod;
    }

    public Cart getCart() {
        return cart;
    }

    public void setCart(Cart cart) {
        this.cart = cart;
    }

}
