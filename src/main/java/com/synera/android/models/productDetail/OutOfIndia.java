/*
 * Gson model with note, time and charges strings kept exactly as the JSON gives them; each is null
 * when its key is absent.
 */
package com.synera.android.models.productDetail;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class OutOfIndia {

    @SerializedName("note")
    @Expose
    private String note;
    @SerializedName("time")
    @Expose
    private String time;
    @SerializedName("charges")
    @Expose
    private String charges;

    public String getNote() {
        return note;
    }

    public String getTime() {
        return time;
    }

    public String getCharges() {
        return charges;
    }
}
