package com.synera.android.models.cart;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One option of a cart line's variant, for example option_type "Size", p_name "M".
 */
public class OptionTypeValue {

    @SerializedName("option_type")
    @Expose
    private String optionType;
    @SerializedName("p_name")
    @Expose
    private String pName;

    public String getOptionType() {
        return optionType;
    }

    public String getPName() {
        return pName;
    }

}
