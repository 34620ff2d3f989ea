/*
 * Gson binds one design record from JSON into this bean: ids and text, list prices and discounted
 * prices in two forms, a discount percent, ratings and review count, flags, and nested sizes and
 * offer objects. The getters and setters only read and write fields and compute nothing; a
 * discounted price or percent is taken as sent, not derived from price. Every field is boxed, so a
 * missing key leaves null.
 */
package com.synera.android.models.Recents;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Design {

    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("title")
    @Expose
    private String title;
    @SerializedName("category_name")
    @Expose
    private String categoryName;
    @SerializedName("design_path")
    @Expose
    private String designPath;
    /**
     * grade is an Integer, so a fractional JSON value such as 2.5 makes Gson throw during parsing.
     */
    @SerializedName("grade")
    @Expose
    private Integer grade;
    /**
     * The JSON key average_rating lands in a field named rating, so a search for the key will not
     * find the getter, which is getRating.
     */
    @SerializedName("average_rating")
    @Expose
    private Float rating;
    @SerializedName("designer_rating")
    @Expose
    private Double designerRating;
    @SerializedName("hex_symbol")
    @Expose
    private String hexSymbol;
    /**
     * price and discountPrice come paired with inrPrice and inrDiscountPrice; the class keeps each
     * as sent and applies no conversion between them, so callers choose which pair to show.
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
     * discountPercent is taken as sent; for example, price 1000 and discountPrice 800 do not set
     * it to 20 here.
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
    @SerializedName("state")
    @Expose
    private String state;
    @SerializedName("sizes")
    @Expose
    private Sizes sizes;
    /**
     * symbol, hexSymbol and strCurrencySymbol hold three separate JSON values (symbol, hex_symbol,
     * string_symbol); the getters return them unchanged, and string_symbol is read through
     * getStrCurrencySymbol.
     */
    @SerializedName("symbol")
    @Expose
    private String symbol;
    @SerializedName("string_symbol")
    @Expose
    private String strCurrencySymbol;
    @SerializedName("total_review")
    @Expose
    private Integer totalReview;
    /**
     * readyToShip and syneraCertified are boxed Booleans, so a condition like if
     * (design.getReadyToShip()) throws NullPointerException when the key was absent, while
     * Boolean.TRUE.equals(...) treats null as false.
     */
    @SerializedName("ready_to_ship")
    @Expose
    private Boolean readyToShip;

    /**
     * Long, so a whole number beyond the int range still parses; the class neither states nor
     * converts its unit, and null means the key was absent.
     */
    @SerializedName("promotion_offer_end_time")
    @Expose
    private Long promotionOfferEndTime;

    @SerializedName("synera_certified")
    @Expose
    private Boolean syneraCertified;

    /**
     * Nested object bound by Gson's reflection; null when the JSON has no product_offer key.
     */
    @SerializedName("product_offer")
    @Expose
    private ProductOffer productOffer;

    public ProductOffer getProductOffer() {
        return productOffer;
    }

    public void setProductOffer(ProductOffer productOffer) {
        this.productOffer = productOffer;
    }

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

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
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

    public Float getRating() {
        return rating;
    }

    public void setRating(Float rating) {
        this.rating = rating;
    }

    /**
     * Returns the Double field typed as Object, so callers must cast to Double or Number to use
     * it, while setDesignerRating takes a Double; changing the return type would change every
     * caller's compile-time type.
     */
    public Object getDesignerRating() {
        return designerRating;
    }

    public void setDesignerRating(Double designerRating) {
        this.designerRating = designerRating;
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

    public Sizes getSizes() {
        return sizes;
    }

    public void setSizes(Sizes sizes) {
        this.sizes = sizes;
    }

    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public String getStrCurrencySymbol() {
        return strCurrencySymbol;
    }

    public void setStrCurrencySymbol(String strCurrencySymbol) {
        this.strCurrencySymbol = strCurrencySymbol;
    }

    public Integer getTotalReview() {
        return totalReview;
    }

    public void setTotalReview(Integer totalReview) {
        this.totalReview = totalReview;
    }

    public Boolean getReadyToShip() {
        return readyToShip;
    }

    public void setReadyToShip(Boolean readyToShip) {
        this.readyToShip = readyToShip;
    }
}
