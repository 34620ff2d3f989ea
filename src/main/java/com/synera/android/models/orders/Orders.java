/*
 * Gson model of one page of orders plus total_pages. Both read as null when the JSON omits them.
 */
package com.synera.android.models.orders;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One page of user/orders/confirmed or user/orders/canceled.
 */
public class Orders {

    @SerializedName("orders")
    @Expose
    private List<Order> orders;
    @SerializedName("total_pages")
    @Expose
    private Integer totalPages;

    public List<Order> getOrders() {
        return orders;
    }

    public Integer getTotalPages() {
        return totalPages;
    }

}
