/*
 * Gson copies the payment part of a create-order response into one String field per key, and each
 * field has a getter. There are no setters, so an instance holds exactly what the server sent, and
 * a missing key reads back as null. Values stay text even where they look numeric, such as zipcode
 * and phone, so any parsing is left to callers. The fields fall into three groups: buyer and
 * billing contact, a parallel shipping contact, and opaque per-order values that are only passed
 * along.
 */
package com.synera.android.models.Payu;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * PayU payment parameters and hashes computed by the server for one order.
 */
public class PayuMobileCreateParams {

    /**
     * Transaction id for this order, kept as text in exactly the form the server formats it.
     */
    @SerializedName("txnid")
    @Expose
    private String txnid;
    @SerializedName("productinfo")
    @Expose
    private String productinfo;
    @SerializedName("firstname")
    @Expose
    private String firstname;
    @SerializedName("email")
    @Expose
    private String email;
    @SerializedName("phone")
    @Expose
    private String phone;
    /**
     * address1 and address2, together with city through zipcode, make up the billing address. Gson
     * treats every one as optional, so each getter can return null.
     */
    @SerializedName("address1")
    @Expose
    private String address1;
    @SerializedName("address2")
    @Expose
    private String address2;
    @SerializedName("city")
    @Expose
    private String city;
    @SerializedName("state")
    @Expose
    private String state;
    @SerializedName("country")
    @Expose
    private String country;
    @SerializedName("zipcode")
    @Expose
    private String zipcode;
    /**
     * The shipping_ keys repeat the billing address keys one for one, plus shipping_phone. They
     * are read independently of the billing keys, so the two addresses can differ.
     */
    @SerializedName("shipping_address1")
    @Expose
    private String shippingAddress1;
    @SerializedName("shipping_address2")
    @Expose
    private String shippingAddress2;
    @SerializedName("shipping_city")
    @Expose
    private String shippingCity;
    @SerializedName("shipping_state")
    @Expose
    private String shippingState;
    @SerializedName("shipping_country")
    @Expose
    private String shippingCountry;
    @SerializedName("shipping_zipcode")
    @Expose
    private String shippingZipcode;
    @SerializedName("shipping_phone")
    @Expose
    private String shippingPhone;
    /**
     * hash and the keys after it are opaque strings; this class neither computes nor checks them.
     */
    @SerializedName("hash")
    @Expose
    private String hash;
    @SerializedName("payment_related_details_for_mobile_sdk")
    @Expose
    private String paymentRelatedDetailsForMobileSdk;
    @SerializedName("vas_for_mobile_sdk")
    @Expose
    private String vasForMobileSdk;
    @SerializedName("merchant_ibibo_codes")
    @Expose
    private String merchantIbiboCodes;
    /**
     * The Java field name follows the key get_user_cards, which is why its getter is named
     * getGetUserCards.
     */
    @SerializedName("get_user_cards")
    @Expose
    private String getUserCards;
    @SerializedName("save_user_card")
    @Expose
    private String saveUserCard;
    @SerializedName("delete_user_card")
    @Expose
    private String deleteUserCard;

    public String getTxnid() {
        return txnid;
    }

    public String getProductinfo() {
        return productinfo;
    }

    public String getFirstname() {
        return firstname;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }

    public String getAddress1() {
        return address1;
    }

    public String getAddress2() {
        return address2;
    }

    public String getCity() {
        return city;
    }

    public String getState() {
        return state;
    }

    public String getCountry() {
        return country;
    }

    public String getZipcode() {
        return zipcode;
    }

    public String getShippingAddress1() {
        return shippingAddress1;
    }

    public String getShippingAddress2() {
        return shippingAddress2;
    }

    public String getShippingCity() {
        return shippingCity;
    }

    public String getShippingState() {
        return shippingState;
    }

    public String getShippingCountry() {
        return shippingCountry;
    }

    public String getShippingZipcode() {
        return shippingZipcode;
    }

    public String getShippingPhone() {
        return shippingPhone;
    }

    public String getHash() {
        return hash;
    }

    public String getPaymentRelatedDetailsForMobileSdk() {
        return paymentRelatedDetailsForMobileSdk;
    }

    public String getVasForMobileSdk() {
        return vasForMobileSdk;
    }

    public String getMerchantIbiboCodes() {
        return merchantIbiboCodes;
    }

    public String getGetUserCards() {
        return getUserCards;
    }

    public String getSaveUserCard() {
        return saveUserCard;
    }

    public String getDeleteUserCard() {
        return deleteUserCard;
    }
}
