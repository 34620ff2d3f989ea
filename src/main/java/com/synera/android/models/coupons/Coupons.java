/*
 * Gson model of one page of coupons: the page's Coupon list plus the page count and next page
 * number, each returned as parsed.
 */
package com.synera.android.models.coupons;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One page of designer coupons. next_page is null on the last page.
 */
public class Coupons {

    @SerializedName("coupons")
    @Expose
    private List<Coupon> coupons;
    @SerializedName("total_pages")
    @Expose
    private Integer totalPages;
    /**
     * Boxed, so the null on the last page can be tested directly; unboxing it to int would throw.
     */
    @SerializedName("next_page")
    @Expose
    private Integer nextPage;

    public List<Coupon> getCoupons() {
        return coupons;
    }

    public Integer getTotalPages() {
        return totalPages;
    }

    public Integer getNextPage() {
        return nextPage;
    }

}
