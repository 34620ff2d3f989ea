package com.synera.android.models.cart;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Offer attached to a cart line: msg is the headline, key/value open the offer listing, tnc and
 * description_msg fill the terms dialog.
 */
public class ProductOffer {

    @SerializedName("msg")
    @Expose
    private String msg;
    @SerializedName("description_msg")
    @Expose
    private String descriptionMsg;
    @SerializedName("key")
    @Expose
    private String key;
    @SerializedName("value")
    @Expose
    private String value;
    @SerializedName("tnc")
    @Expose
    private List<String> tnc;

    public String getMsg() {
        return msg;
    }

    public String getDescriptionMsg() {
        return descriptionMsg;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public List<String> getTnc() {
        return tnc;
    }

}
