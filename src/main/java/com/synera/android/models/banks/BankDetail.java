package com.synera.android.models.banks;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A bank in the bank list ("bank_details" of the banks call). The refund forms also add
 * placeholder entries ("Select Bank", "Load More", "Retry", the saved bank) with id 0.
 */
public class BankDetail {

    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("bank_name")
    @Expose
    private String bankName;
    /**
     * Required account number length; 0 means no check.
     */
    @SerializedName("account_no_length")
    @Expose
    private Integer accountNoLength;

    public void setId(Integer id) {
        this.id = id;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public Integer getAccountNoLength() {
        return accountNoLength;
    }

    public void setAccountNoLength(Integer accountNoLength) {
        this.accountNoLength = accountNoLength;
    }

}
