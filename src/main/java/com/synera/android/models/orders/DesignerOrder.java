package com.synera.android.models.orders;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The part of an order shipped by one designer.
 */
public class DesignerOrder {

    @SerializedName("line_items")
    @Expose
    private List<LineItem> lineItems;

    public List<LineItem> getLineItems() {
        return lineItems;
    }

}
