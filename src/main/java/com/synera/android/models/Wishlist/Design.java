/*
 * Holds one design entry as decoded from JSON by Gson. Each field is filled from the key named in
 * its @SerializedName annotation, or from the field name itself where no annotation is given. No
 * method does more than read or write its field, so values come out exactly as the server sent
 * them. Every boxed field is null when its key is missing. The sizes and product offer objects are
 * decoded the same way into their own types.
 */
package com.synera.android.models.Wishlist;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson fills the fields by reflection, not through the setters, so code added to a setter does not
 * run during parsing.
 */
public class Design {
    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("title")
    @Expose
    private String title;
    /**
     * Read from the average_rating key, not from a key called rating, so changing the annotation
     * changes what gets parsed.
     */
    @SerializedName("average_rating")
    @Expose
    private Float rating;
    @Expose
    private int stock;
    @SerializedName("category_name")
    @Expose
    private String categoryName;
    @SerializedName("design_path")
    @Expose
    private String designPath;
    /**
     * One of three currency-symbol fields kept side by side. hexSymbol, strCurrencySymbol and
     * symbol come from separate keys, and nothing here keeps them consistent with each other.
     */
    @SerializedName("hex_symbol")
    @Expose
    private String hexSymbol;
    /**
     * Price and its inr counterparts come from separate keys. No conversion happens here, so each
     * value is what the response carried, and each can be null on its own.
     */
    @SerializedName("price")
    @Expose
    private Double price;
    @SerializedName("inr_price")
    @Expose
    private Double inrPrice;
    @SerializedName("discount_price")
    @Expose
    private Double discountPrice;
    @SerializedName("inr_discount_price")
    @Expose
    private Double inrDiscountPrice;
    /**
     * Held as sent and not recomputed from price and discountPrice.
     */
    @SerializedName("discount_percent")
    @Expose
    private Double discountPercent;
    @SerializedName("designer")
    @Expose
    private String designer;
    @SerializedName("brand")
    @Expose
    private String brand;
    @SerializedName("cached_slug")
    @Expose
    private String cachedSlug;
    @SerializedName("grade")
    @Expose
    private Integer grade;
    @SerializedName("state")
    @Expose
    private String state;
    @SerializedName("wishlist_id")
    @Expose
    private Integer wishlistId;
    @SerializedName("sizes")
    @Expose
    private Sizes sizes;
    @SerializedName("string_symbol")
    @Expose
    private String strCurrencySymbol;
    @SerializedName("symbol")
    @Expose
    private String symbol;
    @SerializedName("total_review")
    @Expose
    private Integer totalReview;
    @SerializedName("ready_to_ship")
    @Expose
    private Boolean readyToShip;

    /**
     * This getter and setter sit above the field they use; productOffer is declared further down,
     * which Java allows for instance fields referenced inside methods.
     */
    public ProductOffer getProductOffer() {
        return productOffer;
    }

    public void setProductOffer(ProductOffer productOffer) {
        this.productOffer = productOffer;
    }

    @Expose
    @SerializedName("product_offer")
    private ProductOffer productOffer;

    @Expose
    @SerializedName("synera_certified")
    private Boolean syneraCertified;

    public Boolean getSyneraCertified() {
        return syneraCertified;
    }

    public void setSyneraCertified(Boolean syneraCertified) {
        this.syneraCertified = syneraCertified;
    }

    public Long getPromotionOfferEndTime() {
        return promotionOfferEndTime;
    }

    public void setPromotionOfferEndTime(Long promotionOfferEndTime) {
        this.promotionOfferEndTime = promotionOfferEndTime;
    }

    /**
     * Whole-number value from promotion_offer_end_time. It is null when the key is absent, so
     * callers need a null check before unboxing.
     */
    @Expose
    @SerializedName("promotion_offer_end_time")
    private Long promotionOfferEndTime;


    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public Float getRating() {
        return rating;
    }

    public void setRating(Float rating) {
        this.rating = rating;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getDesignPath() {
        return designPath;
    }

    public void setDesignPath(String designPath) {
        this.designPath = designPath;
    }

    public String getHexSymbol() {
        return hexSymbol;
    }

    public void setHexSymbol(String hexSymbol) {
        this.hexSymbol = hexSymbol;
    }

    public Double getPrice() {
        return price;
    }

    public void setPrice(Double price) {
        this.price = price;
    }

    public Double getInrPrice() {
        return inrPrice;
    }

    public void setInrPrice(Double inrPrice) {
        this.inrPrice = inrPrice;
    }

    public Double getDiscountPrice() {
        return discountPrice;
    }

    public void setDiscountPrice(Double discountPrice) {
        this.discountPrice = discountPrice;
    }

    public Double getInrDiscountPrice() {
        return inrDiscountPrice;
    }

    public void setInrDiscountPrice(Double inrDiscountPrice) {
        this.inrDiscountPrice = inrDiscountPrice;
    }

    public Double getDiscountPercent() {
        return discountPercent;
    }

    public void setDiscountPercent(Double discountPercent) {
        this.discountPercent = discountPercent;
    }

    public String getDesigner() {
        return designer;
    }

    public void setDesigner(String designer) {
        this.designer = designer;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getCachedSlug() {
        return cachedSlug;
    }

    public void setCachedSlug(String cachedSlug) {
        this.cachedSlug = cachedSlug;
    }

    public Integer getGrade() {
        return grade;
    }

    public void setGrade(Integer grade) {
        this.grade = grade;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public Integer getWishlistId() {
        return wishlistId;
    }

    public void setWishlistId(Integer wishlistId) {
        this.wishlistId = wishlistId;
    }

    public Sizes getSizes() {
        return sizes;
    }

    public void setSizes(Sizes sizes) {
        this.sizes = sizes;
    }

    /**
     * Returns a primitive, so unlike the boxed getters it never yields null; 0 may also mean the
     * key was missing.
     */
    public int getStock() {
        return stock;
    }

    public void setStock(int stock) {
        this.stock = stock;
    }

    public String getStrCurrencySymbol() {
        return strCurrencySymbol;
    }

    public void setStrCurrencySymbol(String strCurrencySymbol) {
        this.strCurrencySymbol = strCurrencySymbol;
    }

    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public Integer getTotalReview() {
        return totalReview;
    }

    public void setTotalReview(Integer totalReview) {
        this.totalReview = totalReview;
    }

    /**
     * Boxed Boolean that is null when ready_to_ship was not sent, and unboxing it in a condition
     * then throws NullPointerException.
     */
    public Boolean getReadyToShip() {
        return readyToShip;
    }

    public void setReadyToShip(Boolean readyToShip) {
        this.readyToShip = readyToShip;
    }

}
