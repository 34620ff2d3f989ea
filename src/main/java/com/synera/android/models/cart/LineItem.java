/*
 * Gson model of one cart line. Gson fills the private fields by reflection from the JSON keys
 * named in @SerializedName, and the getters hand those values back unchanged, with no conversion
 * or copying. Every field is boxed or a reference, so a key the response lacks leaves null, except
 * syneraCertified, which starts false.
 */
package com.synera.android.models.cart;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One cart line (GET user/cart "line_items", and the body of update_through_notification).
 * Prices and totals arrive as strings; ids and counts as numbers.
 */
public class LineItem {

    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("design_id")
    @Expose
    private Integer designId;
    @SerializedName("title")
    @Expose
    private String title;
    @SerializedName("designer")
    @Expose
    private String designer;
    @SerializedName("category_name")
    @Expose
    private String categoryName;
    /**
     * quantity and stock are separate counts; nothing in this class compares them or checks one
     * against the other.
     */
    @SerializedName("quantity")
    @Expose
    private Integer quantity;
    @SerializedName("stock")
    @Expose
    private Integer stock;
    /**
     * True when the stock covers the quantity; callers unbox it, so the server must send it.
     */
    @SerializedName("required_stock")
    @Expose
    private Boolean requiredStock;
    /**
     * Kept as the server's text; nothing here parses it into a number, so formatting and
     * arithmetic are left to callers.
     */
    @SerializedName("snapshot_price")
    @Expose
    private String snapshotPrice;
    @SerializedName("total")
    @Expose
    private String total;
    @SerializedName("notes")
    @Expose
    private String notes;
    @SerializedName("source")
    @Expose
    private String source;
    /**
     * hexSymbol, strCurrencySymbol and symbol are three separate currency fields, each filled only
     * from its own key.
     */
    @SerializedName("hex_symbol")
    @Expose
    private String hexSymbol;
    @SerializedName("string_symbol")
    @Expose
    private String strCurrencySymbol;
    @SerializedName("symbol")
    @Expose
    private String symbol;
    /**
     * When the key is absent this stays false, because Gson runs the class's implicit no-arg
     * constructor; an explicit JSON null still sets it to null.
     */
    @SerializedName("synera_certified")
    @Expose
    private Boolean syneraCertified = false;
    @SerializedName("sizes")
    @Expose
    private Sizes sizes;
    @SerializedName("variant")
    @Expose
    private Variant variant;
    /**
     * Null, not empty, when line_item_addons is absent.
     */
    @SerializedName("line_item_addons")
    @Expose
    private List<LineItemAddons> lineItemAddons;
    @SerializedName("product_offer")
    @Expose
    private ProductOffer productOffer;

    public Integer getId() {
        return id;
    }

    public Integer getDesignId() {
        return designId;
    }

    public String getTitle() {
        return title;
    }

    public String getDesigner() {
        return designer;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public Integer getQuantity() {
        return quantity;
    }

    public Integer getStock() {
        return stock;
    }

    public Boolean getRequiredStock() {
        return requiredStock;
    }

    public String getSnapshotPrice() {
        return snapshotPrice;
    }

    public String getTotal() {
        return total;
    }

    public String getNotes() {
        return notes;
    }

    public String getSource() {
        return source;
    }

    public String getHexSymbol() {
        return hexSymbol;
    }

    public String getStrCurrencySymbol() {
        return strCurrencySymbol;
    }

    public String getSymbol() {
        return symbol;
    }

    public Boolean getSyneraCertified() {
        return syneraCertified;
    }

    public Sizes getSizes() {
        return sizes;
    }

    public Variant getVariant() {
        return variant;
    }

    /**
     * Returns the stored list itself, so changes made through it change this line item.
     */
    public List<LineItemAddons> getLineItemAddons() {
        return lineItemAddons;
    }

    public ProductOffer getProductOffer() {
        return productOffer;
    }

}
