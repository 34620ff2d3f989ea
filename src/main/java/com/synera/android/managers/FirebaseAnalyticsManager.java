/*
 * Sends analytics events to Firebase Analytics through one entry point, the Bundle overload of
 * tagFirebaseAnalyticsEvent, which lazily creates the shared FirebaseAnalytics instance and logs
 * each event. Generic events arrive as string maps. tagFirebaseAnalyticsNewEvent normalizes the
 * name and keys, drops any event or key outside fixed allow-lists, and builds a Bundle. The
 * HashMap overload of tagFirebaseAnalyticsEvent does the same normalization without filtering. The
 * remaining helpers fill a Bundle with standard Firebase parameter constants or fixed keys and
 * pass it straight to the Bundle overload.
 */
package com.synera.android.managers;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.synera.android.Synera;
import com.synera.android.Utils.StringUtils;
import com.synera.android.Utils.Utils;
import com.synera.android.sharedresources.Logger;

import java.util.HashMap;
import java.util.Map;

public class FirebaseAnalyticsManager {
    private static final String TAG = "FirebaseAnalyticsManager";

    /**
     * Created on the first call to the Bundle overload of tagFirebaseAnalyticsEvent and reused by
     * every later event, since every method reaches Firebase only through that overload.
     */
    private static FirebaseAnalytics mFirebaseAnalytics;
    public static String CREATE_ORDER = "1";

    /**
     * Allow-list of event names for tagFirebaseAnalyticsNewEvent. The comparison ignores case, so
     * the already lowercased name "product_listing_load_success" still matches its mixed-case
     * entry.
     */
    private static boolean isFirebaseAnalyticsEvent(String eventName) {
        return eventName.equalsIgnoreCase("return_products")
                || eventName.equalsIgnoreCase("save_return_tracking")
                || eventName.equalsIgnoreCase("bank_details_load")
                || eventName.equalsIgnoreCase("return_clicked")
                || eventName.equalsIgnoreCase("Product_Listing_Load_Success")
                || eventName.equalsIgnoreCase("return_products_clicked");
    }

    /**
     * Allow-list of property keys, checked after keys are lowercased and spaces become
     * underscores. For example, "Event State" passes as "event_state", while "Login Info" becomes
     * "login_info" and is dropped.
     */
    private static boolean isFirebaseAnalyticsProperty(String propertyName) {
        return propertyName.equalsIgnoreCase("event_state")
                || propertyName.equalsIgnoreCase("email_id")
                || propertyName.equalsIgnoreCase("source")
                || propertyName.equalsIgnoreCase("request_url")
                || propertyName.equalsIgnoreCase("response_code")
                || propertyName.equalsIgnoreCase("response")
                || propertyName.equalsIgnoreCase("number_of_milliseconds_taken")
                || propertyName.equalsIgnoreCase("order_id")
                || propertyName.equalsIgnoreCase("designer_id")
                || propertyName.equalsIgnoreCase("return_id")
                || propertyName.equalsIgnoreCase("refund_type");
    }

    /**
     * Sends only whitelisted events, keeping only their whitelisted properties.
     */
    public static void tagFirebaseAnalyticsNewEvent(String eventName, HashMap<String,String> param) {
        HashMap<String,String> propertyMapLowercase = EventManager.getFormatedMap(param);

        // Normalizes the name so callers may pass display names: " Return Products " becomes
        // "return_products" and passes the allow-list. Each space is replaced on its own, so two
        // spaces yield two underscores.
        eventName = eventName.trim().toLowerCase().replaceAll(" ", "_");

        // A name that is empty after trimming, such as "   ", is never sent.
        if(eventName.isEmpty())
            return;

        // Names outside the allow-list are dropped silently. For example, the "Payment" event from
        // NewEventManager becomes "payment" and never reaches Firebase.
        if (!isFirebaseAnalyticsEvent(eventName))
            return;

        Bundle bundle = new Bundle();

        // Looks up each value with the map's own key and stores it under the normalized key. Two
        // keys that normalize alike, such as "Order Id" and "order id", share one Bundle slot, and
        // the value iterated last wins.
        for (String key : propertyMapLowercase.keySet()) {
            String keyForEvent = key.toLowerCase().replaceAll(" ", "_");
            if(isFirebaseAnalyticsProperty(keyForEvent)) {
                bundle.putString(keyForEvent, propertyMapLowercase.get(key));
            }
        }


        tagFirebaseAnalyticsEvent(eventName, bundle);
    }

    /**
     * Unfiltered variant. It normalizes the event name and every key the same way as
     * tagFirebaseAnalyticsNewEvent, but sends all properties for any non-empty name, so "Reprompt
     * Allowed" is logged as "reprompt_allowed".
     */
    public static void tagFirebaseAnalyticsEvent(String event, HashMap<String, String> param) {
        event = event.trim().toLowerCase().replaceAll(" ", "_");

        if(event.isEmpty())
            return;

        HashMap<String,String> propertyMapLowercase = EventManager.getFormatedMap(param);

        Bundle bundle = new Bundle();
        for (String key : propertyMapLowercase.keySet()) {
            String keyForEvent = key.toLowerCase().replaceAll(" ", "_");
            bundle.putString(keyForEvent, propertyMapLowercase.get(key));
        }

        tagFirebaseAnalyticsEvent(event, bundle);
    }

    /**
     * Logs the event with the given parameters to Firebase Analytics.
     */
    public static void tagFirebaseAnalyticsEvent(String eventName, Bundle param) {
        // Lazy creation needs Synera.getAppContext() to be ready before the first event is logged.
        if (mFirebaseAnalytics == null)
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(Synera.getAppContext());

        Logger.d("debuglogging", TAG + " : tagFirebaseAnalyticsEvent() :===========================================");
        Logger.d("debuglogging", TAG + " : tagFirebaseAnalyticsEvent() : Event : " + eventName);
        Logger.d("debuglogging", TAG + " : tagFirebaseAnalyticsEvent() :===========================================");

        // Parameter values are echoed only when Utils.isDebug reports a debug build. A null
        // Bundle, as sent by tagFirebaseAddPaymentInfo, skips this loop.
        if (Utils.isDebug() && param != null) {
            for (String key : param.keySet())
                Logger.d("debuglogging", TAG + " : tagFirebaseAnalyticsEvent() : Params : " + key +  " : " + param.get(key));
        }

        // param may be null here, which logs the event with no parameters.
        mFirebaseAnalytics.logEvent(eventName, param);
    }

    /**
     * Builds the standard add-to-cart parameters. quantity, price and value are unboxed by putLong
     * and putDouble, so each must be non-null or the call throws NullPointerException before
     * anything is logged.
     */
    public static void tagFirebaseAddToCartEvent(String item_id, String item_name, String item_category, Long quantity, Double price, Double value, String currency) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, item_id);
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, item_name);
        bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, item_category);
        bundle.putLong(FirebaseAnalytics.Param.QUANTITY, quantity);
        bundle.putDouble(FirebaseAnalytics.Param.PRICE, price);
        bundle.putDouble(FirebaseAnalytics.Param.VALUE, value);
        bundle.putString(FirebaseAnalytics.Param.CURRENCY, currency);

        tagFirebaseAnalyticsEvent(FirebaseAnalytics.Event.ADD_TO_CART, bundle);
    }

    /**
     * Uses standard parameter keys with the custom event name "complete_look", which is sent
     * without allow-list filtering.
     */
    public static void tagCompleteTheLookOpted(String item_id, String item_variant, String currency) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, item_id);
        bundle.putString(FirebaseAnalytics.Param.ITEM_VARIANT, item_variant);
        bundle.putString(FirebaseAnalytics.Param.CURRENCY, currency);

        tagFirebaseAnalyticsEvent("complete_look", bundle);
    }

    public static void tagProductListingLoadedFacebookDeepLink(String pageTitle, String categoryName, String currency) {
        Bundle bundle = new Bundle();
        // Keys here are sent as written, because no normalization happens on this path.
        bundle.putString("page_title", pageTitle);
        bundle.putString("category_name", categoryName);
        bundle.putString(FirebaseAnalytics.Param.CURRENCY, currency);
        bundle.putString("source", "Facebook Deep Link");

        tagFirebaseAnalyticsEvent("facebook_deep_link_product_listing_load", bundle);
    }

    /**
     * Same parameters and non-null rule as tagFirebaseAddToCartEvent, logged as the standard
     * remove-from-cart event.
     */
    public static void tagFirebaseRemoveFromCartEvent(String item_id, String item_name, String item_category, Long quantity, Double price, Double value, String currency) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, item_id);
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, item_name);
        bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, item_category);
        bundle.putLong(FirebaseAnalytics.Param.QUANTITY, quantity);
        bundle.putDouble(FirebaseAnalytics.Param.PRICE, price);
        bundle.putDouble(FirebaseAnalytics.Param.VALUE, value);
        bundle.putString(FirebaseAnalytics.Param.CURRENCY, currency);

        tagFirebaseAnalyticsEvent(FirebaseAnalytics.Event.REMOVE_FROM_CART, bundle);
    }

    /**
     * value is unboxed and must be non-null.
     */
    public static void tagFirebaseBeginCheckoutEvent(Double value, String currency) {
        Bundle bundle = new Bundle();
        bundle.putDouble(FirebaseAnalytics.Param.VALUE, value);
        bundle.putString(FirebaseAnalytics.Param.CURRENCY, currency);

        tagFirebaseAnalyticsEvent(FirebaseAnalytics.Event.BEGIN_CHECKOUT, bundle);
    }

    /**
     * Same parameters and non-null rule as tagFirebaseAddToCartEvent, logged as the standard
     * add-to-wishlist event.
     */
    public static void tagFirebaseAddToWishlist(String item_id, String item_name, String item_category, Long quantity, Double price, Double value, String currency) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, item_id);
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, item_name);
        bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, item_category);
        bundle.putLong(FirebaseAnalytics.Param.QUANTITY, quantity);
        bundle.putDouble(FirebaseAnalytics.Param.PRICE, price);
        bundle.putDouble(FirebaseAnalytics.Param.VALUE, value);
        bundle.putString(FirebaseAnalytics.Param.CURRENCY, currency);

        tagFirebaseAnalyticsEvent(FirebaseAnalytics.Event.ADD_TO_WISHLIST, bundle);
    }

    /**
     * Called each time UTMManager stores UTM data. Arguments may be null when a key was missing
     * from the URL or Bundle.
     */
    public static void tagFirebaseCampaignDetails(String source, String medium, String campaign) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.SOURCE, source);
        bundle.putString(FirebaseAnalytics.Param.MEDIUM, medium);
        bundle.putString(FirebaseAnalytics.Param.CAMPAIGN, campaign);

        tagFirebaseAnalyticsEvent(FirebaseAnalytics.Event.CAMPAIGN_DETAILS, bundle);
    }

    public static void tagFirebaseAddPaymentInfo() {
        // The cast picks the Bundle overload; a bare null would match both the HashMap and Bundle
        // overloads and fail to compile.
        tagFirebaseAnalyticsEvent(FirebaseAnalytics.Event.ADD_PAYMENT_INFO, (Bundle) null);
    }

    public static void tagFirebaseCheckoutProgress(String checkoutStep, String checkoutOption) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.CHECKOUT_STEP, checkoutStep);
        bundle.putString(FirebaseAnalytics.Param.CHECKOUT_OPTION, checkoutOption);

        tagFirebaseAnalyticsEvent(FirebaseAnalytics.Event.CHECKOUT_PROGRESS, bundle);
    }

    /**
     * value and shipping are unboxed and must be non-null. The coupon is added only when it is not
     * blank. The customer goes under the custom key "Uid" through getUid, so a blank email becomes
     * "None".
     */
    public static void tagFirebaseEcommercePurchaseEvent(String transaction_id, Double value, String currency, Double shipping, String coupon, String customer_email) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.TRANSACTION_ID, transaction_id);
        bundle.putDouble(FirebaseAnalytics.Param.VALUE, value);
        bundle.putString(FirebaseAnalytics.Param.CURRENCY, currency);
        bundle.putDouble(FirebaseAnalytics.Param.SHIPPING, shipping);

        if (!StringUtils.isBlank(coupon))
            bundle.putString(FirebaseAnalytics.Param.COUPON, coupon);

        bundle.putString("Uid", getUid(customer_email));

        tagFirebaseAnalyticsEvent(FirebaseAnalytics.Event.ECOMMERCE_PURCHASE, bundle);
    }

    public static void tagFirebaseViewItemEvent(String item_id) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, item_id);

        tagFirebaseAnalyticsEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundle);
    }

    public static void tagFirebaseViewItemListEvent(String item_category) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, item_category);

        tagFirebaseAnalyticsEvent(FirebaseAnalytics.Event.VIEW_ITEM_LIST, bundle);
    }

    public static void tagFirebaseViewSearchResultsEvent(String item_category) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, item_category);

        tagFirebaseAnalyticsEvent(FirebaseAnalytics.Event.VIEW_SEARCH_RESULTS, bundle);
    }

    public static void tagFirebaseLoginEvent(String loggedInMethodType) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.SIGN_UP_METHOD, loggedInMethodType);

        tagFirebaseAnalyticsEvent(FirebaseAnalytics.Event.LOGIN, bundle);
    }

    public static void tagFirebaseSignUpEvent(String signUpMethod) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.SIGN_UP_METHOD, signUpMethod);

        tagFirebaseAnalyticsEvent(FirebaseAnalytics.Event.SIGN_UP, bundle);
    }

    public static void tagFirebaseShareEvent(String contentType, String itemId) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, contentType);
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, itemId);

        tagFirebaseAnalyticsEvent(FirebaseAnalytics.Event.SHARE, bundle);
    }

    /**
     * Maps a blank identifier to the literal "None", so the purchase event always carries a Uid
     * value; any other input is returned unchanged.
     */
    private static String getUid(String uid) {
        return StringUtils.isBlank(uid) ? "None" : uid;
    }

    /**
     * Keys keep their mixed case, since this Bundle goes straight to the unfiltered Bundle
     * overload.
     */
    public static void tagNotificationReceivedEvent(String title, String type, String message, String imageUrl) {
        Bundle bundle = new Bundle();
        bundle.putString("Title", title);
        bundle.putString("Type", type);
        bundle.putString("Message", message);
        bundle.putString("Image_Url", imageUrl);

        tagFirebaseAnalyticsEvent("notification_received", bundle);
    }
}
