/*
 * Holds one design entry from a feed, as Gson maps it from JSON. Each field is bound to a
 * snake_case key through @SerializedName, and the getters and setters read and write the fields
 * with no checks or conversion. Every field is a reference type, so a key that is missing or null
 * in the JSON leaves the field null, and callers must test for null before unboxing a number or
 * flag. The images list is the only field that starts non-null.
 */
package com.synera.android.models.feeds;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.synera.android.models.productDetail.Image;

import java.util.ArrayList;

/**
 * The annotation only quiets unused-member warnings. Gson reaches the fields by reflection, so a
 * field is filled from JSON even when no code calls its accessors.
 */
@SuppressWarnings("unused")
public class FeedDesign {

    @Expose
    @SerializedName("average_rating")
    private Float averageRating;
    @Expose
    @SerializedName("brand")
    private String brand;
    @Expose
    @SerializedName("cached_slug")
    private String cachedSlug;
    @Expose
    @SerializedName("category_name")
    private String categoryName;
    @Expose
    @SerializedName("design_path")
    private String designPath;
    @Expose
    @SerializedName("design_share_url")
    private String designShareUrl;
    @Expose
    @SerializedName("designer")
    private String designer;
    @Expose
    @SerializedName("designer_id")
    private Integer designerId;
    @Expose
    @SerializedName("designer_image")
    private String designerImage;
    @Expose
    @SerializedName("designer_rating")
    private Double designerRating;
    @Expose
    @SerializedName("discount_percent")
    private Integer discountPercent;
    @Expose
    @SerializedName("discount_price")
    private Double discountPrice;
    @Expose
    @SerializedName("grade")
    private Integer grade;
    @Expose
    @SerializedName("hex_symbol")
    private String hexSymbol;
    @Expose
    @SerializedName("id")
    private Integer id;

    /**
     * These accessors sit above the field declarations they use. Gson matches fields by key name
     * when reading, so where a field is declared does not change parsing.
     */
    public ProductOffer getProductOffer() {
        return productOffer;
    }

    public void setProductOffer(ProductOffer productOffer) {
        this.productOffer = productOffer;
    }

    /**
     * Because the field is a Long, a JSON number with a fraction, such as 1.5, or one beyond the
     * long range makes Gson throw instead of rounding.
     */
    public Long getPromotionOfferEndTime() {
        return promotionOfferEndTime;
    }

    public void setPromotionOfferEndTime(Long promotionOfferEndTime) {
        this.promotionOfferEndTime = promotionOfferEndTime;
    }

    /**
     * If the "images" key is absent, the list built here stays empty, because Gson creates the
     * object through the implicit no-arg constructor. If the key is present with an explicit null,
     * Gson replaces the list with null.
     */
    @Expose
    @SerializedName("images")
    private ArrayList<Image> images = new ArrayList<>();
    @Expose
    @SerializedName("synera_certified")
    private Boolean syneraCertified;
    @Expose
    @SerializedName("price")
    private Double price;
    @Expose
    @SerializedName("product_offer")
    private ProductOffer productOffer;
    @Expose
    @SerializedName("promotion_offer_end_time")
    private Long promotionOfferEndTime;
    @Expose
    @SerializedName("state")
    private String state;
    @Expose
    @SerializedName("string_symbol")
    private String stringSymbol;
    @Expose
    @SerializedName("symbol")
    private String symbol;
    @Expose
    @SerializedName("title")
    private String title;
    /**
     * The JSON key "total_designer_designs" differs from the field name. Renaming the field is
     * safe, but a change to the server key must be made here.
     */
    @Expose
    @SerializedName("total_designer_designs")
    private Integer totalDesigns;
    @Expose
    @SerializedName("total_review")
    private Integer totalReview;
    @Expose
    private String type;
    @Expose
    @SerializedName("wishlist_count")
    private Integer wishlistCount;
    /**
     * Typed as Object, so Gson keeps whatever JSON type arrives. With default settings a number
     * such as 42 becomes the Double 42.0, a string stays a String, and a JSON object becomes a
     * map.
     */
    @Expose
    @SerializedName("wishlist_id")
    private Object wishlistId;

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

    public Float getAverageRating() {
        return averageRating;
    }

    public void setAverageRating(Float averageRating) {
        this.averageRating = averageRating;
    }

    /**
     * Returns the stored Integer, or null, typed as Object, so callers must cast to use it as a
     * number.
     */
    public Object getTotalReview() {
        return totalReview;
    }

    public void setTotalReview(Integer totalReview) {
        this.totalReview = totalReview;
    }

    public Boolean getSyneraCertified() {
        return syneraCertified;
    }

    public void setSyneraCertified(Boolean syneraCertified) {
        this.syneraCertified = syneraCertified;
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

    public Double getDiscountPrice() {
        return discountPrice;
    }

    public void setDiscountPrice(Double discountPrice) {
        this.discountPrice = discountPrice;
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

    /**
     * Returns the stored list itself, not a copy, so adding to or removing from it changes this
     * object. It is null if setImages was given null or the JSON held null.
     */
    public ArrayList<Image> getImages() {
        return images;
    }

    public void setImages(ArrayList<Image> images) {
        this.images = images;
    }

    public Integer getWishlistCount() {
        return wishlistCount;
    }

    public void setWishlistCount(Integer wishlistCount) {
        this.wishlistCount = wishlistCount;
    }

    public Object getWishlistId() {
        return wishlistId;
    }

    public void setWishlistId(Object wishlistId) {
        this.wishlistId = wishlistId;
    }

    public Integer getDesignerId() {
        return designerId;
    }

    public void setDesignerId(Integer designerId) {
        this.designerId = designerId;
    }

    public String getDesignerImage() {
        return designerImage;
    }

    public void setDesignerImage(String designerImage) {
        this.designerImage = designerImage;
    }

    public String getDesignShareUrl() {
        return designShareUrl;
    }

    public void setDesignShareUrl(String designShareUrl) {
        this.designShareUrl = designShareUrl;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Integer getTotalDesigns() {
        return totalDesigns;
    }

    public void setTotalDesigns(Integer totalDesigns) {
        this.totalDesigns = totalDesigns;
    }
}
