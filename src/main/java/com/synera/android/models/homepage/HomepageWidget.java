package com.synera.android.models.homepage;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.synera.android.models.searchResults.Design;

import java.util.List;

/**
 * One widget of the dynamic home page. "type" selects the view (HomeLongAdapter returns -1 for
 * an unknown type and must never get null); banners and blocks carry board_items, custom design
 * scrollers carry design_items. key/value is the "more" link.
 */
public class HomepageWidget {

    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("type")
    @Expose
    private String type;
    @SerializedName("key")
    @Expose
    private String key;
    @SerializedName("value")
    @Expose
    private String value;
    /**
     * Width divided by height. Boxed: null when absent, which callers that take a float unbox.
     */
    @SerializedName("aspect_ratio")
    @Expose
    private Float aspectRatio;
    /**
     * Epoch milliseconds; null or non-positive hides the block timer.
     */
    @SerializedName("promotion_offer_end_time")
    @Expose
    private Long promotionOfferEndTime;
    /**
     * Gson fills List fields with an ArrayList, which the story widget's cast relies on.
     */
    @SerializedName("board_items")
    @Expose
    private List<BoardItem> boardItems;
    @SerializedName("design_items")
    @Expose
    private List<Design> designItems;

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public Float getAspectRatio() {
        return aspectRatio;
    }

    public Long getPromotionOfferEndTime() {
        return promotionOfferEndTime;
    }

    public List<BoardItem> getBoardItems() {
        return boardItems;
    }

    public List<Design> getDesignItems() {
        return designItems;
    }

}
