/*
 * Gson model that groups an order's line items by designer and carries the order-level refund
 * types and currency symbols, all read-only once parsed.
 */
package com.synera.android.models.orders;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * An order's details as handed to the return selection screen (JSON argument).
 */
public class OrderDetails {

    /**
     * Each DesignerOrder holds its own line_items list, so reaching a LineItem means iterating
     * both levels; the outer list is null when the key is missing.
     */
    @SerializedName("designer_orders")
    @Expose
    private List<DesignerOrder> designerOrders;
    /**
     * Refund types the customer may choose for this order.
     */
    @SerializedName("refund_type")
    @Expose
    private String[] refundType;
    @SerializedName("hex_symbol")
    @Expose
    private String hexSymbol;
    @SerializedName("string_symbol")
    @Expose
    private String strCurrencySymbol;
    @SerializedName("currency_symbol")
    @Expose
    private String currencySymbol;

    public List<DesignerOrder> getDesignerOrders() {
        return designerOrders;
    }

    /**
     * Returns the parsed array itself, not a copy, so writes into it change this object.
     */
    public String[] getRefundType() {
        return refundType;
    }

    public String getHexSymbol() {
        return hexSymbol;
    }

    public String getStrCurrencySymbol() {
        return strCurrencySymbol;
    }

    public String getCurrencySymbol() {
        return currencySymbol;
    }

}
