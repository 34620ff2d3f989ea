/*
 * Models one return entry in the order returns data, as Gson builds it from JSON. It carries
 * identifiers and states, courier tracking, four currency symbol forms, and money amounts as boxed
 * Doubles. It also holds flags for tracking and bank details, and the list of DesignerOrder
 * entries, each of which holds its LineItem list. The class holds data only: no method derives one
 * field from another. Only designerOrders has an initializer, so every other field is null when
 * its key is missing, and callers must check the Doubles and Booleans before unboxing them.
 */
package com.synera.android.models.OrderReturns;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Return {
    /**
     * Numeric return_id as an Integer. It is distinct from the String id mapped from the id key
     * below.
     */
    @Expose
    @SerializedName("return_id")
    private Integer returnId;
    @Expose
    @SerializedName("return_state")
    private String returnState;
    @Expose
    @SerializedName("id")
    private String id;
    /**
     * Kept as the raw JSON string. Nothing in this class parses it into a date, so callers must
     * parse and format it themselves.
     */
    @Expose
    @SerializedName("created_at")
    private String createdAt;
    @Expose
    @SerializedName("state")
    private String state;
    @Expose
    @SerializedName("courier_company")
    private String courierCompany;
    @Expose
    @SerializedName("tracking_number")
    private String trackingNumber;
    /**
     * Four symbol fields map four keys: hex_symbol, symbol, string_symbol and currency_symbol.
     * Each is stored as received, and none is derived from another.
     */
    @Expose
    @SerializedName("hex_symbol")
    private String hexSymbol;
    @Expose
    @SerializedName("symbol")
    private String symbol;
    /**
     * The field name differs from its accessors: getStringSymbol and setStringSymbol read and
     * write this field, and it is filled from string_symbol.
     */
    @Expose
    @SerializedName("string_symbol")
    private String strCurrencySymbol;
    @Expose
    @SerializedName("domestic")
    private Boolean domestic;
    /**
     * Empty by default, so an absent designer_orders key still gives a list to loop over. An
     * explicit JSON null replaces it with null.
     */
    @Expose
    @SerializedName("designer_orders")
    private List<DesignerOrder> designerOrders = new ArrayList<DesignerOrder>();
    @Expose
    @SerializedName("currency_symbol")
    private String currencySymbol;
    /**
     * Each amount is read from its own key. No code here relates total to the item total,
     * discounts, shipping or cod, so show each value from its own field instead of recomputing it.
     */
    @Expose
    @SerializedName("item_total")
    private Double itemTotal;
    @Expose
    @SerializedName("discounts")
    private Double discounts;
    @Expose
    @SerializedName("shipping")
    private Double shipping;
    @Expose
    @SerializedName("cod")
    private Double cod;
    @Expose
    @SerializedName("total")
    private Double total;
    @Expose
    @SerializedName("fill_tracking_details")
    private Boolean fillTrackingDetails;
    /**
     * Maps req_bank_detail. DesignerOrder maps a separate key, req_bank_info, and nothing here
     * links the two.
     */
    @Expose
    @SerializedName("req_bank_detail")
    private Boolean reqBankDetail;
    @Expose
    @SerializedName("bank_detail_present")
    private Boolean bankDetailPresent;
    /**
     * Has no false default, unlike DesignerOrder.completedReturn. It is null when completed_return
     * is missing, so unboxing it without a check throws NullPointerException.
     */
    @Expose
    @SerializedName("completed_return")
    private Boolean completedReturn;

    public Integer getReturnId() {
        return returnId;
    }

    public void setReturnId(Integer returnId) {
        this.returnId = returnId;
    }

    public String getReturnState() {
        return returnState;
    }

    public void setReturnState(String returnState) {
        this.returnState = returnState;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getCourierCompany() {
        return courierCompany;
    }

    public void setCourierCompany(String courierCompany) {
        this.courierCompany = courierCompany;
    }

    public String getTrackingNumber() {
        return trackingNumber;
    }

    public void setTrackingNumber(String trackingNumber) {
        this.trackingNumber = trackingNumber;
    }

    public String getHexSymbol() {
        return hexSymbol;
    }

    public void setHexSymbol(String hexSymbol) {
        this.hexSymbol = hexSymbol;
    }

    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public String getStringSymbol() {
        return strCurrencySymbol;
    }

    public void setStringSymbol(String strCurrencySymbol) {
        this.strCurrencySymbol = strCurrencySymbol;
    }

    public Boolean getDomestic() {
        return domestic;
    }

    public void setDomestic(Boolean domestic) {
        this.domestic = domestic;
    }

    public List<DesignerOrder> getDesignerOrders() {
        return designerOrders;
    }

    /**
     * Replaces the list reference. Passing null makes getDesignerOrders return null instead of the
     * empty default.
     */
    public void setDesignerOrders(List<DesignerOrder> designerOrders) {
        this.designerOrders = designerOrders;
    }

    public String getCurrencySymbol() {
        return currencySymbol;
    }

    public void setCurrencySymbol(String currencySymbol) {
        this.currencySymbol = currencySymbol;
    }

    public Double getItemTotal() {
        return itemTotal;
    }

    public void setItemTotal(Double itemTotal) {
        this.itemTotal = itemTotal;
    }

    public Double getDiscounts() {
        return discounts;
    }

    public void setDiscounts(Double discounts) {
        this.discounts = discounts;
    }

    public Double getShipping() {
        return shipping;
    }

    public void setShipping(Double shipping) {
        this.shipping = shipping;
    }

    public Double getCod() {
        return cod;
    }

    public void setCod(Double cod) {
        this.cod = cod;
    }

    public Double getTotal() {
        return total;
    }

    public void setTotal(Double total) {
        this.total = total;
    }

    public Boolean getFillTrackingDetails() {
        return fillTrackingDetails;
    }

    public void setFillTrackingDetails(Boolean fillTrackingDetails) {
        this.fillTrackingDetails = fillTrackingDetails;
    }

    public Boolean getReqBankDetail() {
        return reqBankDetail;
    }

    public void setReqBankDetail(Boolean reqBankDetail) {
        this.reqBankDetail = reqBankDetail;
    }

    public Boolean getBankDetailPresent() {
        return bankDetailPresent;
    }

    public void setBankDetailPresent(Boolean bankDetailPresent) {
        this.bankDetailPresent = bankDetailPresent;
    }

    public Boolean getCompletedReturn() {
        return completedReturn;
    }

    public void setCompletedReturn(Boolean completedReturn) {
        this.completedReturn = completedReturn;
    }

}
