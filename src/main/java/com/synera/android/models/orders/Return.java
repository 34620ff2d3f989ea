/*
 * Carries four lists of message lines for a return request. Gson fills each list from the JSON key
 * named in its annotation, and callers reach them only through plain accessors.
 */
package com.synera.android.models.orders;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Return {

    @SerializedName("policy")
    @Expose
    private List<String> policy = null;
    @SerializedName("success_msg")
    @Expose
    private List<String> successMsg = null;
    @SerializedName("img_approval_msg")
    @Expose
    private List<String> imgApprovalMsg = null;
    @SerializedName("bank_info_msg")
    @Expose
    private List<String> bankInfoMsg = null;

    public List<String> getPolicy() {
        return policy;
    }

    public void setPolicy(List<String> policy) {
        // Each setter keeps the reference it is given, so later changes to that list show through
        // the matching getter.
        this.policy = policy;
    }

    public List<String> getSuccessMsg() {
        return successMsg;
    }

    public void setSuccessMsg(List<String> successMsg) {
        this.successMsg = successMsg;
    }

    public List<String> getImgApprovalMsg() {
        return imgApprovalMsg;
    }

    public void setImgApprovalMsg(List<String> imgApprovalMsg) {
        this.imgApprovalMsg = imgApprovalMsg;
    }

    public List<String> getBankInfoMsg() {
        return bankInfoMsg;
    }

    public void setBankInfoMsg(List<String> bankInfoMsg) {
        this.bankInfoMsg = bankInfoMsg;
    }

}
