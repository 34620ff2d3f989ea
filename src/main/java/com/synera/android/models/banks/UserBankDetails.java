package com.synera.android.models.banks;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of user/bank_detail: the customer's stored refund bank account, if any.
 */
public class UserBankDetails {

    @SerializedName("bank_details")
    @Expose
    private BankDetails bankDetails;

    public BankDetails getBankDetails() {
        return bankDetails;
    }

}
