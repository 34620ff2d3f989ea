/*
 * Gson model of a cart line read from a push. Unlike LineItem it has setters for state, quantity,
 * stock, price, total, reducedAmount, notes, add-ons and variant, so a caller can overwrite the
 * parsed values in place after the cart loads. The add-on and variant types are the same ones
 * LineItem uses, so the server's values can be set here directly.
 */
package com.synera.android.models.cart;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Cart line as carried by a price-drop / quantity-drop push. PriceDropCartFragment turns the
 * push extras into JSON: every value is a string except "design_add_ons" (an array) and
 * "design_variants" (an object). It then overwrites prices, stock, add-ons and variant with the
 * server's cart LineItem.
 */
public class PushCart {

    /**
     * Line item id (the push sends it as text; Gson reads numeric text into the Integer).
     */
    @SerializedName("id")
    @Expose
    private Integer id;
    /**
     * A String here, while LineItem holds design_id as an Integer.
     */
    @SerializedName("design_id")
    @Expose
    private String designId;
    @SerializedName("title")
    @Expose
    private String title;
    @SerializedName("designer")
    @Expose
    private String designer;
    @SerializedName("image")
    @Expose
    private String image;
    /**
     * "true" when the design is published; after a cart reload it holds the line's
     * required_stock as text.
     */
    @SerializedName("state")
    @Expose
    private String state;
    /**
     * The push sends numbers as text, and Gson converts numeric text into these Integers; text
     * that is not a whole number makes the parse fail.
     */
    @SerializedName("quantity")
    @Expose
    private Integer quantity;
    @SerializedName("stock")
    @Expose
    private Integer stock;
    /**
     * actual_price and discount_price have no setters, so they keep the push's values; only price
     * and total are replaced later.
     */
    @SerializedName("actual_price")
    @Expose
    private String actualPrice;
    @SerializedName("discount_price")
    @Expose
    private String discountPrice;
    @SerializedName("price")
    @Expose
    private String price;
    @SerializedName("total")
    @Expose
    private String total;
    @SerializedName("reduced_amount")
    @Expose
    private String reducedAmount;
    /**
     * Has a setter but no getter in this class.
     */
    @SerializedName("notes")
    @Expose
    private String notes;
    @SerializedName("hex_symbol")
    @Expose
    private String hexSymbol;
    @SerializedName("string_symbol")
    @Expose
    private String strCurrencySymbol;
    @SerializedName("currency_symbol")
    @Expose
    private String currencySymbol;
    /**
     * Read from design_add_ons, not line_item_addons, but holds the same LineItemAddons type as
     * the cart line.
     */
    @SerializedName("design_add_ons")
    @Expose
    private List<LineItemAddons> lineItemAddons;
    /**
     * Read from design_variants as an object, not from a variant key.
     */
    @SerializedName("design_variants")
    @Expose
    private Variant variant;

    public Integer getId() {
        return id;
    }

    public String getDesignId() {
        return designId;
    }

    public String getTitle() {
        return title;
    }

    public String getDesigner() {
        return designer;
    }

    public String getImage() {
        return image;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public Integer getQuantity() {
        return quantity;
    }

    public void setQuantity(Integer quantity) {
        this.quantity = quantity;
    }

    public Integer getStock() {
        return stock;
    }

    public void setStock(Integer stock) {
        this.stock = stock;
    }

    public String getActualPrice() {
        return actualPrice;
    }

    public String getDiscountPrice() {
        return discountPrice;
    }

    public String getPrice() {
        return price;
    }

    /**
     * Stores the text as given; no format or number check is made.
     */
    public void setPrice(String price) {
        this.price = price;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public String getReducedAmount() {
        return reducedAmount;
    }

    public void setReducedAmount(String reducedAmount) {
        this.reducedAmount = reducedAmount;
    }

    public void setNotes(String notes) {
        this.notes = notes;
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

    public List<LineItemAddons> getLineItemAddons() {
        return lineItemAddons;
    }

    /**
     * Stores the given list reference, not a copy.
     */
    public void setLineItemAddons(List<LineItemAddons> lineItemAddons) {
        this.lineItemAddons = lineItemAddons;
    }

    public Variant getVariant() {
        return variant;
    }

    public void setVariant(Variant variant) {
        this.variant = variant;
    }

}
