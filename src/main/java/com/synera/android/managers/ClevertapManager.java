/*
 * Sends user profiles, analytics events, purchase events, push tokens and notification-viewed
 * events to the CleverTap SDK through one lazily created static CleverTapAPI instance. Most entry
 * points call initClevertap first, which creates the instance once from the Facebook SDK's
 * application context and reports whether it is usable; when it is not, the call is dropped
 * without notice. Profiles are built from stored preferences by getUserProfile. Generic events
 * must pass an allowlist (isClevertapEvent) and a state filter (shouldTagClevertapEvent) before
 * they are pushed.
 */
package com.synera.android.managers;

import android.os.Bundle;

import com.clevertap.android.sdk.CleverTapAPI;
import com.crashlytics.android.Crashlytics;
import com.facebook.FacebookSdk;
import com.synera.android.Synera;
import com.synera.android.Utils.SharedPreferencesManager;
import com.synera.android.Utils.StringUtils;
import com.synera.android.network.NetworkUtil;
import com.synera.android.sharedresources.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ClevertapManager {

    private static final String TAG                 = ClevertapManager.class.getSimpleName();

    public static final String  IDENTITY            = "Identity";
    public static final String  NAME                = "Name";
    public static final String  USER_ID             = "UserId";
    private static final String DEVICE_ID           = "DeviceId";
    private static final String EMAIL               = "Email";
    private static final String MSG_PUSH            = "MSG-push";
    private static final String MSG_EMAIL           = "MSG-email";
    private static final String MSG_SMS             = "MSG-sms";

    /**
     * Cached SDK handle shared by every method; it stays null until initClevertap or
     * tagClevertapChargedEvent obtains an instance.
     */
    private static CleverTapAPI cleverTap;

    private static boolean ENABLE_CLEVERTAP;

    /*                            Init Clevetap                              */

    private static boolean initClevertap() {

        // Once cached, the instance is reused. If getDefaultInstance returns null or throws, the
        // field stays null and the next call tries again.
        if (cleverTap != null) {
            return true;
        }

        try {
            cleverTap = CleverTapAPI.getDefaultInstance(FacebookSdk.getApplicationContext());
            return cleverTap != null;
        }
        catch (Exception ex) {
            Logger.d("debuglogging", TAG + " : initClevertap() : exception : " + ex.toString());
        }

        return false;
    }

    /*                         get User Profile                             */

    private static HashMap<String, Object> getUserProfile() {

        SharedPreferencesManager sharedPreferencesManager = new SharedPreferencesManager(Synera.getAppContext());

        HashMap<String, Object> profile = new HashMap<String, Object>();

        String name = sharedPreferencesManager.getUserName();
        profile.put(NAME, name);

        // The account id is used as the identity when present, and a blank one falls back to the
        // device id, so a logged-out user is still identified by device. The device id is also
        // always sent as its own field.
        String userId = sharedPreferencesManager.getAccountId();

        if (!StringUtils.isBlank(userId)) {

            profile.put(IDENTITY, userId);
        }
        else {

            profile.put(IDENTITY, NetworkUtil.getDeviceId(Synera.getAppContext()));
        }

        profile.put(DEVICE_ID, NetworkUtil.getDeviceId(Synera.getAppContext()));

        // All three messaging channels are opted in on every profile sent.
        profile.put(MSG_PUSH, true);
        profile.put(MSG_EMAIL, true);
        profile.put(MSG_SMS, true);

        return profile;
    }


    /*                     Add User Profile                        */

    public static void addUserProfile() {

        HashMap<String, Object> profile = getUserProfile();

        if (initClevertap()) {

            // onUserLogin is used when a profile is first added and pushProfile when one is
            // updated, both with the same map from getUserProfile.
            cleverTap.onUserLogin(profile);

            Logger.d("debuglogging", TAG + " : addUserProfile() : " + profile.toString());
        }
    }

    /*                        Update User Profile                        */

    public static void updateUserProfile() {

        HashMap<String, Object> profile = getUserProfile();

        if (initClevertap()) {

            cleverTap.pushProfile(profile);

            Logger.d("debuglogging", TAG + " : updateUserProfile() : " + profile.toString());
        }
    }


    /*                     Is Clevertap event                  */

    private static boolean isClevertapEvent(String eventName) {

        // Case-insensitive allowlist of seventeen event names; both tagClevertapEvent overloads
        // drop any other name.
        if (eventName.equalsIgnoreCase("Category Clicked") ||

                eventName.equalsIgnoreCase("Product Listing Load") ||

                eventName.equalsIgnoreCase("Facebook Deep Link Product Detail Load") ||

                eventName.equalsIgnoreCase("Facebook Deep Link Product Listing Load") ||

                eventName.equalsIgnoreCase("Product Detail Load") ||

                eventName.equalsIgnoreCase("Payment") ||

                eventName.equalsIgnoreCase("Create Order") ||

                eventName.equalsIgnoreCase("Product Purchase") ||

                eventName.equalsIgnoreCase("Place Order Clicked") ||

                eventName.equalsIgnoreCase("Buy Now Clicked") ||

                eventName.equalsIgnoreCase("Add To Cart") ||

                eventName.equalsIgnoreCase("Cart Load") ||

                eventName.equalsIgnoreCase("Return Products") ||

                eventName.equalsIgnoreCase("Save Return Tracking") ||

                eventName.equalsIgnoreCase("Bank Details Load") ||

                eventName.equalsIgnoreCase("Board Item Clicked") ||

                eventName.equalsIgnoreCase("Dynamic Home Page Loaded")
                ) {

            return true;
        }

        return false;
    }

    private static boolean shouldTagClevertapEvent(String eventName, HashMap<String, String> eventAttributes, String eventState, int status, int pageNumber) {

        // A failure is skipped only when its response code parsed to 0. With no Response Code
        // attribute, status stays -1 and the failure is still sent. A successful "Cart Load" is
        // also skipped, so only its other states reach CleverTap.
        if (eventState.equalsIgnoreCase("Failure")) {

            if (status == 0) {
                return false;
            }
        }

        if (eventName.equalsIgnoreCase("Cart Load")) {
            if (eventState.equalsIgnoreCase("Success")) {
                return false;
            }
        }

        return true;
    }


    /*                        Tag Clevertap Event                                  */

    public static void tagClevertapEvent(String eventName) {

        if (!isClevertapEvent(eventName)) {
            return;
        }

        if (initClevertap()) {

            cleverTap.pushEvent(eventName);

            Logger.d("debuglogging", TAG + " : tagClevertapEvent() : " + eventName);
        }

    }

    /**
     * Copies every formatted attribute into an Object map while picking out Event State, Response
     * Code and Page Number by case-insensitive key. The allowlist check runs only after this scan,
     * so the attributes of every event are logged even when the event is not sent. For example,
     * "Add To Cart" with Event State "Failure" and Response Code "0" is dropped, while Response
     * Code "500" lets it through.
     */
    public static void tagClevertapEvent(String eventName, HashMap<String, String> eventAttributes) {
        eventAttributes = NewEventManager.getFormatedMap(eventAttributes);
        HashMap<String, Object> clevertapEventAttributes = new HashMap<>();

        Iterator<Map.Entry<String, String>> iterator = eventAttributes.entrySet().iterator();

        String eventState = "";
        int status = -1;
        int pageNumber = 1;
        Logger.d("debuglogging", TAG + " : tagClevertapEvent() : =======================================");
        Logger.d("debuglogging", TAG + " : tagClevertapEvent() : Event: " + eventName);
        Logger.d("debuglogging", TAG + " : tagClevertapEvent() : =======================================");
        while (iterator.hasNext()) {
            Map.Entry mentry = (Map.Entry) iterator.next();
            clevertapEventAttributes.put(mentry.getKey().toString(), mentry.getValue());

            Logger.d("debuglogging", TAG + " : tagClevertapEvent() : key : " + mentry.getKey() + ", value : " + mentry.getValue());

            if (mentry.getKey().toString().equalsIgnoreCase("Event State")) {
                eventState = mentry.getValue().toString();

            } else {
                if (mentry.getKey().toString().equalsIgnoreCase("Response Code")) {
                    try {
                        // An unparsable code is reported to Crashlytics, and status keeps its
                        // previous value, which is -1 unless an earlier entry set it.
                        status = Integer.parseInt(mentry.getValue().toString().trim());
                    } catch (Exception e){
                        Crashlytics.logException(new Throwable(eventName + " : Invalid response code" + '\n' + e.toString()));
                    }
                } else {
                    if (mentry.getKey().toString().equalsIgnoreCase("Page Number")) {
                        // A non-numeric page number leaves pageNumber at 1.
                        try {
                            pageNumber = Integer.parseInt(mentry.getValue().toString().trim());
                        } catch (NumberFormatException e) {
                            pageNumber = 1;
                        }
                    }
                }
            }
        }

        if (!isClevertapEvent(eventName)) {
            return;
        }

        if (!shouldTagClevertapEvent(eventName, eventAttributes, eventState, status, pageNumber)) {
            return;
        }

        if (initClevertap()){
            cleverTap.pushEvent(eventName, clevertapEventAttributes);
        }
    }

    public static void tagClevertapChargedEvent(HashMap<String, Object> chargeDetails, ArrayList<HashMap<String, Object>> items) {

        // Fetches the default instance directly instead of through initClevertap and overwrites
        // the cached field. A null result clears the cache, so later calls retry initialisation.
        cleverTap = CleverTapAPI.getDefaultInstance(FacebookSdk.getApplicationContext());
        if (cleverTap != null) {
            cleverTap.pushChargedEvent(chargeDetails, items);
        }
        Logger.d("debuglogging", TAG + " : tagClevertapChargedEvent() : " + chargeDetails + items);
    }

    public static void setClevertapGcmRegistrationId(String token) {

        if (initClevertap()) {

            // The GCM and FCM setters pass the token to the same pushFcmRegistrationId call and
            // differ only in their log text.
            cleverTap.pushFcmRegistrationId(token, true);
            Logger.d("debuglogging", TAG + " : setClevertapGcmRegistrationId() : gcm reg id : " + token);
        }
    }

    public static void setClevertapFcmRegistrationId(String token) {

        if (initClevertap()) {

            cleverTap.pushFcmRegistrationId(token, true);

            Logger.d("debuglogging", TAG + " : setClevertapFcmRegistrationId() : fcm reg id : " + token);
        }
    }

    public static void tagClevertapNotificationReceivedEvent(Bundle extras) {

        if (extras == null) {
            return;
        }

        // getNotificationInfo reads the push extras. Only notifications it marks as coming from
        // CleverTap are recorded as viewed, and all others are ignored.
        com.clevertap.android.sdk.pushnotification.NotificationInfo notificationInfo = CleverTapAPI.getNotificationInfo(extras);

        if (notificationInfo.fromCleverTap) {

            if (initClevertap()) {
                cleverTap.pushNotificationViewedEvent(extras);

                Logger.d("debuglogging", TAG + " : tagClevertapNotificationReceivedEvent() : Notification tag success");
            }
            else {
                Logger.d("debuglogging", TAG + " : tagClevertapNotificationReceivedEvent() : Notification tag failed");
            }
        }
    }
}
