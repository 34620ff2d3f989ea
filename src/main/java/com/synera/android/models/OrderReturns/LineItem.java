/*
 * Represents one item of a designer order in the returns data. Gson fills it from JSON, and it can
 * move between Android components as a Parcelable. writeToParcel and the Parcel constructor write
 * and read all twenty fields in one fixed order. CREATOR is the hook Android uses to rebuild an
 * instance from a Parcel. Nested Sizes and Variant objects go through writeParcelable, and the
 * add-on list goes through the typed-list calls backed by LineItemAddon.CREATOR. Price, total,
 * discount and net price are held as Strings, while the identifiers and quantity are boxed
 * numbers.
 */
package com.synera.android.models.OrderReturns;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LineItem implements Parcelable {
    @Expose
    @SerializedName("line_item_id")
    private Double lineItemId;
    @Expose
    @SerializedName("returnable")
    private Boolean returnable;
    @Expose
    @SerializedName("non_returnable_reason")
    private String nonReturnableReason;
    @Expose
    private String title;
    @Expose
    private Sizes sizes;
    @Expose
    @SerializedName("designer_name")
    private String designerName;
    @Expose
    @SerializedName("designer_id")
    private String designerId;
    @Expose
    private Integer quantity;
    @Expose
    @SerializedName("hex_symbol")
    private String hexSymbol;
    @Expose
    @SerializedName("currency_symbol")
    private String currencySymbol;
    /**
     * Maps string_symbol. hexSymbol and currencySymbol map separate keys, and all three are stored
     * and parceled independently.
     */
    @Expose
    @SerializedName("string_symbol")
    private String strCurrencySymbol;
    @Expose
    private String price;
    /**
     * Null unless the JSON supplies line_item_addons. writeTypedList and createTypedArrayList
     * carry that null across a Parcel as null, not as an empty list.
     */
    @Expose
    @SerializedName("line_item_addons")
    private List<LineItemAddon> lineItemAddons = null;
    @Expose
    private String notes;
    @Expose
    private Variant variant;
    @Expose
    private String total;
    @Expose
    @SerializedName("design_id")
    private Long designId;
    /**
     * Defaults to false through the no-arg constructor when synera_certified is absent. An
     * explicit JSON null still sets it to null.
     */
    @Expose
    @SerializedName("synera_certified")
    private Boolean syneraCertified = false;
    @Expose
    @SerializedName("discounts")
    private String discount;
    @Expose
    @SerializedName("net_price")
    private String netPrice;


    public Boolean getSyneraCertified() {
        return syneraCertified;
    }

    public void setSyneraCertified(Boolean syneraCertified) {
        this.syneraCertified = syneraCertified;
    }

    public Long getDesignId() {
        return designId;
    }

    public void setDesignId(Long designId) {
        this.designId = designId;
    }

    public Double getLineItemId() {
        return lineItemId;
    }

    public void setLineItemId(Double lineItemId) {
        this.lineItemId = lineItemId;
    }

    public Boolean getReturnable() {
        return returnable;
    }

    public void setReturnable(Boolean returnable) {
        this.returnable = returnable;
    }

    public String getNonReturnableReason() {
        return nonReturnableReason;
    }

    public void setNonReturnableReason(String nonReturnableReason) {
        this.nonReturnableReason = nonReturnableReason;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Sizes getSizes() {
        return sizes;
    }

    public void setSizes(Sizes sizes) {
        this.sizes = sizes;
    }

    public String getDesignerName() {
        return designerName;
    }

    public void setDesignerName(String designerName) {
        this.designerName = designerName;
    }

    public String getDesignerId() {
        return designerId;
    }

    public void setDesignerId(String designerId) {
        this.designerId = designerId;
    }

    public Integer getQuantity() {
        return quantity;
    }

    public void setQuantity(Integer quantity) {
        this.quantity = quantity;
    }

    public String getHexSymbol() {
        return hexSymbol;
    }

    public void setHexSymbol(String hexSymbol) {
        this.hexSymbol = hexSymbol;
    }

    public String getCurrencySymbol() {
        return currencySymbol;
    }

    public void setCurrencySymbol(String currencySymbol) {
        this.currencySymbol = currencySymbol;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getDiscount() {
        return discount;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public String getNetPrice() {
        return netPrice;
    }

    public void setNetPrice(String netPrice) {
        this.netPrice = netPrice;
    }

    public List<LineItemAddon> getLineItemAddons() {
        return lineItemAddons;
    }

    public void setLineItemAddons(List<LineItemAddon> lineItemAddons) {
        this.lineItemAddons = lineItemAddons;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public Variant getVariant() {
        return variant;
    }

    public void setVariant(Variant variant) {
        this.variant = variant;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public String getStrCurrencySymbol() {
        return strCurrencySymbol;
    }

    public void setStrCurrencySymbol(String strCurrencySymbol) {
        this.strCurrencySymbol = strCurrencySymbol;
    }

    /**
     * Prints only title, designId and designerId, so log output carries no prices, quantities or
     * notes.
     */
    @Override
    public String toString() {
        return "LineItem{" +
                "title='" + title + '\'' +
                ", designId=" + designId +
                ", designerId='" + designerId + '\'' +
                '}';
    }

    /**
     * Required because declaring the Parcel constructor removes the implicit one. With a no-arg
     * constructor Gson runs the field initializers, so syneraCertified starts false instead of
     * null.
     */
    public LineItem() {
    }

    /**
     * Returns 0 because no file descriptors are written into the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * This field order is the parcel layout. The Parcel constructor must read in exactly this
     * sequence. When a field is added, removed or moved, change both methods the same way, or
     * every later field reads the wrong value.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue handles the boxed numbers and Booleans because it tags the type and carries
        // null. A null lineItemId is read back as null.
        dest.writeValue(this.lineItemId);
        dest.writeValue(this.returnable);
        dest.writeString(this.nonReturnableReason);
        dest.writeString(this.title);
        // Sizes and Variant must implement Parcelable for these calls to compile. A null one is
        // written as null and read back as null.
        dest.writeParcelable(this.sizes, flags);
        dest.writeString(this.designerName);
        dest.writeString(this.designerId);
        dest.writeValue(this.quantity);
        dest.writeString(this.hexSymbol);
        dest.writeString(this.currencySymbol);
        dest.writeString(this.strCurrencySymbol);
        dest.writeString(this.price);
        // Writes -1 for a null list. Otherwise it writes the size, then each element through
        // LineItemAddon.writeToParcel.
        dest.writeTypedList(lineItemAddons);
        dest.writeString(this.notes);
        dest.writeParcelable(this.variant, flags);
        dest.writeString(this.total);
        dest.writeValue(this.designId);
        dest.writeValue(this.syneraCertified);
        dest.writeString(this.discount);
        dest.writeString(this.netPrice);
    }

    /**
     * Reads each value in the order writeToParcel wrote it. readValue returns Object, so each
     * boxed value is cast to its field's type, and a type mismatch here throws ClassCastException.
     */
    protected LineItem(Parcel in) {
        this.lineItemId = (Double) in.readValue(Double.class.getClassLoader());
        this.returnable = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.nonReturnableReason = in.readString();
        this.title = in.readString();
        this.sizes = in.readParcelable(Sizes.class.getClassLoader());
        this.designerName = in.readString();
        this.designerId = in.readString();
        this.quantity = (Integer) in.readValue(Integer.class.getClassLoader());
        this.hexSymbol = in.readString();
        this.currencySymbol = in.readString();
        this.strCurrencySymbol = in.readString();
        this.price = in.readString();
        // Rebuilds each element with LineItemAddon.CREATOR. A list written as null comes back
        // null.
        this.lineItemAddons = in.createTypedArrayList(LineItemAddon.CREATOR);
        this.notes = in.readString();
        this.variant = in.readParcelable(Variant.class.getClassLoader());
        this.total = in.readString();
        this.designId = (Long) in.readValue(Long.class.getClassLoader());
        // The field initializer runs first, but this assignment overwrites it. A null that was
        // written therefore stays null instead of becoming false.
        this.syneraCertified = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.discount = in.readString();
        this.netPrice = in.readString();
    }

    /**
     * Android finds this static field by name to unparcel LineItem instances, including elements
     * of typed lists and arrays.
     */
    public static final Parcelable.Creator<LineItem> CREATOR = new Parcelable.Creator<LineItem>() {
        public LineItem createFromParcel(Parcel source) {
            return new LineItem(source);
        }

        // Only allocates an array of the requested size with every slot null, for the Parcel code
        // to fill.
        public LineItem[] newArray(int size) {
            return new LineItem[size];
        }
    };
}
