/*
 * Parcelable Gson model of a return photo with three String fields. The client fills it through
 * the setters, and its owning LineItem parcels it with writeParcelable. Gson writes its filename,
 * content and content_type keys when the line is serialised. writeToParcel and the Parcel
 * constructor both handle filename, content and contentType in that order.
 */
package com.synera.android.models.orders;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Photo the customer attaches to a returned line: base64 content, its MIME type and a file
 * name. Sent as "return_image" in the return request.
 */
public class ReturnImage implements Parcelable {

    @SerializedName("filename")
    @Expose
    private String filename;
    /**
     * The whole image is held as base64 text, about four thirds of the file's byte size: a 300 KB
     * photo becomes roughly 400 KB of string, carried in full through every Parcel.
     */
    @SerializedName("content")
    @Expose
    private String content;
    @SerializedName("content_type")
    @Expose
    private String contentType;

    public ReturnImage() {
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * The accessor names keep the underscore of the JSON key content_type, while the field is
     * contentType.
     */
    public String getContent_type() {
        return contentType;
    }

    public void setContent_type(String contentType) {
        this.contentType = contentType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.filename);
        dest.writeString(this.content);
        dest.writeString(this.contentType);
    }

    /**
     * The read order must match writeToParcel, because all three values are plain strings and a
     * swap would not raise any error.
     */
    protected ReturnImage(Parcel in) {
        this.filename = in.readString();
        this.content = in.readString();
        this.contentType = in.readString();
    }

    public static final Parcelable.Creator<ReturnImage> CREATOR = new Parcelable.Creator<ReturnImage>() {
        @Override
        public ReturnImage createFromParcel(Parcel source) {
            return new ReturnImage(source);
        }

        @Override
        public ReturnImage[] newArray(int size) {
            return new ReturnImage[size];
        }
    };
}
