/*
 * Gson model of an order line that also makes a round trip through an Android Parcel. Gson builds
 * it through the public no-arg constructor and fills each annotated field from the JSON. Any
 * absent key is left null, except syneraCertified. Only the five return fields have setters, so
 * every other field keeps its parsed value while the screen records the customer's choices.
 * writeToParcel emits all 22 fields and the Parcel constructor, reached through CREATOR, rebuilds
 * them. The nested Sizes, Variant, LineItemAddon and ReturnImage objects parcel themselves.
 */
package com.synera.android.models.orders;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A line of an order in the return flow. The order detail JSON fills the server fields; checked,
 * return_quantity, return_reason, return_comment and return_image are the customer's return
 * choices, set on the client. Passed between screens as a Parcelable list; writeToParcel and the
 * Parcel constructor keep the same field order.
 */
public class LineItem implements Parcelable {

    /**
     * A number that may arrive with a fraction part; callers format it through doubleValue().
     */
    @SerializedName("line_item_id")
    @Expose
    private Double lineItemId;
    @SerializedName("design_id")
    @Expose
    private Long designId;
    @SerializedName("designer_id")
    @Expose
    private String designerId;
    @SerializedName("designer_name")
    @Expose
    private String designerName;
    // "design_title" when the item comes from an order notification.
    @SerializedName(value = "title", alternate = "design_title")
    @Expose
    private String title;
    /**
     * Boxed, so a missing quantity reads as null rather than 0; check for null before unboxing it.
     */
    @SerializedName("quantity")
    @Expose
    private Integer quantity;
    /**
     * price and total stay the server's strings; nothing in this class parses, formats or sums
     * them.
     */
    @SerializedName("price")
    @Expose
    private String price;
    @SerializedName("total")
    @Expose
    private String total;
    /**
     * Three currency representations arrive side by side (hex_symbol, string_symbol,
     * currency_symbol); each is stored as given and parcelled separately.
     */
    @SerializedName("hex_symbol")
    @Expose
    private String hexSymbol;
    @SerializedName("string_symbol")
    @Expose
    private String strCurrencySymbol;
    @SerializedName("currency_symbol")
    @Expose
    private String currencySymbol;
    /**
     * Boxed, so it has three states: true, false, or null when the key is absent; a null throws
     * NullPointerException if unboxed in a condition.
     */
    @SerializedName("returnable")
    @Expose
    private Boolean returnable;
    @SerializedName("non_returnable_reason")
    @Expose
    private String nonReturnableReason;
    /**
     * Starts as false, so a response without synera_certified yields false instead of null; this
     * holds because Gson creates the object through the no-arg constructor, which runs field
     * initialisers. An explicit JSON null still overwrites it with null.
     */
    @SerializedName("synera_certified")
    @Expose
    private Boolean syneraCertified = false;
    @SerializedName("sizes")
    @Expose
    private Sizes sizes;
    @SerializedName("variant")
    @Expose
    private Variant variant;
    @SerializedName("line_item_addons")
    @Expose
    private List<LineItemAddon> lineItemAddons;
    @SerializedName("checked")
    @Expose
    private Boolean checked;
    @SerializedName("return_quantity")
    @Expose
    private Integer returnQuantity;
    @SerializedName("return_reason")
    @Expose
    private String returnReason;
    @SerializedName("return_comment")
    @Expose
    private String returnComment;
    @SerializedName("return_image")
    @Expose
    private ReturnImage returnImage;

    /**
     * Needed alongside the protected Parcel constructor; without a no-arg constructor Gson would
     * allocate the object without running initialisers, and syneraCertified would start null.
     */
    public LineItem() {
    }

    public Double getLineItemId() {
        return lineItemId;
    }

    public Long getDesignId() {
        return designId;
    }

    public String getDesignerId() {
        return designerId;
    }

    public String getDesignerName() {
        return designerName;
    }

    public String getTitle() {
        return title;
    }

    public Integer getQuantity() {
        return quantity;
    }

    public String getPrice() {
        return price;
    }

    public String getTotal() {
        return total;
    }

    public String getHexSymbol() {
        return hexSymbol;
    }

    public String getStrCurrencySymbol() {
        return strCurrencySymbol;
    }

    public String getCurrencySymbol() {
        return currencySymbol;
    }

    public Boolean getReturnable() {
        return returnable;
    }

    public String getNonReturnableReason() {
        return nonReturnableReason;
    }

    public Boolean getSyneraCertified() {
        return syneraCertified;
    }

    public Sizes getSizes() {
        return sizes;
    }

    public Variant getVariant() {
        return variant;
    }

    public List<LineItemAddon> getLineItemAddons() {
        return lineItemAddons;
    }

    public Boolean getChecked() {
        return checked;
    }

    public void setChecked(Boolean checked) {
        this.checked = checked;
    }

    public Integer getReturnQuantity() {
        return returnQuantity;
    }

    /**
     * Stores the value as given, null included; comparing it with quantity is left to the caller.
     */
    public void setReturnQuantity(Integer returnQuantity) {
        this.returnQuantity = returnQuantity;
    }

    public String getReturnReason() {
        return returnReason;
    }

    public void setReturnReason(String returnReason) {
        this.returnReason = returnReason;
    }

    public String getReturnComment() {
        return returnComment;
    }

    public void setReturnComment(String returnComment) {
        this.returnComment = returnComment;
    }

    public ReturnImage getReturnImage() {
        return returnImage;
    }

    /**
     * Stores the reference itself, so later changes to that ReturnImage are seen through this line
     * and travel with it when it is parcelled.
     */
    public void setReturnImage(ReturnImage returnImage) {
        this.returnImage = returnImage;
    }

    @Override
    public int describeContents() {
        // 0 because none of the parcelled fields holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue tags each value with its type, so null boxed numbers and Booleans survive the
        // round trip; writeString also carries null.
        dest.writeValue(this.lineItemId);
        dest.writeValue(this.designId);
        dest.writeString(this.designerId);
        dest.writeString(this.designerName);
        dest.writeString(this.title);
        dest.writeValue(this.quantity);
        dest.writeString(this.price);
        dest.writeString(this.total);
        dest.writeString(this.hexSymbol);
        dest.writeString(this.strCurrencySymbol);
        dest.writeString(this.currencySymbol);
        dest.writeValue(this.returnable);
        dest.writeString(this.nonReturnableReason);
        dest.writeValue(this.syneraCertified);
        // writeParcelable writes the class name first, or a null marker, so a null sizes, variant
        // or returnImage comes back as null.
        dest.writeParcelable(this.sizes, flags);
        dest.writeParcelable(this.variant, flags);
        // writeTypedList writes the size (or -1 for null) and then each element without its class
        // name, so the reader must supply LineItemAddon.CREATOR.
        dest.writeTypedList(this.lineItemAddons);
        dest.writeValue(this.checked);
        dest.writeValue(this.returnQuantity);
        dest.writeString(this.returnReason);
        dest.writeString(this.returnComment);
        dest.writeParcelable(this.returnImage, flags);
    }

    /**
     * Reads the values back in writeToParcel's order and casts each readValue result to the boxed
     * type it was written as. A mismatch either throws ClassCastException or shifts values
     * silently: swapping only the price and total reads would show the total as the price.
     */
    protected LineItem(Parcel in) {
        this.lineItemId = (Double) in.readValue(Double.class.getClassLoader());
        this.designId = (Long) in.readValue(Long.class.getClassLoader());
        this.designerId = in.readString();
        this.designerName = in.readString();
        this.title = in.readString();
        this.quantity = (Integer) in.readValue(Integer.class.getClassLoader());
        this.price = in.readString();
        this.total = in.readString();
        this.hexSymbol = in.readString();
        this.strCurrencySymbol = in.readString();
        this.currencySymbol = in.readString();
        this.returnable = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.nonReturnableReason = in.readString();
        this.syneraCertified = (Boolean) in.readValue(Boolean.class.getClassLoader());
        // The class loader lets readParcelable resolve the class name that writeParcelable stored
        // and find its CREATOR.
        this.sizes = in.readParcelable(Sizes.class.getClassLoader());
        this.variant = in.readParcelable(Variant.class.getClassLoader());
        // writeTypedList writes -1 for a null list, which createTypedArrayList reads back as null.
        this.lineItemAddons = in.createTypedArrayList(LineItemAddon.CREATOR);
        this.checked = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.returnQuantity = (Integer) in.readValue(Integer.class.getClassLoader());
        this.returnReason = in.readString();
        this.returnComment = in.readString();
        this.returnImage = in.readParcelable(ReturnImage.class.getClassLoader());
    }

    /**
     * Android looks up this public static field by the exact name CREATOR to rebuild LineItem
     * objects, for example from a Parcelable list in a Bundle.
     */
    public static final Parcelable.Creator<LineItem> CREATOR = new Parcelable.Creator<LineItem>() {
        @Override
        public LineItem createFromParcel(Parcel source) {
            return new LineItem(source);
        }

        @Override
        public LineItem[] newArray(int size) {
            // Only allocates the array; its slots stay null until the framework fills them.
            return new LineItem[size];
        }
    };
}
