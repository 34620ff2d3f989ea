/*
 * Gson fills the BankDetail list from bank_details; getBankDetails returns that same list, or null
 * when the key is missing.
 */
package com.synera.android.models.banks;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Body of the banks call.
 */
public class BanksList {

    @SerializedName("bank_details")
    @Expose
    private List<BankDetail> bankDetails;

    public List<BankDetail> getBankDetails() {
        return bankDetails;
    }

}
