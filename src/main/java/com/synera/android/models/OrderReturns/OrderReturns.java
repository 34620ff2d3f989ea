/*
 * One page of returns as Gson reads it, together with the total number of pages.
 */
package com.synera.android.models.OrderReturns;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model of one page of the returns list.
 */
public class OrderReturns {

    @SerializedName("returns")
    @Expose
    private List<Return> returns;
    /**
     * Boxed, so it is null when the server sends no count.
     */
    @SerializedName("total_pages")
    @Expose
    private Integer totalPages;

    public List<Return> getReturns() {
        return returns;
    }

    public Integer getTotalPages() {
        return totalPages;
    }
}
