/*
 * Gson builds the whole product tree in one pass. It sets the scalar fields directly and builds
 * designer, product_offer, images, variants, addon_types, specifications, variant_size_chart and
 * addon_products as nested model objects. Every field is a boxed or reference type, so any key
 * missing from the response reads as null. Every getter returns the stored object without copying,
 * and nothing in the class computes or validates a value.
 */
package com.synera.android.models.productDetail;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Gson model of a product page: prices, stock, designer, images, variants, addons and specifications.
 */
public class ProductDetail {

    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("title")
    @Expose
    private String title;
    @SerializedName("description")
    @Expose
    private String description;
    @SerializedName("category_name")
    @Expose
    private String categoryName;
    @SerializedName("type")
    @Expose
    private String type;
    @SerializedName("state")
    @Expose
    private String state;
    /**
     * Boxed, so null means the key was absent, which is not the same as a stock of 0.
     */
    @SerializedName("quantity")
    @Expose
    private Integer quantity;
    /**
     * price, discount_price and discount_percent are separate server values that this class never
     * derives from one another: price 1000 with discount_percent 20 does not set discountPrice to
     * 800 here.
     */
    @SerializedName("price")
    @Expose
    private Double price;
    @SerializedName("discount_price")
    @Expose
    private Double discountPrice;
    @SerializedName("discount_percent")
    @Expose
    private Double discountPercent;
    /**
     * Three currency fields are kept: hex_symbol, string_symbol and symbol; unlike LineItem, there
     * is no currency_symbol key.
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
    @SerializedName("total_review")
    @Expose
    private Integer totalReview;
    /**
     * Held as a boxed Integer count of days, not a date, and null when absent.
     */
    @SerializedName("estimated_delivery_days_count")
    @Expose
    private Integer estimatedDeliveryDaysCount;
    @SerializedName("design_share_url")
    @Expose
    private String designShareUrl;
    @SerializedName("designer")
    @Expose
    private Designer designer;
    @SerializedName("product_offer")
    @Expose
    private ProductOffer productOffer;
    /**
     * Declared as ArrayList, a Serializable type, so the list of Serializable Image objects can go
     * into a Bundle as is.
     */
    @SerializedName("images")
    @Expose
    private ArrayList<Image> images;
    /**
     * Both variants and addonProducts hold lists of nested models, and each AddonProduct carries
     * its own separate Variant list.
     */
    @SerializedName("variants")
    @Expose
    private List<Variant> variants;
    @SerializedName("addon_types")
    @Expose
    private List<AddonType> addonTypes;
    @SerializedName("specifications")
    @Expose
    private Specifications specifications;
    @SerializedName("variant_size_chart")
    @Expose
    private VariantSizeChart variantSizeChart;
    @SerializedName("addon_products")
    @Expose
    private List<AddonProduct> addonProducts;
    /**
     * A boxed Float, so it parses into single precision and is null when absent.
     */
    @SerializedName("average_rating")
    @Expose
    private Float averageRating;
    /** The user's wishlist entry for this product, null when it is not in the wishlist. */
    @SerializedName("wishlist_id")
    @Expose
    private Long wishlistId;

    public Integer getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getType() {
        return type;
    }

    public String getState() {
        return state;
    }

    public Integer getQuantity() {
        return quantity;
    }

    public Double getPrice() {
        return price;
    }

    public Double getDiscountPrice() {
        return discountPrice;
    }

    public Double getDiscountPercent() {
        return discountPercent;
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

    public Integer getTotalReview() {
        return totalReview;
    }

    public Integer getEstimatedDeliveryDaysCount() {
        return estimatedDeliveryDaysCount;
    }

    public String getDesignShareUrl() {
        return designShareUrl;
    }

    public Designer getDesigner() {
        return designer;
    }

    public ProductOffer getProductOffer() {
        return productOffer;
    }

    /**
     * Returns the list Gson created, so edits made through it change this ProductDetail.
     */
    public ArrayList<Image> getImages() {
        return images;
    }

    public List<Variant> getVariants() {
        return variants;
    }

    public List<AddonType> getAddonTypes() {
        return addonTypes;
    }

    public Specifications getSpecifications() {
        return specifications;
    }

    public VariantSizeChart getVariantSizeChart() {
        return variantSizeChart;
    }

    public List<AddonProduct> getAddonProducts() {
        return addonProducts;
    }

    public Float getAverageRating() {
        return averageRating;
    }

    public Long getWishlistId() {
        return wishlistId;
    }
}
