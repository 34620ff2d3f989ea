/*
 * Gson model holding the options of a cart line's chosen variant; the getter returns the parsed
 * list itself, null when option_type_values is absent.
 */
package com.synera.android.models.cart;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The chosen variant of a cart line.
 */
public class Variant {

    @SerializedName("option_type_values")
    @Expose
    private List<OptionTypeValue> optionTypeValues;

    public List<OptionTypeValue> getOptionTypeValues() {
        return optionTypeValues;
    }

}
