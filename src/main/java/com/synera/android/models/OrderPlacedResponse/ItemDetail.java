/*
 * Gson fills one object per ordered line, and with no setters the values stay as parsed. Every
 * field is a boxed or reference type, so a missing key reads as null and callers must check before
 * unboxing.
 */
package com.synera.android.models.OrderPlacedResponse;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.synera.android.models.orders.Variant;

/**
 * One ordered line of a placed order, read for the purchase events.
 */
public class ItemDetail {

    /**
     * Design id of the line. It is null when absent, so unboxing it without a check throws.
     */
    @SerializedName("design_id")
    @Expose
    private Integer designId;
    @SerializedName("title")
    @Expose
    private String title;
    @SerializedName("category_name")
    @Expose
    private String categoryName;
    @SerializedName("designer_name")
    @Expose
    private String designerName;
    /**
     * The price, sold-at price and discount arrive as separate values; none is computed from the
     * others here.
     */
    @SerializedName("price")
    @Expose
    private Double price;
    @SerializedName("sold_at_price")
    @Expose
    private Double soldAtPrice;
    @SerializedName("discount")
    @Expose
    private Double discount;
    @SerializedName("rating")
    @Expose
    private Double rating;
    @SerializedName("number_of_ratings")
    @Expose
    private Integer numberOfRatings;
    @SerializedName("number_of_reviews")
    @Expose
    private Integer numberOfReviews;
    /**
     * The two quantities come from separate keys and are kept apart as sent.
     */
    @SerializedName("quantity")
    @Expose
    private Integer quantity;
    @SerializedName("actual_design_qty")
    @Expose
    private Integer actualDesignQty;
    /**
     * A single object, not a list, and of the orders package's Variant type, not the returns one.
     */
    @SerializedName("variants")
    @Expose
    private Variant variants;
    /**
     * Type and source are free strings kept as received.
     */
    @SerializedName("type")
    @Expose
    private String type;
    @SerializedName("source")
    @Expose
    private String source;

    public Integer getDesignId() {
        return designId;
    }

    public String getTitle() {
        return title;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getDesignerName() {
        return designerName;
    }

    public Double getPrice() {
        return price;
    }

    public Double getSoldAtPrice() {
        return soldAtPrice;
    }

    public Double getDiscount() {
        return discount;
    }

    public Double getRating() {
        return rating;
    }

    public Integer getNumberOfRatings() {
        return numberOfRatings;
    }

    public Integer getNumberOfReviews() {
        return numberOfReviews;
    }

    public Integer getQuantity() {
        return quantity;
    }

    public Integer getActualDesignQty() {
        return actualDesignQty;
    }

    public Variant getVariants() {
        return variants;
    }

    public String getType() {
        return type;
    }

    public String getSource() {
        return source;
    }
}
