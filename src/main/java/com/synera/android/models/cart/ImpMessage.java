/*
 * Holds one highlighted cart message, with its text and two colour strings, decoded by Gson from
 * msg_text, bg_color and msg_color. Each accessor only reads or writes its field, and fields left
 * out of the JSON stay null.
 */
package com.synera.android.models.cart;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ImpMessage {

    @SerializedName("msg_text")
    @Expose
    private String msgText;

    @Expose
    @SerializedName("bg_color")
    private String bgColor;

    @Expose
    @SerializedName("msg_color")
    private String msgColor;


    public String getMsgText() {
        return msgText;
    }

    public void setMsgText(String msgText) {
        this.msgText = msgText;
    }

    public String getBgColor() {
        return bgColor;
    }

    public void setBgColor(String bgColor) {
        this.bgColor = bgColor;
    }

    public String getMsgColor() {
        return msgColor;
    }

    public void setMsgColor(String msgColor) {
        this.msgColor = msgColor;
    }

}
