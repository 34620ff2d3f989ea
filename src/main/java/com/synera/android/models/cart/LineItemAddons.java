package com.synera.android.models.cart;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Add-on (stitching and the like) on a cart line, with its price and the customer's notes.
 */
public class LineItemAddons {

    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("price")
    @Expose
    private String price;
    @SerializedName("addon_notes")
    @Expose
    private List<String> addonNotes;

    public String getName() {
        return name;
    }

    public String getPrice() {
        return price;
    }

    public List<String> getAddon_notes() {
        return addonNotes;
    }

}
