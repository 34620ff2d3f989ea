/*
 * Gson model holding the option_type_values list of an order notification line's variant. The list
 * stays null when the JSON lacks that key.
 */
package com.synera.android.models.ordernotifications;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The chosen variant of an order notification line.
 */
public class DesignVariants {

    @SerializedName("option_type_values")
    @Expose
    private List<OptionTypeValue> optionTypeValues;

    public List<OptionTypeValue> getOptionTypeValues() {
        return optionTypeValues;
    }

}
