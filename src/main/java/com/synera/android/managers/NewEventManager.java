/*
 * Dispatches app events. tagNewEvent sends an event to CleverTap when the stored CleverTap flag is
 * on. When properties are given, it also forwards them to FirebaseAnalyticsManager and
 * FabricManager, which apply their own rules. Before dispatch, getFormatedMap rewrites the
 * property map by swapping an "Email Id" entry for a "Uid" entry. The other methods read login and
 * user details from shared preferences and EventManager, build payment and offer properties, and
 * route incoming push payloads to Localytics or CleverTap handling.
 */
package com.synera.android.managers;

import android.os.Bundle;

import com.clevertap.android.sdk.CleverTapAPI;
import com.synera.android.Synera;
import com.synera.android.Utils.SharedPreferencesManager;
import com.synera.android.Utils.StringUtils;
import com.synera.android.models.PaymentRelatedInfo.PaymentRelatedInfo;
import com.synera.android.network.Response;
import com.synera.android.sharedresources.Logger;

import java.util.HashMap;
import java.util.Map;

public class NewEventManager {
    private static final String TAG = "NewEventManager";
    /**
     * Built when the class loads, so Synera.getAppContext() must already be available before first
     * use.
     */
    private static SharedPreferencesManager mSharedPreferencesManager = new SharedPreferencesManager(Synera.getAppContext());

    /**
     * Persists the flag that every later tagNewEvent call reads before contacting CleverTap.
     */
    public static void updateAnalyticsEnabled(boolean isCleverTapEnabled) {
        mSharedPreferencesManager.setClevertapEnabled(isCleverTapEnabled);
    }

    public static void addUserProfile() {
        ClevertapManager.addUserProfile();
    }

    public static void setUserProfile() {
        ClevertapManager.updateUserProfile();
    }

    /**
     * Guest users get a "Guest: " prefix, chosen when EventManager's email key equals "Guest Email
     * Id" ignoring case. A logged-in user's address is returned unchanged.
     */
    public static String getEmailId() {
        return (EventManager.getEmailIdKey().equalsIgnoreCase("Guest Email Id")) ? "Guest: " + EventManager.getEmailIdValue() : EventManager.getEmailIdValue();
    }

    /**
     * Mutates and returns the caller's map rather than a copy. An "Email Id" entry, matched with
     * exact case, is replaced by "Uid" holding EventManager's unique identifier, so the email
     * value is not forwarded. A null map comes back as null.
     */
    public static HashMap<String, String> getFormatedMap(HashMap<String, String> propertyMap) {
        if(propertyMap == null)
            return propertyMap;
        if(propertyMap.containsKey("Email Id")) {
            propertyMap.remove("Email Id");
            propertyMap.put("Uid", EventManager.getUniqueIdentifierValue());
        }

        return propertyMap;
    }

    /**
     * Checks the Facebook, Google and email login flags in that order, so the first true flag wins
     * when several are set.
     */
    public static String getLoginInfo() {
        String loginInfo;
        if (mSharedPreferencesManager.getFbLoggedIn()) {
            loginInfo = "Facebook";
        } else if (mSharedPreferencesManager.getGoogleLoggedIn()) {
            loginInfo = "Google";
        } else if (mSharedPreferencesManager.getEmailLoggedIn()) {
            loginInfo = "Email";
        } else {
            loginInfo = "Could not Identify";
        }
        return loginInfo;
    }

    public static String getUserName() {
        String userName = (!StringUtils.isBlank(mSharedPreferencesManager.getUserName()))
                ? mSharedPreferencesManager.getUserName()
                : mSharedPreferencesManager.getUserEmail();
        return userName;
    }

    /**
     * Builds a space-separated list of non-zero discounts with short prefixes. For example, refund
     * "50" and wallet "20" with symbol "$" give "mir:$50 wal:$20", and trim removes the trailing
     * space. With no applicable discount the result is "NA".
     */
    public static String getOffers() {
        String offers = "";

        if (PaymentRelatedInfo.REFUND_MONEY != null && !StringUtils.isStringZero(PaymentRelatedInfo.REFUND_MONEY)) {
            offers += "mir:" + PaymentRelatedInfo.CURRENCY_SYMBOL.concat(PaymentRelatedInfo.REFUND_MONEY) + " ";
        }
        if (PaymentRelatedInfo.REFERRAL_DISCOUNT != null && !StringUtils.isStringZero(PaymentRelatedInfo.REFERRAL_DISCOUNT)) {
            offers += "ref:" + PaymentRelatedInfo.CURRENCY_SYMBOL.concat(PaymentRelatedInfo.REFERRAL_DISCOUNT) + " ";
        }

        if (PaymentRelatedInfo.WALLET_DISCOUNT != null && !StringUtils.isStringZero(PaymentRelatedInfo.WALLET_DISCOUNT)) {
            offers += "wal:" + PaymentRelatedInfo.CURRENCY_SYMBOL.concat(PaymentRelatedInfo.WALLET_DISCOUNT) + " ";
        }

        offers = offers.trim();
        if (offers.equals(""))
            offers = "NA";

        return offers;
    }

    /**
     * Computes the same email, login and user-name values as getEmailId, getLoginInfo and
     * getUserName, then sends the event as "Payment". getFormatedMap swaps the "Email Id" entry
     * for "Uid". Firebase drops the event because "payment" is not on its allow-list.
     */
    public static void tagPaymentEvent(String eventState, String paymentMethod, String orderNumber, String currencyTotal, String orderAmount, String productDiscountPrice, Response source, String response, String responseCode, String shippingCountry, String billingCountry, String offers) {
        HashMap<String, String> propertyMap = new HashMap<>();

        propertyMap.put("Event State", eventState);

        String userEmail;
        userEmail = (EventManager.getEmailIdKey().equalsIgnoreCase("Guest Email Id")) ? "Guest: " + EventManager.getEmailIdValue() : EventManager.getEmailIdValue();
        propertyMap.put("Email Id", userEmail);
        String loginInfo;
        if (mSharedPreferencesManager.getFbLoggedIn()) {
            loginInfo = "Facebook";
        } else if (mSharedPreferencesManager.getGoogleLoggedIn()) {
            loginInfo = "Google";
        } else if (mSharedPreferencesManager.getEmailLoggedIn()) {
            loginInfo = "Email";
        } else {
            loginInfo = "Could not Identify";
        }
        propertyMap.put("Login Info", loginInfo);
        String userName;
        userName = (StringUtils.isBlank(mSharedPreferencesManager.getUserName())) ? mSharedPreferencesManager.getUserEmail() : mSharedPreferencesManager.getUserName();
        propertyMap.put("User Name", userName);
        propertyMap.put("Payment Method", paymentMethod);
        propertyMap.put("Order Number", orderNumber);
        propertyMap.put("Currency Total", currencyTotal);
        propertyMap.put("Order Amount", orderAmount);
        propertyMap.put("Product Discount Price", productDiscountPrice);
        propertyMap.put("Response", response);
        propertyMap.put("Response Code", responseCode);
        propertyMap.put("Shipping Country", shippingCountry);
        propertyMap.put("Billing Country", billingCountry);
        propertyMap.put("Offers", offers);

        tagNewEvent("Payment", propertyMap);
    }

    /**
     * Property-less path: it goes only to CleverTap, and only when the stored flag is on. Firebase
     * and Fabric are not called.
     */
    public static void tagNewEvent(String event) {
        if (StringUtils.isBlank(event))
            return;

        if (mSharedPreferencesManager.getClevertapEnabled()) {
            ClevertapManager.tagClevertapEvent(event);
        }
    }

    public static void tagNewEvent(String event, Map<String, String> properties) {
        // The cast requires callers to pass a HashMap. Formatting runs before the blank-name
        // check, so the caller's map is rewritten even when the event is then ignored.
        HashMap<String, String> propertyMap = (HashMap<String, String>) properties;
        propertyMap = getFormatedMap(propertyMap);
        if (StringUtils.isBlank(event))
            return;

        if (propertyMap == null) {
            tagNewEvent(event);
            return;
        }

        if (mSharedPreferencesManager.getClevertapEnabled()) {
            ClevertapManager.tagClevertapEvent(event, propertyMap);
        }

        // Firebase and Fabric are called whatever the CleverTap flag says.
        FirebaseAnalyticsManager.tagFirebaseAnalyticsNewEvent(event, propertyMap);
        FabricManager.tagFabricAnswersNewEvent(event,propertyMap);
    }

    /**
     * Copies every extra into a string map, turning null values into the text "null". A payload
     * with an "ll" key is treated as Localytics and records the push date in the profile.
     * Otherwise CleverTap's own check decides, and payloads from neither source are ignored.
     */
    public static void tagNotificationReceivedEvent(Bundle extras) {
        if(extras == null)
            return;

        HashMap<String, String> propertyMap = new HashMap<>();
        for (String key : extras.keySet()) {
            Object value = extras.get(key);
            propertyMap.put(key, (value != null) ? value.toString() : "null");
        }

        if (extras.containsKey("ll")) {
            EventManager.setLastPushReceivedDateLocalyticsProfileAttribute("Notification Recieved", propertyMap);
            EventManager.log("Localytics notification received");
            Logger.d("debuglogging", TAG + " : Localytics notification received");
        } else if (CleverTapAPI.getNotificationInfo(extras).fromCleverTap) {
            ClevertapManager.tagClevertapNotificationReceivedEvent(extras);
            EventManager.log("Clevertap notification received");
            Logger.d("debuglogging", TAG + " : Clevertap notification received");
        }
    }
}
