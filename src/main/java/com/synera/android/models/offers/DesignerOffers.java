package com.synera.android.models.offers;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One page of offers. The designer app also gets the designer's coupons, shown as offers
 * after them. next_page is null on the last page.
 */
public class DesignerOffers {

    @SerializedName("offers")
    @Expose
    private List<Offer> offers;
    @SerializedName("coupons")
    @Expose
    private List<Offer> coupons;
    @SerializedName("total_pages")
    @Expose
    private Integer totalPages;
    @SerializedName("next_page")
    @Expose
    private Integer nextPage;

    public List<Offer> getOffers() {
        return offers;
    }

    public List<Offer> getCoupons() {
        return coupons;
    }

    public Integer getTotalPages() {
        return totalPages;
    }

    public Integer getNextPage() {
        return nextPage;
    }

}
