package com.synera.android.models.OrderReturns;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of a created return: the messages shown on the success screen, one row each. Parcelable,
 * since it travels to that screen as the "Return Success" extra.
 */
public class ReturnSuccess implements Parcelable {

    @SerializedName("success_msg")
    @Expose
    private String[] successMsg;

    public String[] getSuccess_msg() {
        return successMsg;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringArray(this.successMsg);
    }

    public ReturnSuccess() {
    }

    protected ReturnSuccess(Parcel in) {
        this.successMsg = in.createStringArray();
    }

    public static final Parcelable.Creator<ReturnSuccess> CREATOR = new Parcelable.Creator<ReturnSuccess>() {
        public ReturnSuccess createFromParcel(Parcel source) {
            return new ReturnSuccess(source);
        }

        public ReturnSuccess[] newArray(int size) {
            return new ReturnSuccess[size];
        }
    };
}
