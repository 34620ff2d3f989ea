/*
 * Gson model wrapping the customer_panel_notification array; the getter returns the parsed list of
 * Notification items itself, null when the key is absent.
 */
package com.synera.android.models.notifications;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The in-app message list sent by the server.
 */
public class CustomerPanelNotification {

    @SerializedName("customer_panel_notification")
    @Expose
    private List<Notification> customerPanelNotification;

    public List<Notification> getCustomerPanelNotification() {
        return customerPanelNotification;
    }

}
