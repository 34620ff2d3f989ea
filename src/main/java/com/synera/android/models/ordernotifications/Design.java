package com.synera.android.models.ordernotifications;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One line of an order notification ("line_items"). Amounts and ids are kept as text,
 * as the notification sends them.
 */
public class Design {

    /**
     * Also the key of this line in the returnable-items map.
     */
    @SerializedName("line_item_id")
    @Expose
    private String lineItemId;
    @SerializedName("design_id")
    @Expose
    private String designId;
    @SerializedName("design_title")
    @Expose
    private String designTitle;
    @SerializedName("design_image")
    @Expose
    private String designImage;
    @SerializedName("designer_id")
    @Expose
    private String designerId;
    @SerializedName("designer_name")
    @Expose
    private String designerName;
    @SerializedName("quantity")
    @Expose
    private String quantity;
    @SerializedName("price")
    @Expose
    private String price;
    @SerializedName("total")
    @Expose
    private String total;
    @SerializedName("design_add_ons")
    @Expose
    private List<DesignAddOn> designAddOns;
    @SerializedName("design_variants")
    @Expose
    private DesignVariants designVariants;
    /**
     * The order's currency, copied in by OrderNotifications.getDesigns so that a design handed on
     * alone (to the return form) shows its amounts in it.
     */
    @SerializedName("hex_symbol")
    @Expose
    private String hexSymbol;
    @SerializedName("currency_symbol")
    @Expose
    private String currencySymbol;
    @SerializedName("string_symbol")
    @Expose
    private String strCurrencySymbol;

    public String getLineItemId() {
        return lineItemId;
    }

    public String getDesignId() {
        return designId;
    }

    public String getDesignTitle() {
        return designTitle;
    }

    public String getDesignImage() {
        return designImage;
    }

    public String getDesignerId() {
        return designerId;
    }

    public String getDesignerName() {
        return designerName;
    }

    public String getQuantity() {
        return quantity;
    }

    public String getPrice() {
        return price;
    }

    public String getTotal() {
        return total;
    }

    public List<DesignAddOn> getDesignAddOns() {
        return designAddOns;
    }

    public DesignVariants getDesignVariants() {
        return designVariants;
    }

    void setCurrency(String hexSymbol, String currencySymbol, String strCurrencySymbol) {
        this.hexSymbol = hexSymbol;
        this.currencySymbol = currencySymbol;
        this.strCurrencySymbol = strCurrencySymbol;
    }

}
