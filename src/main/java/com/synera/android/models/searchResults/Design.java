package com.synera.android.models.searchResults;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model for one search result entry. Every field is a boxed type, so any key absent from the
 * JSON reads back as null. Unboxing such a getter result, for example in a condition on
 * getReadyToShip(), then throws NullPointerException.
 */
public class Design {

    @SerializedName("category_name")
    @Expose
    private String categoryName;
    @Expose
    private Integer id;
    @Expose
    private String title;
    @SerializedName("rating")
    @Expose
    private Float rating;
    /**
     * Declared as Object, so Gson picks the runtime type from the JSON itself: a number arrives as
     * Double, a string as String, an object as a map and an array as a list. Callers must check
     * the type before casting.
     */
    @SerializedName("designer_rating")
    @Expose
    private Object designerRating;
    @SerializedName("design_href")
    @Expose
    private String designHref;
    @SerializedName("hex_symbol")
    @Expose
    private String hexSymbol;
    @Expose
    private String symbol;
    @SerializedName("string_symbol")
    @Expose
    private String stringSymbol;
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
    @SerializedName("discount_percent")
    @Expose
    private Double discountPercent;
    @Expose
    private String designer;
    /**
     * This Sizes is the one in this package, not com.synera.android.models.cart.Sizes used by the
     * survey line items.
     */
    @Expose
    private Sizes sizes;
    @SerializedName("total_review")
    @Expose
    private Integer totalReview;
    @SerializedName("ready_to_ship")
    @Expose
    private Boolean readyToShip;
    /**
     * Long rather than Integer, so values beyond int range still parse.
     */
    @SerializedName("wishlist_id")
    @Expose
    private Long wishListId;
    @SerializedName("promotion_offer_end_time")
    @Expose
    private Long promotionOfferEndTime;
    @SerializedName("synera_certified")
    @Expose
    private Boolean syneraCertified;
    /**
     * Filled from a nested "product_offer" object; null when the key is absent or null.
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

    public Long getWishListId() {
        return wishListId;
    }

    public void setWishListId(Long wishListId) {
        this.wishListId = wishListId;
    }

    /**
     *
     * @return
     * The categoryName
     */
    public String getCategoryName() {
        return categoryName;
    }

    /**
     *
     * @param categoryName
     * The category_name
     */
    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    /**
     *
     * @return
     * The id
     */
    public Integer getId() {
        return id;
    }

    /**
     *
     * @param id
     * The id
     */
    public void setId(Integer id) {
        this.id = id;
    }

    /**
     *
     * @return
     * The title
     */
    public String getTitle() {
        return title;
    }

    /**
     *
     * @param title
     * The title
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     *
     * @return
     * The rating
     */
    public Float getRating() {
        return rating;
    }

    /**
     *
     * @param rating
     * The rating
     */
    public void setRating(Float rating) {
        this.rating = rating;
    }

    /**
     *
     * @return
     * The designerRating
     */
    public Object getDesignerRating() {
        return designerRating;
    }

    /**
     *
     * @param designerRating
     * The designer_rating
     */
    public void setDesignerRating(Object designerRating) {
        this.designerRating = designerRating;
    }

    /**
     *
     * @return
     * The designHref
     */
    public String getDesignHref() {
        return designHref;
    }

    /**
     *
     * @param designHref
     * The design_href
     */
    public void setDesignHref(String designHref) {
        this.designHref = designHref;
    }

    /**
     *
     * @return
     * The hexSymbol
     */
    public String getHexSymbol() {
        return hexSymbol;
    }

    /**
     *
     * @param hexSymbol
     * The hex_symbol
     */
    public void setHexSymbol(String hexSymbol) {
        this.hexSymbol = hexSymbol;
    }

    /**
     *
     * @return
     * The symbol
     */
    public String getSymbol() {
        return symbol;
    }

    /**
     *
     * @param symbol
     * The symbol
     */
    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    /**
     *
     * @return
     * The stringSymbol
     */
    public String getStringSymbol() {
        return stringSymbol;
    }

    /**
     *
     * @param stringSymbol
     * The string_symbol
     */
    public void setStringSymbol(String stringSymbol) {
        this.stringSymbol = stringSymbol;
    }

    /**
     *
     * @return
     * The price
     */
    public Double getPrice() {
        return price;
    }

    /**
     *
     * @param price
     * The price
     */
    public void setPrice(Double price) {
        this.price = price;
    }

    /**
     *
     * @return
     * The inrPrice
     */
    public Double getInrPrice() {
        return inrPrice;
    }

    /**
     *
     * @param inrPrice
     * The inr_price
     */
    public void setInrPrice(Double inrPrice) {
        this.inrPrice = inrPrice;
    }

    /**
     *
     * @return
     * The discountPrice
     */
    public Double getDiscountPrice() {
        return discountPrice;
    }

    /**
     *
     * @param discountPrice
     * The discount_price
     */
    public void setDiscountPrice(Double discountPrice) {
        this.discountPrice = discountPrice;
    }

    /**
     *
     * @return
     * The inrDiscountPrice
     */
    public Double getInrDiscountPrice() {
        return inrDiscountPrice;
    }

    /**
     *
     * @param inrDiscountPrice
     * The inr_discount_price
     */
    public void setInrDiscountPrice(Double inrDiscountPrice) {
        this.inrDiscountPrice = inrDiscountPrice;
    }

    /**
     *
     * @return
     * The discountPercent
     */
    public Double getDiscountPercent() {
        return discountPercent;
    }

    /**
     *
     * @param discountPercent
     * The discount_percent
     */
    public void setDiscountPercent(Double discountPercent) {
        this.discountPercent = discountPercent;
    }

    /**
     *
     * @return
     * The designer
     */
    public String getDesigner() {
        return designer;
    }

    /**
     *
     * @param designer
     * The designer
     */
    public void setDesigner(String designer) {
        this.designer = designer;
    }

    /**
     *
     * @return
     * The sizes
     */
    public Sizes getSizes() {
        return sizes;
    }

    /**
     *
     * @param sizes
     * The sizes
     */
    public void setSizes(Sizes sizes) {
        this.sizes = sizes;
    }

    /**
     *
     * @return
     * The totalReview
     */
    public Integer getTotalReview() {
        return totalReview;
    }

    /**
     *
     * @param totalReview
     * The total_review
     */
    public void setTotalReview(Integer totalReview) {
        this.totalReview = totalReview;
    }

    /**
     *
     * @return
     * The readyToShip
     */
    public Boolean getReadyToShip() {
        return readyToShip;
    }
    /*
    * @param readyToShip
    * The ready to ship
    */
    public void setReadyToShip(Boolean readyToShip) {
        this.readyToShip = readyToShip;
    }

}
