/*
 * Holds one story item within a story collection: a product-like record with title, ratings,
 * prices in two forms, designer details and stock, bound by Gson from snake_case keys. Fields are
 * set either by Gson or by the long constructor, and the accessors read and write them without
 * checks or conversion. Every field except the variant flag is a reference type, so a missing or
 * null key leaves it null. The flag falls back to false in that case.
 */
package com.synera.android.models.homepage;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Story {
    @Expose
    @SerializedName("id")
    private Integer id;

    @Expose
    @SerializedName("title")
    private String title;

    @Expose
    @SerializedName("average_rating")
    private Double averageRating;

    /**
     * Typed as Object, so Gson keeps the raw JSON type. A count of 12 arrives as the Double 12.0,
     * a string stays a String, and callers must check the type before using it as a number.
     */
    @Expose
    @SerializedName("total_review")
    private Object totalReview;

    @Expose
    @SerializedName("synera_certified")
    private Boolean syneraCertified;

    @Expose
    @SerializedName("premium")
    private Boolean premium;

    @Expose
    @SerializedName("category_name")
    private String categoryName;

    @Expose
    @SerializedName("category_id")
    private Integer categoryId;

    @Expose
    @SerializedName("design_path")
    private String designPath;

    @Expose
    @SerializedName("hex_symbol")
    private String hexSymbol;

    @Expose
    @SerializedName("symbol")
    private String symbol;

    @Expose
    @SerializedName("string_symbol")
    private String stringSymbol;

    @Expose
    @SerializedName("price")
    private Double price;

    /**
     * The INR amounts are stored next to price and discountPrice as separate values. Nothing here
     * converts between the two forms or recomputes discountPercent from the prices.
     */
    @Expose
    @SerializedName("inr_price")
    private Double inrPrice;

    @Expose
    @SerializedName("discount_price")
    private Double discountPrice;

    @Expose
    @SerializedName("inr_discount_price")
    private Double inrDiscountPrice;

    /**
     * Read as an Integer, so a JSON value with a fraction, such as 12.5, makes Gson throw rather
     * than truncate.
     */
    @Expose
    @SerializedName("discount_percent")
    private Integer discountPercent;

    @Expose
    @SerializedName("designer")
    private String designer;

    @Expose
    @SerializedName("brand")
    private String brand;

    @Expose
    @SerializedName("cached_slug")
    private String cachedSlug;

    @Expose
    @SerializedName("designer_rating")
    private Double designerRating;

    @Expose
    @SerializedName("state")
    private String state;

    /**
     * A missing stock key leaves null, not 0, so a null check must come before any comparison.
     */
    @Expose
    @SerializedName("stock")
    private Integer stock;

    @Expose
    @SerializedName("type")
    private String type;

    @Expose
    @SerializedName("likes_count")
    private Integer likesCount;

    @Expose
    @SerializedName("ready_to_ship")
    private Boolean readyToShip;

    /**
     * Unlike the Long end time in the feed design model, this is an Object. A numeric time
     * therefore arrives as a Double under Gson's defaults, and callers needing a long must convert
     * it.
     */
    @Expose
    @SerializedName("promotion_offer_end_time")
    private Object promotionOfferEndTime;

    @Expose
    @SerializedName("grade")
    private Integer grade;

    @Expose
    @SerializedName("sizes")
    private Sizes sizes;

    @Expose
    @SerializedName("rating")
    private Double rating;

    /**
     * Typed as Object, so with Gson's defaults a numeric id such as 42 becomes 42.0 and a string
     * id stays a String.
     */
    @Expose
    @SerializedName("wishlist_id")
    private Object wishlistId;

    /**
     * Kept as the raw string from JSON. Nothing in this class parses it into a time.
     */
    @Expose
    @SerializedName("designer_discount_end_time")
    private String designerDiscountEndTime;

    /**
     * This is read from the key "is_variant_present". Because the field is a primitive, Gson
     * leaves it false when that key is missing or null.
     */
    @Expose
    @SerializedName("is_variant_present")
    private boolean is_variant;


    /**
     * Gson uses this no-arg constructor to create instances, so the fields start at their Java
     * defaults before the JSON values are applied.
     */
    public Story () {}

    /**
     * Assigns every field except is_variant, which is not a parameter and stays false. Several
     * neighbouring parameters share a type, such as the four Double prices, so swapped arguments
     * still compile and store values in the wrong fields.
     */
    public Story(Integer id, String title, Double averageRating, Object totalReview, Boolean syneraCertified, Boolean premium, String categoryName, Integer categoryId, String designPath, String hexSymbol, String symbol, String stringSymbol, Double price, Double inrPrice, Double discountPrice, Double inrDiscountPrice, Integer discountPercent, String designer, String brand, String cachedSlug, Double designerRating, String state, Integer stock, String type, Integer likesCount, Boolean readyToShip, Object promotionOfferEndTime, Integer grade, Sizes sizes, Double rating, Object wishlistId, String designerDiscountEndTime) {
        this.id = id;
        this.title = title;
        this.averageRating = averageRating;
        this.totalReview = totalReview;
        this.syneraCertified = syneraCertified;
        this.premium = premium;
        this.categoryName = categoryName;
        this.categoryId = categoryId;
        this.designPath = designPath;
        this.hexSymbol = hexSymbol;
        this.symbol = symbol;
        this.stringSymbol = stringSymbol;
        this.price = price;
        this.inrPrice = inrPrice;
        this.discountPrice = discountPrice;
        this.inrDiscountPrice = inrDiscountPrice;
        this.discountPercent = discountPercent;
        this.designer = designer;
        this.brand = brand;
        this.cachedSlug = cachedSlug;
        this.designerRating = designerRating;
        this.state = state;
        this.stock = stock;
        this.type = type;
        this.likesCount = likesCount;
        this.readyToShip = readyToShip;
        this.promotionOfferEndTime = promotionOfferEndTime;
        this.grade = grade;
        this.sizes = sizes;
        this.rating = rating;
        this.wishlistId = wishlistId;
        this.designerDiscountEndTime = designerDiscountEndTime;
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

    public Double getAverageRating() {
        return averageRating;
    }

    public void setAverageRating(Double averageRating) {
        this.averageRating = averageRating;
    }

    public Object getTotalReview() {
        return totalReview;
    }

    /**
     * Accepts any Object, so a value stored here may have a different type from what Gson produces
     * for the same key, which is a Double for numbers.
     */
    public void setTotalReview(Object totalReview) {
        this.totalReview = totalReview;
    }

    public Boolean getSyneraCertified() {
        return syneraCertified;
    }

    public void setSyneraCertified(Boolean syneraCertified) {
        this.syneraCertified = syneraCertified;
    }

    public Boolean getPremium() {
        return premium;
    }

    public void setPremium(Boolean premium) {
        this.premium = premium;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public Integer getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(Integer categoryId) {
        this.categoryId = categoryId;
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

    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public String getStringSymbol() {
        return stringSymbol;
    }

    public void setStringSymbol(String stringSymbol) {
        this.stringSymbol = stringSymbol;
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

    public Integer getDiscountPercent() {
        return discountPercent;
    }

    public void setDiscountPercent(Integer discountPercent) {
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

    public Double getDesignerRating() {
        return designerRating;
    }

    public void setDesignerRating(Double designerRating) {
        this.designerRating = designerRating;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public Integer getStock() {
        return stock;
    }

    public void setStock(Integer stock) {
        this.stock = stock;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Integer getLikesCount() {
        return likesCount;
    }

    public void setLikesCount(Integer likesCount) {
        this.likesCount = likesCount;
    }

    public Boolean getReadyToShip() {
        return readyToShip;
    }

    public void setReadyToShip(Boolean readyToShip) {
        this.readyToShip = readyToShip;
    }

    public Object getPromotionOfferEndTime() {
        return promotionOfferEndTime;
    }

    public void setPromotionOfferEndTime(Object promotionOfferEndTime) {
        this.promotionOfferEndTime = promotionOfferEndTime;
    }

    public Integer getGrade() {
        return grade;
    }

    public void setGrade(Integer grade) {
        this.grade = grade;
    }

    /**
     * Returns the stored reference, so changes made through it affect this story.
     */
    public Sizes getSizes() {
        return sizes;
    }

    public void setSizes(Sizes sizes) {
        this.sizes = sizes;
    }

    public Double getRating() {
        return rating;
    }

    public void setRating(Double rating) {
        this.rating = rating;
    }

    public Object getWishlistId() {
        return wishlistId;
    }

    public void setWishlistId(Object wishlistId) {
        this.wishlistId = wishlistId;
    }

    public String getDesignerDiscountEndTime() {
        return designerDiscountEndTime;
    }

    public void setDesignerDiscountEndTime(String designerDiscountEndTime) {
        this.designerDiscountEndTime = designerDiscountEndTime;
    }

    public boolean getIs_variant() {
        return is_variant;
    }

    public void setIs_variant(boolean is_variant) {
        this.is_variant = is_variant;
    }
}
