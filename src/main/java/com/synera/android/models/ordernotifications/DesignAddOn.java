/*
 * Gson model of one add-on on an order notification line, holding its name and snapshot_price as
 * the raw JSON strings behind read-only getters.
 */
package com.synera.android.models.ordernotifications;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Add-on of an order notification line.
 */
public class DesignAddOn {

    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("snapshot_price")
    @Expose
    private String snapshotPrice;

    public String getName() {
        return name;
    }

    public String getSnapshotPrice() {
        return snapshotPrice;
    }

}
