package com.synera.android.models.surveys;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.synera.android.models.cart.Sizes;

/**
 * Gson model for one entry of FeedBack's "line_items" list. Its Sizes comes from the cart package,
 * not the searchResults one used by Design.
 */
public class LineItem {

    @SerializedName("design_id")
    @Expose
    private Integer designId;
    @Expose
    private String title;
    @Expose
    private Sizes sizes;
    @Expose
    private String designer;
    /**
     * The key "stitching_req" binds to stitchingRequired. Being a Boolean, it is null when the key
     * is absent, so unboxing it can throw.
     */
    @SerializedName("stitching_req")
    @Expose
    private Boolean stitchingRequired;

    /**
     *
     * @return
     * The designId
     */
    public Integer getDesignId() {
        return designId;
    }

    /**
     *
     * @param designId
     * The design_id
     */
    public void setDesignId(Integer designId) {
        this.designId = designId;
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
     * The stitchingRequired
     */
    public Boolean getStitchingRequired() {
        return stitchingRequired;
    }
    /**
     *
     * @param stitchingRequired
     * The Stitching required
     */
    public void setStitchingRequired(Boolean stitchingRequired) {
        this.stitchingRequired = stitchingRequired;
    }



}
