/*
 * Stores the app's session flags, user profile fields, cached server responses, referral state,
 * permission-prompt answers and feature switches as typed entries in a single SharedPreferences
 * file. Each entry is reached through a get/set pair, and some also have a clear method. Every
 * instance reads and writes through the static mSharedPreferences, which each constructor call
 * rebinds, so the lazily built instance from getInstance and any instance built directly all share
 * one store. Most clear methods write the getter's own default instead of removing the key, so a
 * cleared value reads the same as one never stored. A few methods chain others: setLoginResponse
 * also stores two ids, clearLoginResponse wipes them along with two payment responses, and
 * clearReferralRelatedInfo resets four referral entries.
 */
package com.synera.android.Utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.synera.android.Synera;
import com.synera.android.R;
import com.synera.android.sharedresources.Logger;

/**
 * Wraps one app-private preferences file named "synera_preferences". Every getter returns a fixed
 * default when its key is missing. Setters that call commit() write to disk synchronously on the
 * calling thread and ignore the returned success flag. Setters that call apply() update the
 * in-memory map at once and write to disk in the background. Setters taking a Boolean, Integer or
 * Long unbox the argument, so passing null throws NullPointerException before anything is stored.
 */
public class SharedPreferencesManager {

    /**
     * Public, like the other keys declared above TAG, so code outside this class can name the same
     * stored entry. Here it is written by setFacebookInviteMessage and read by getFacebookMessage.
     */
    public static final String FACEBOOK_MESSAGE = "facebook_message";

    public static final String GOOGLE_MESSAGE = "google_message";

    /**
     * No method enforces these status strings. setInstalledAppsPermission stores whatever string
     * it is given, and getInstalledAppsPermission returns NOTSHOWN until something is stored.
     */
    public static final String ALLOWED = "Allowed";

    public static final String DENIED = "Denied";

    public static final String NOTSHOWN = "Not Shown";

    /**
     * No method here passes these keys itself. getSearchSuggestions and setSearchSuggestions take
     * their key as an argument, so each string names its own stored entry only when a caller
     * passes it in.
     */
    public static final String SEARCH_SUGGESTIONS_BLOCKS = "Search Suggestions Blocks";

    public static final String SEARCH_SUGGESTIONS_MENUS = "Search Suggestions Menus";

    public static final String SEARCH_SUGGESTIONS_TAGS = "Search Suggestions Tags";

    /**
     * Shared by setIsFromDeeplink and isFromDeeplink.
     */
    public static final String IS_FROM_DEEPLINK = "from_deeplink";


    public static final String FACEBOOK_REFFERAL_INVITE = "facebook_referral_invite";
    /**
     * Used only as a prefix in the debug log line written by setReturnImageSize.
     */
    private static final String TAG = SharedPreferencesManager.class.getSimpleName();
    /**
     * Every key string in this class is part of the stored data. Editing the text of any key
     * leaves values saved under the old text unreachable, and the getter falls back to its
     * default.
     */
    private static final String LOGIN_FLAG = "LOGIN";
    private static final String FB_LOGIN_FLAG = "FB_LOGIN";
    /**
     * Name of the app-private file that the constructor opens. Changing it opens a different,
     * empty file, so every getter returns its default until values are written again.
     */
    private static final String PREFERENCES = "synera_preferences";
    private static final String USER_NAME_KEY = "NAME";
    private static final String USER_EMAIL_KEY = "EMAIL";
    private static final String USER_ACCESS_TOKEN_KEY = "FB_ACCESS_TOKEN";
    private static final String IS_FROM_REFERRAL = "is_from_referral";
    private static final String USER_ID = "ID";
    private static final String GOOGLE_LOGIN_FLAG = "GOOGLE_LOG_IN";
    private static final String EMAIL_LOGIN_FLAG = "EMAIL_LOG_IN";
    private static final String ADDRESSES = "ADDRESSES";
    /**
     * Stores under "PINCODE". This entry is separate from USER_PINCODE, so setPincode and
     * setUserPincode never overwrite each other, and only the latter has a clear method.
     */
    private static final String Pincode = "PINCODE";
    private static final String COUNTRIES = "COUNTRIES";
    private static final String STATES = "STATES";
    private static final String US_APK_TEST = "us_apk_test";
    /**
     * Public key for the referrer id. clearReferralRelatedInfo removes it by writing null through
     * setReferrerId.
     */
    public static final String REFFERER_ID = "referrer_id";
    public static final String GOOGLE_REFFERAL_INVITE = "google_referral_invite";
    private static final String GOOGLE_INVITE_FRIENDS = "Google friends Invite";
    private static final String APP_INFO_UPDATE = "App Info Update";
    private static final String MENU = "Menu";
    private static final String MOST_LIKELY_TO_BUY_DESIGNER = "Most Likely To Buy Designer";
    private static final String TAB_DETAILS = "TAB_DETAILS";
    /**
     * Written by setReferralCampgain and read back by isReferralShown; the two methods share the
     * key even though their names differ.
     */
    private static final String REFERRAL_CAMPGAIN = "referral_campgain";
    private static final String SERVER_IP = "Server Ip";
    private static final String COUNTRY_CODE = "Country Code";
    private static final String REDIRECT_REQUEST_URL = "Redirect Request URL";
    public static final String REFERRAL_ACTIVE = "referral_active";
    public static final String REFERRAL_REWARD_AMOUNT = "referral_reward_amount";
    private static final String APP_INTRO = "APP_INTRO";
    private static final String ASK_FOR_PERMISSION = "Ask For Permission";
    private static final String ASK_FOR_STORAGE_PERMISSION = "Ask For Storage Permission";
    private static final String IBIBO_HASH = "ibibo_hash";
    public static final String REFERRAL_AMOUNT_VALID = "referral_amount_valid";
    private static final String EMAIL_LOGIN_RESPONSE = "EMAIL_LOGIN_RESPONSE";
    private static final String NEVER_ASK_FOR_CONTACTS_PERMISSION = "Never Ask For Contacts Permission";
    private static final String NEVER_ASK_FOR_PHONE_STATE_PERMISSION = "Never Ask For Phone State Permission";
    private static final String NEVER_ASK_FOR_EXTERNAL_STORAGE_PERMISSION = "Never Ask For External Storage Permission";
    private static final String DEVICE_EMAILS = "Device Emails";
    private static final String REGISTERED_EMAILS = "Registered Emails";
    private static final String RATE_5_STARS_TO_SHOW = "RATE_5_STARS_TO_SHOW";
    private static final String RATE_OR_FEEDBACK_TO_SHOW = "RATE_OR_FEEDBACK_TO_SHOW";
    /**
     * One key serves both setFirstTimeUser and isFirstLogin, so those two methods read and write
     * the same boolean.
     */
    private static final String NEW_REFERRAL_USER = "new_referral_account";
    private static final String GUEST_LOGIN = "guest_login";
    private static final String CURRENCY_SYMBOL = "CURRENCY_SYMBOL";
    private static final String CURRENCY_ISO = "CURRENCY_ISO";
    private static final String CURRENCY_DIALOG_SHOWN = "CURRENCY_DIALOG_SHOWN";
    private static final String CREATE_ORDER_RESPONSE = "Create Order Response";
    private static final String CREATE_ORDER_RESPONSE_CODE = "Create Order Response Code";
    private static final String ACCOUNTABLE_USER_ID ="Accountable User Id";
    private static final String ACCOUNT_ID = "Account Id";
    private static final String STAGING_APK_TEST = "staging_apk_test";
    private static final String SYNERA_CONTACTS_ADDED = "synera_contacts_added";
    private static final String SYNERA_CONTACTS_JSON = "synera_contacts_json";
    private static final String FIREBASE_REMOTE_CONFIG_CACHE_EXPIRY = "Firebase Remote Config Cache Expiry";
    private static final String QUICK_COD_ENABLED = "Quick Cod Enable";
    private static final String START_APPSEE = "Start Appsee";
    private static final String USER_PINCODE = "USER_PINCODE";
    private static final String PRODUCT_LISTING_WISHLIST_MESSAGE_SHOWN = "Product Listing Wishlist Message Shown";
    private static final String SHOW_NOTIFICATIONS = "Show Notifications";
    private static final String START_UNINSTALL_IO = "Start Uninstall Io";
    private static final String STORY_VALIDATION_PERIOD = "Story Validation Period";
    private static final String USER_IMAGE = "user_image";
    private static final String FOLLOWER_COUNT = "follower_count";
    private static final String FOLLOWING_COUNT = "following_count";
    private static final String SHARE_APP_ON_FB = "Share App On Facebook";
    private static final String SHARE_APP_ON_FB_BANNER = "Share App OnFacebook Banner";
    private static final String GOOGLE_REFERRAL = "Google Referral";
    private static final String NOTIFICATION_SETTINGS = "Notification Settings";
    private static final String NOTIFICATION_THRESHOLD = "Notification Threshold";
    private static final String NOTIFICATION_COUNT = "Notification Count";
    private static final String LAUNCH_COUNT = "Launch Count";
    private static final String TIME_STAMP = "Time Stamp";
    private static final String LAST_DATE = "Last Date";
    private static final String HIDE_DIALOG = "Hide Dialog";
    private static final String NOTIFICATION_PROMPT_LAUNCH_COUNT = "Notification Prompt Launch Count";
    private static final String SHOW_STORY_INTRO = "Show Story Intro";
    /**
     * Written by setCashbackMsg and read by getCashBackMsg. The stored key text must stay exactly
     * as written here, or existing values are lost.
     */
    private static final String CASHBACK_MSG = "Cash Backk";
    private static final String SHOW_STORY_DOUBLE_TAP = "Show Story Double Tap";
    private static final String SHOULD_REMOVE_NOTIFICATION_BADGE = "Should Remove Notification Badge";
    /**
     * Declared per instance instead of static. As a final constant string it still holds the same
     * key in every instance, like the static keys.
     */
    private final String FEED_RESPONSE = "Feed Response";
    private static final String BANNER_RESPONSE = "Banner Response";
    private static final String STITCHING_WORKS_RESPONSE = "Stitching Works Response";
    private final String REFERRAL_ENABLED = "Referral Enabled";
    private final String PROMOTION_MESSAGE = "Promotion Message";
    private final String DEFAULT_PRODUCT_ID = "Default Product Id";
    private final String CLEVERTAP_ENABLED = "Clevertap Enabled";
    /**
     * Public and not final. Assigning a new string to VERSION on one instance makes that
     * instance's setShowUpdate and getShowUpdate use the new key, while other instances keep
     * reading "Version".
     */
    public String VERSION = "Version";
    private final String BLOCKS = "Blocks";
    private static final String RETURN_ENABLE = "Return Enable";
    private static final String RETURN_IMAGE_SIZE = "Return Image Size";
    private final String PAYMENT_RELATED_DETAILS_FOR_MOBILE_SDK_HASH = "Payment Related Details For Mobile Sdk Hash";
    private static final String PAYU_PAYMENT_RELATED_DETAILS_RESPONSE = "Payu Payment Related Details Response";
    private static final String PAYU_VAS_RESPONSE = "Payu Vas Response";
    private static final String PAYU_NETBANKING_PAYMENT_RELATED_DETAILS_RESPONSE = "Payu Netbanking Payment Related Details Response";
    private static final String PAYU_NETBANKING_VAS_RESPONSE = "Payu Netbanking Vas Response";

    /**
     * Static, so every instance of this class reads and writes through whichever preferences
     * object the most recent constructor call stored here.
     */
    private static SharedPreferences mSharedPreferences;
    private final String IN_APP_NOTIFICATION = "InAppNotification";
    private final String DISMISSED_NOTIFICATIONS = "DismissedNotifications";
    private final String SHOWN_NOTIFICATIONS = "ShownNotifications";
    private final String HOME_PAGE_CACHE = "HomePageCache";
    private final String CART_RESPONSE_CACHE = "CartResponseCache";
    private Context mContext;
    /**
     * Null until the first getInstance call builds it. After that it is returned unchanged for the
     * rest of the process.
     */
    private static SharedPreferencesManager sharedPreferencesManager = null;

    /**
     * Builds the shared instance on first use from Synera.getAppContext(). Later calls return the
     * cached object, so the context it captured is the first one seen. Calling the public
     * constructor directly also rebinds the static store used by this instance.
     */
    public static SharedPreferencesManager getInstance() {
        if (sharedPreferencesManager == null) {
            sharedPreferencesManager = new SharedPreferencesManager(Synera.getAppContext());
        }
        return sharedPreferencesManager;
    }

    public SharedPreferencesManager(Context context) {
        // Overwrites the static field for all existing instances as well. Because the file name
        // and mode are constant, every call opens the same "synera_preferences" file.
        mSharedPreferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        mContext = context;
    }

    /**
     * Uses a literal key instead of a constant. This method, setLoginFragmentShown and
     * clearLoginFragmentShown must all spell "LOGIN_FRAGMENT" identically to share one value.
     */
    public boolean getLoginFragmentShown() {
        return mSharedPreferences.getBoolean("LOGIN_FRAGMENT", false);
    }

    public void setLoginFragmentShown(boolean loginFragmentShown) {
        mSharedPreferences.edit().putBoolean("LOGIN_FRAGMENT", loginFragmentShown).commit();
    }

    /**
     * Writes false, the same value as the getter's default, so after clearing the getter cannot
     * tell "cleared" apart from "never set".
     */
    public void clearLoginFragmentShown() {
        mSharedPreferences.edit().putBoolean("LOGIN_FRAGMENT", false).commit();
    }

    /**
     * The general, Facebook, Google and email login flags are independent keys. Setting one leaves
     * the others unchanged, so callers must reset each flag they no longer want.
     */
    public boolean getLoggedIn() {
        return mSharedPreferences.getBoolean(LOGIN_FLAG, false);
    }

    public void setLoggedIn(boolean loggedIn) {
        mSharedPreferences.edit().putBoolean(LOGIN_FLAG, loggedIn).commit();
    }

    public boolean getFbLoggedIn() {
        return mSharedPreferences.getBoolean(FB_LOGIN_FLAG, false);
    }

    public void setFbLoggedIn(boolean fbLoggedIn) {
        mSharedPreferences.edit().putBoolean(FB_LOGIN_FLAG, fbLoggedIn).commit();
    }

    public boolean getGoogleLoggedIn() {
        return mSharedPreferences.getBoolean(GOOGLE_LOGIN_FLAG, false);
    }

    public void setGoogleLogin(boolean googleLogin) {
        mSharedPreferences.edit().putBoolean(GOOGLE_LOGIN_FLAG, googleLogin).commit();
    }

    public boolean getEmailLoggedIn() {
        return mSharedPreferences.getBoolean(EMAIL_LOGIN_FLAG, false);
    }

    public void setEmailLogin(boolean emailLogin) {
        mSharedPreferences.edit().putBoolean(EMAIL_LOGIN_FLAG, emailLogin).commit();
    }

    /**
     * Returns "" when no name is stored. Passing null to setUserName makes putString remove the
     * key, which also reads back as "".
     */
    public String getUserName() {
        return mSharedPreferences.getString(USER_NAME_KEY, "");
    }

    /**
     * Like every string setter here, a null argument removes the entry instead of storing a value,
     * so the getter then returns its default.
     */
    public void setUserName(String userName) {
        mSharedPreferences.edit().putString(USER_NAME_KEY, userName).commit();
    }

    public void clearUserName() {
        mSharedPreferences.edit().putString(USER_NAME_KEY, "").commit();
    }

    public String getUserEmail() {
        return mSharedPreferences.getString(USER_EMAIL_KEY, "");
    }

    public void setUserEmail(String userEmail) {
        mSharedPreferences.edit().putString(USER_EMAIL_KEY, userEmail).commit();
    }

    public void clearUserEmail() {
        mSharedPreferences.edit().putString(USER_EMAIL_KEY, "").commit();
    }

    public String getUserAccessToken() {
        return mSharedPreferences.getString(USER_ACCESS_TOKEN_KEY, "");
    }

    public void setUserAccessToken(String userToken) {
        mSharedPreferences.edit().putString(USER_ACCESS_TOKEN_KEY, userToken).commit();
    }

    public void clearUserAccessToken() {
        mSharedPreferences.edit().putString(USER_ACCESS_TOKEN_KEY, "").commit();
    }

    /**
     * Falls back to 0 when no id is stored. clearUserId writes 0 too, so 0 is the only "no user"
     * value a caller can test for.
     */
    public long getUserId() {
        return mSharedPreferences.getLong(USER_ID, 0);
    }

    public void setUserId(long userId) {
        mSharedPreferences.edit().putLong(USER_ID, userId).commit();
    }

    public void clearUserId() {
        mSharedPreferences.edit().putLong(USER_ID, 0).commit();
    }

    /**
     * The addresses are kept as one opaque string, and this class never parses them. Any structure
     * inside is up to the code that writes and reads it.
     */
    public String getAddresses() {
        return mSharedPreferences.getString(ADDRESSES, "");
    }

    public void setAddresses(String pAddresses) {
        mSharedPreferences.edit().putString(ADDRESSES, pAddresses).commit();
    }

    public void clearAddresses() {
        mSharedPreferences.edit().putString(ADDRESSES, "").commit();
    }

    public String getPincode() {
        return mSharedPreferences.getString(Pincode, "");
    }

    public void setPincode(String pincode) {
        mSharedPreferences.edit().putString(Pincode, pincode).commit();
    }

    /**
     * Applies the same four case changes on read as setLoginResponse applies on write. Text saved
     * before that normalisation therefore still comes back lowercased. For example, a stored
     * "Access-Token" header name is returned as "access-token".
     */
    public String getLoginResponse() {
        return mSharedPreferences.getString(EMAIL_LOGIN_RESPONSE, "").replace("Access-Token", "access-token").replace("Client", "client").replace("Uid", "uid").replace("Token-Type", "token-type");
    }

    /**
     * Each replace is a literal, case-sensitive substring swap that hits every occurrence,
     * including inside values. For example, a field named "ClientName" becomes "clientName". A
     * null argument throws NullPointerException at the first replace, before anything is stored.
     */
    public void setLoginResponse(String pLoginResponse) {
        String loginResponse = pLoginResponse.replace("Access-Token", "access-token").replace("Client", "client").replace("Uid", "uid").replace("Token-Type", "token-type");
        // apply() puts the normalised text into the in-memory map right away. Any read of the
        // login response during the two id calls that follow therefore already sees this new
        // value, even before the disk write finishes.
        mSharedPreferences.edit().putString(EMAIL_LOGIN_RESPONSE, loginResponse).apply();
        // Runs after the response is stored and copies the results of Utils.getAccountableId and
        // Utils.getAccountId into their own entries. The ids therefore track the most recent
        // setLoginResponse call.
        setUserAccountableId(Utils.getAccountableId());
        setAccountId(Utils.getAccountId());
    }

    /**
     * Empties the login response and the two PayU payment entries with three separate synchronous
     * commits, then clears both ids with apply(). The two netbanking PayU responses are left as
     * they are.
     */
    public void clearLoginResponse() {
        mSharedPreferences.edit().putString(EMAIL_LOGIN_RESPONSE, "").commit();
        mSharedPreferences.edit().putString(PAYU_PAYMENT_RELATED_DETAILS_RESPONSE, "").commit();
        mSharedPreferences.edit().putString(PAYU_VAS_RESPONSE, "").commit();
        clearUserAccountableId();
        clearAccountId();
    }

    public String getCountries() {
        return mSharedPreferences.getString(COUNTRIES, "");
    }

    public void setCountries(String pCountries) {
        mSharedPreferences.edit().putString(COUNTRIES, pCountries).commit();
    }

    public String getStates() {
        return mSharedPreferences.getString(STATES, "");
    }

    public void setStates(String pStates) {
        mSharedPreferences.edit().putString(STATES, pStates).commit();
    }

    /**
     * Defaults to true, unlike most flags here. Until setUsApkTest stores false, callers see the
     * test mode as on.
     */
    public Boolean getUsApkTest() {
        return mSharedPreferences.getBoolean(US_APK_TEST, true);
    }

    public void setUsApkTest(Boolean pUsApkTest) {
        mSharedPreferences.edit().putBoolean(US_APK_TEST, pUsApkTest).commit();
    }

    /**
     * Has no fixed default: when nothing is stored, it returns the R.bool.test_for_staging
     * resource value. A value saved with setStagingApkTest always takes precedence over the
     * resource.
     */
    public Boolean getStagingApkTest() {
        // The resource is read on every call, so the fallback follows whichever resource set the
        // running build was packaged with.
        boolean stagingApkTest = Synera.getAppContext().getResources().getBoolean(R.bool.test_for_staging);
        return mSharedPreferences.getBoolean(STAGING_APK_TEST, stagingApkTest);
    }

    public void setStagingApkTest(Boolean pStagingApkTest) {
        mSharedPreferences.edit().putBoolean(STAGING_APK_TEST, pStagingApkTest).commit();
    }

    public String getTabDetails() {
        return mSharedPreferences.getString(TAB_DETAILS, "");
    }

    public void setTabDetails(String pTabDetails) {
        mSharedPreferences.edit().putString(TAB_DETAILS, pTabDetails).commit();
    }

    /**
     * Returns a boxed Boolean that is never null, because getBoolean yields a primitive that is
     * auto-boxed. The same holds for every Boolean, Integer and Long getter in this class.
     */
    public Boolean getAppIntroShown() {
        return mSharedPreferences.getBoolean(APP_INTRO, false);
    }

    public void setAppIntroShown(Boolean pAppIntroShown) {
        mSharedPreferences.edit().putBoolean(APP_INTRO, pAppIntroShown).commit();
    }

    public Boolean getRate5StarsToShow() {
        return mSharedPreferences.getBoolean(RATE_5_STARS_TO_SHOW, false);
    }

    public void setRate5StarsToShow(Boolean pRate5StarsToShow) {
        mSharedPreferences.edit().putBoolean(RATE_5_STARS_TO_SHOW, pRate5StarsToShow).commit();
    }

    public Boolean getRateOrFeedbackToShow() {
        return mSharedPreferences.getBoolean(RATE_OR_FEEDBACK_TO_SHOW, false);
    }

    public void setRateOrFeedbackToShow(Boolean pRateOrFeedbackToShow) {
        mSharedPreferences.edit().putBoolean(RATE_OR_FEEDBACK_TO_SHOW, pRateOrFeedbackToShow).commit();
    }

    /**
     * Stored under the literal key "WISHLIST". This setter and getWishListTest must keep the same
     * spelling.
     */
    public void setWishListTest(Boolean pWishListTest) {
        mSharedPreferences.edit().putBoolean("WISHLIST", pWishListTest).commit();
    }

    public Boolean getWishListTest() {
        return mSharedPreferences.getBoolean("WISHLIST", false);
    }

    public void setMostLikelyProductList(String pList) {
        mSharedPreferences.edit().putString("mostLikelyToBuyProduct", pList).commit();
    }

    /**
     * Unlike most string getters, this falls back to null instead of "", so callers must check for
     * null before using the list.
     */
    public String getMostLikelyProductList() {
        return mSharedPreferences.getString("mostLikelyToBuyProduct", null);
    }

    /**
     * Writing null through putString removes the key. getMostLikelyProductList then returns its
     * null default, the same as before anything was stored.
     */
    public void clearMostLikelyProductList() {
        mSharedPreferences.edit().putString("mostLikelyToBuyProduct", null).commit();
    }

    public void setMostLikelyCategoryList(String pList) {
        mSharedPreferences.edit().putString("mostLikelyToBuyCategory", pList).commit();
    }

    public String getMostLikelyCategoryList() {
        return mSharedPreferences.getString("mostLikelyToBuyCategory", null);
    }

    public void clearMostLikelyCategoryList() {
        mSharedPreferences.edit().putString("mostLikelyToBuyCategory", null).commit();
    }

    public String getCurrencySymbol() {
        return mSharedPreferences.getString(CURRENCY_SYMBOL, "");
    }

    public void setCurrencySymbol(String pCurrencySymbol) {
        mSharedPreferences.edit().putString(CURRENCY_SYMBOL, pCurrencySymbol).commit();
    }

    public String getCurrencyIso() {
        return mSharedPreferences.getString(CURRENCY_ISO, "");
    }

    public void setCurrencyIso(String pCurrencyIso) {
        mSharedPreferences.edit().putString(CURRENCY_ISO, pCurrencyIso).commit();
    }

    public Boolean getCurrencyDialogShown() {
        return mSharedPreferences.getBoolean(CURRENCY_DIALOG_SHOWN, false);
    }

    public void setCurrencyDialogShown(Boolean pCurrencyDialogShown) {
        mSharedPreferences.edit().putBoolean(CURRENCY_DIALOG_SHOWN, pCurrencyDialogShown).commit();
    }

    public void clearCurrencyDialogShown() {
        mSharedPreferences.edit().putBoolean(CURRENCY_DIALOG_SHOWN, false).commit();
    }

    public String getCreateOrderResponse() {
        return mSharedPreferences.getString(CREATE_ORDER_RESPONSE, "");
    }

    /**
     * Stores the whole create-order reply as one string. Its status is kept apart under
     * CREATE_ORDER_RESPONSE_CODE via setCreateOrderResponseCode.
     */
    public void setCreateOrderResponse(String pCreateOrderResponse) {
        mSharedPreferences.edit().putString(CREATE_ORDER_RESPONSE, pCreateOrderResponse).commit();
    }

    /**
     * Resets both the body and the code, so after this call the two entries read "" and -1
     * together.
     */
    public void clearCreateOrderResponse() {
        mSharedPreferences.edit().putString(CREATE_ORDER_RESPONSE, "").commit();
        clearCreateOrderResponseCode();
    }

    /**
     * -1 is the sentinel for "no code". clearCreateOrderResponseCode writes -1 as well, so a
     * caller cannot tell "cleared" from "never stored".
     */
    public int getCreateOrderResponseCode() {
        return mSharedPreferences.getInt(CREATE_ORDER_RESPONSE_CODE, -1);
    }

    public void setCreateOrderResponseCode(int pCreateOrderResponseCode) {
        mSharedPreferences.edit().putInt(CREATE_ORDER_RESPONSE_CODE, pCreateOrderResponseCode).commit();
    }

    public void clearCreateOrderResponseCode() {
        mSharedPreferences.edit().putInt(CREATE_ORDER_RESPONSE_CODE, -1).commit();
    }


    /**
     * Filled in by setLoginResponse and emptied by clearLoginResponse. All writes to this key use
     * apply(), so they reach memory immediately and disk later.
     */
    public String getUserAccountableId() {
        return mSharedPreferences.getString(ACCOUNTABLE_USER_ID, "");
    }

    public void setUserAccountableId(String pUserAccountableId) {
        mSharedPreferences.edit().putString(ACCOUNTABLE_USER_ID, pUserAccountableId).apply();
    }

    public void clearUserAccountableId() {
        mSharedPreferences.edit().putString(ACCOUNTABLE_USER_ID, "").apply();
    }

    public String getAccountId() {
        return mSharedPreferences.getString(ACCOUNT_ID, "");
    }

    public void setAccountId(String pAccountId) {
        mSharedPreferences.edit().putString(ACCOUNT_ID, pAccountId).apply();
    }

    public void clearAccountId() {
        mSharedPreferences.edit().putString(ACCOUNT_ID, "").apply();
    }


    /**
     * Defaults to true, so this switch reads as on until false is stored.
     */
    public Boolean getStartAppsee() {
        return mSharedPreferences.getBoolean(START_APPSEE, true);
    }

    public void setStartAppsee(Boolean pStartAppsee) {
        mSharedPreferences.edit().putBoolean(START_APPSEE, pStartAppsee).commit();
    }

    public String getUserPincode() {
        return mSharedPreferences.getString(USER_PINCODE, "");
    }

    public void setUserPincode(String pPinCode) {
        mSharedPreferences.edit().putString(USER_PINCODE, pPinCode).commit();
    }

    public void clearUserPincode() {
        mSharedPreferences.edit().putString(USER_PINCODE, "").commit();
    }

    /**
     * Defaults to true. Passing null to the setter throws when it is unboxed, and nothing is
     * written.
     */
    public Boolean getShowNotifications() {
        return mSharedPreferences.getBoolean(SHOW_NOTIFICATIONS, true);
    }

    public void setShowNotifications(Boolean pShortNotifications) {
        mSharedPreferences.edit().putBoolean(SHOW_NOTIFICATIONS, pShortNotifications).commit();
    }

    /**
     * Returns a primitive boolean, while its setter takes a boxed Boolean that must not be null.
     */
    public boolean getStartUninstallIo() {
        return mSharedPreferences.getBoolean(START_UNINSTALL_IO, true);
    }

    public void setStartUninstallIo(Boolean pStartUninstallIo) {
        mSharedPreferences.edit().putBoolean(START_UNINSTALL_IO, pStartUninstallIo).commit();
    }

    /**
     * Returns 0 when no value is stored. The setter uses apply(), so a read right after a set sees
     * the new value even before it is written to disk.
     */
    public int getStoryValidationPeriod() {
        return mSharedPreferences.getInt(STORY_VALIDATION_PERIOD, 0);
    }

    public void setStoryValidationPeriod(int pStoryValidationPeriod) {
        mSharedPreferences.edit().putInt(STORY_VALIDATION_PERIOD, pStoryValidationPeriod).apply();
    }

    public String getUserImage() {
        return mSharedPreferences.getString(USER_IMAGE, "");
    }

    public void setUserImage(String pUserImage) {
        mSharedPreferences.edit().putString(USER_IMAGE, pUserImage).commit();
    }

    /**
     * The follower and following counts are stored whole. This class has no increment method, so
     * callers read the current count, change it, and write back the full value.
     */
    public void setFollowersCount(int count) {
        mSharedPreferences.edit().putInt(FOLLOWER_COUNT, count).commit();
    }

    public int getFollowersCount() {
        return mSharedPreferences.getInt(FOLLOWER_COUNT, 0);
    }

    public void setFollowingCount(int count) {
        mSharedPreferences.edit().putInt(FOLLOWING_COUNT, count).commit();
    }

    public int getFollowingCount() {
        return mSharedPreferences.getInt(FOLLOWING_COUNT, 0);
    }

    public boolean getShareAppOnFb() {
        return mSharedPreferences.getBoolean(SHARE_APP_ON_FB, false);
    }

    public void setShareAppOnFb(Boolean pShareAppOnFb) {
        mSharedPreferences.edit().putBoolean(SHARE_APP_ON_FB, pShareAppOnFb).commit();
    }

    public String getShareAppOnFbBanner() {
        return mSharedPreferences.getString(SHARE_APP_ON_FB_BANNER, "");
    }

    public void setShareAppOnFbBanner(String pBanner){
        mSharedPreferences.edit().putString(SHARE_APP_ON_FB_BANNER, pBanner).commit();
    }

    /**
     * Writes "", which matches getShareAppOnFbBanner's default.
     */
    public void clearShareAppOnFbBanner(){
        mSharedPreferences.edit().putString(SHARE_APP_ON_FB_BANNER, "").commit();
    }

    public Boolean getGoogleReferral() {
        return mSharedPreferences.getBoolean(GOOGLE_REFERRAL, false);
    }

    public void setGoogleReferral(Boolean pGoogleReferral) {
        mSharedPreferences.edit().putBoolean(GOOGLE_REFERRAL, pGoogleReferral).commit();
    }

    public String getNotificationSettings() {
        return mSharedPreferences.getString(NOTIFICATION_SETTINGS, "");
    }

    public void setNotificationSettings(String pNotificationSettings) {
        mSharedPreferences.edit().putString(NOTIFICATION_SETTINGS, pNotificationSettings).commit();
    }

    /**
     * The threshold falls back to 10 when nothing is stored, while the notification count below
     * falls back to 0.
     */
    public Integer getNotificationThreshold() {
        return mSharedPreferences.getInt(NOTIFICATION_THRESHOLD, 10);
    }

    public void setNotificationThreshold(Integer pNotificationThreshold) {
        mSharedPreferences.edit().putInt(NOTIFICATION_THRESHOLD, pNotificationThreshold).commit();
    }

    public Integer getNotificationCount() {
        return mSharedPreferences.getInt(NOTIFICATION_COUNT, 0);
    }

    /**
     * The Integer argument is unboxed for putInt, so passing null throws before any write.
     */
    public void setNotificationCount(Integer pNotificationCount) {
        mSharedPreferences.edit().putInt(NOTIFICATION_COUNT, pNotificationCount).commit();
    }

    /**
     * Resets the count to 0, the same value the getter returns when nothing is stored.
     */
    public void clearNotificationCount() {
        mSharedPreferences.edit().putInt(NOTIFICATION_COUNT, 0).commit();
    }

    public Integer getLaunchCount() {
        return mSharedPreferences.getInt(LAUNCH_COUNT, 0);
    }

    /**
     * Like the notification count, the launch count is replaced whole. To count a launch, read
     * getLaunchCount and store the value plus one.
     */
    public void setLaunchCount(Integer pLaunchCount) {
        mSharedPreferences.edit().putInt(LAUNCH_COUNT, pLaunchCount).commit();
    }

    public void clearLaunchCount() {
        mSharedPreferences.edit().putInt(LAUNCH_COUNT, 0).commit();
    }

    /**
     * Returns 0 when no date has been stored. The Long result is boxed from a primitive and is
     * never null.
     */
    public Long getLastDate() {
        return mSharedPreferences.getLong(LAST_DATE, 0);
    }

    public void setLastDate(Long pLastDate) {
        mSharedPreferences.edit().putLong(LAST_DATE, pLastDate).commit();
    }

    public boolean getShareOnGoogle() {
        return mSharedPreferences.getBoolean( GOOGLE_INVITE_FRIENDS, false );
    }

    public void setShareOnGoogle( boolean googleInviteStatus ) {
        mSharedPreferences.edit().putBoolean( GOOGLE_INVITE_FRIENDS, googleInviteStatus ).commit();
    }


    /**
     * Writes the flag that isAppInfoUpdated reads back. Its default is false.
     */
    public void appInfoUpdate( boolean updated ){
        mSharedPreferences.edit().putBoolean( APP_INFO_UPDATE, updated ).commit();
    }

    public boolean isAppInfoUpdated(){
        return mSharedPreferences.getBoolean( APP_INFO_UPDATE, false );
    }

    public String getMenu()
    {
        return mSharedPreferences.getString( MENU, "" );
    }

    public void setMenu( String pMenu )
    {
        mSharedPreferences.edit().putString( MENU, pMenu ).commit();
    }

    /**
     * The caller's string is used directly as the key in the same file as every other entry. If it
     * matches a key holding a non-string, such as "LOGIN", getString throws ClassCastException
     * instead of returning the default.
     */
    public String getSearchSuggestions(String pKey) {
        return mSharedPreferences.getString(pKey, "");
    }

    /**
     * Storing under a caller-supplied key can overwrite any other entry with the same name,
     * including one of a different type.
     */
    public void setSearchSuggestions(String pKey, String pSearchSuggestions) {
        mSharedPreferences.edit().putString(pKey, pSearchSuggestions).commit();
    }

    public void setMostLikelyToBuyDesigner(String pList) {
        mSharedPreferences.edit().putString(MOST_LIKELY_TO_BUY_DESIGNER, pList).commit();
    }

    /**
     * Falls back to null, like the other most-likely lists.
     */
    public String getMostLikelyToBuyDesigner() {
        return mSharedPreferences.getString( MOST_LIKELY_TO_BUY_DESIGNER, null );
    }

    public boolean isReferralShown() {
        return mSharedPreferences.getBoolean(REFERRAL_CAMPGAIN, false);
    }

    public void setReferralCampgain( boolean referral_campgain ){
        mSharedPreferences.edit().putBoolean( REFERRAL_CAMPGAIN, referral_campgain ).commit();
    }

    /**
     * When nothing is stored, returns a built-in base address. A value saved with setServerIp
     * replaces it for every later caller until another value is set.
     */
    public String getServerIp()
    {
        return mSharedPreferences.getString( SERVER_IP, "http://staging-api.example/api/v1/" );
    }

    public void setServerIp( String pServerIp )
    {
        mSharedPreferences.edit().putString( SERVER_IP, pServerIp ).commit();
    }

    /**
     * Falls back to the fixed code "IN" until setCountryCode stores another value.
     */
    public String getCountryCode()
    {
        return mSharedPreferences.getString( COUNTRY_CODE, "IN" );
    }

    public void setCountryCode( String pCountryCode )
    {
        mSharedPreferences.edit().putString( COUNTRY_CODE, pCountryCode ).commit();
    }

    public void setIsFromDeeplink( boolean isDeep ){
        mSharedPreferences.edit().putBoolean( IS_FROM_DEEPLINK, isDeep ).commit();
    }

    public boolean isFromDeeplink(){
        return mSharedPreferences.getBoolean(IS_FROM_DEEPLINK, false);
    }

    public void setIsFromReferral( boolean isReferral ){
        mSharedPreferences.edit().putBoolean( IS_FROM_REFERRAL, isReferral ).commit();
    }

    public boolean isReferredUser(){
        return mSharedPreferences.getBoolean(IS_FROM_REFERRAL, false);
    }

    public boolean isReferralActive(){
        return mSharedPreferences.getBoolean( REFERRAL_ACTIVE, false );
    }

    /**
     * Uses apply() while the neighbouring referral flags use commit(). The in-memory value is the
     * same either way; only the timing of the disk write differs.
     */
    public void setReferralStatus( boolean isReferralActive ){
        mSharedPreferences.edit().putBoolean( REFERRAL_ACTIVE, isReferralActive ).apply();
    }

    public Boolean isReferralEnabled() {
        return mSharedPreferences.getBoolean(REFERRAL_ENABLED, false);
    }

    /**
     * The boxed argument is unboxed by putBoolean, so passing null throws NullPointerException
     * before anything is written.
     */
    public void setReferralEnabled(Boolean value) {
        mSharedPreferences.edit().putBoolean(REFERRAL_ENABLED, value).apply();
    }

    public boolean isReferralAmountValid() {
        return mSharedPreferences.getBoolean( REFERRAL_AMOUNT_VALID, false );
    }

    public void setReferralAmountValid( boolean isReferralAmountValid ){
        mSharedPreferences.edit().putBoolean( REFERRAL_AMOUNT_VALID, isReferralAmountValid ).commit();
    }

    /**
     * Shares GOOGLE_MESSAGE with getGoogleMessage despite the different method names.
     */
    public void setGoogleInviteMessage(String pMessage){
        mSharedPreferences.edit().putString(GOOGLE_MESSAGE, pMessage).commit();
    }

    public String getGoogleMessage(){
        return mSharedPreferences.getString(GOOGLE_MESSAGE, "");
    }

    public void setGoogleInviteReferral(boolean pGoogleReferral){
        mSharedPreferences.edit().putBoolean(GOOGLE_REFFERAL_INVITE,pGoogleReferral).commit();
    }

    public boolean getGoogleReferralInvite(){
        return mSharedPreferences.getBoolean(GOOGLE_REFFERAL_INVITE,false);
    }

    /**
     * Shares FACEBOOK_MESSAGE with getFacebookMessage.
     */
    public void setFacebookInviteMessage(String pMessage){
        mSharedPreferences.edit().putString(FACEBOOK_MESSAGE, pMessage).commit();
    }

    public String getFacebookMessage(){
        return mSharedPreferences.getString(FACEBOOK_MESSAGE, "");
    }

    public void setFacebookRefferalInvite(boolean pFacebookReferral){
        mSharedPreferences.edit().putBoolean(FACEBOOK_REFFERAL_INVITE,pFacebookReferral).commit();
    }

    public boolean getFacebookInviteReferral(){
        return mSharedPreferences.getBoolean(FACEBOOK_REFFERAL_INVITE,false);
    }

    public void setFirstTimeUser( boolean newReferralUser ){
        mSharedPreferences.edit().putBoolean( NEW_REFERRAL_USER, newReferralUser ).commit();
    }

    public boolean isFirstLogin(){
        return mSharedPreferences.getBoolean(NEW_REFERRAL_USER, false);
    }


    public void setReferrerId(String referrer){
        mSharedPreferences.edit().putString( REFFERER_ID, referrer ).commit();
    }

    /**
     * Returns null when no referrer is stored, including after clearReferralRelatedInfo removes
     * the entry.
     */
    public String getReferrerId(){
        return mSharedPreferences.getString( REFFERER_ID, null );
    }

    /**
     * Resets four referral entries with four separate commits: the referrer id is removed, and the
     * Google referral, from-referral and first-time flags are set to false, their getters'
     * defaults. REFERRAL_ACTIVE, REFERRAL_REWARD_AMOUNT and the invite entries are left as they
     * are.
     */
    public void clearReferralRelatedInfo(){
        // Passing null to putString removes the key, so getReferrerId falls back to null.
        setReferrerId(null);
        setGoogleReferral(false);
        setIsFromReferral(false);
        setFirstTimeUser(false);
    }

    /**
     * The Integer is unboxed, so null throws before any write. getReferralAmount returns 0 until a
     * value is stored.
     */
    public void setReferralAmount( Integer amount ){
        mSharedPreferences.edit().putInt( REFERRAL_REWARD_AMOUNT, amount ).commit();
    }

    public Integer getReferralAmount(){
        return mSharedPreferences.getInt( REFERRAL_REWARD_AMOUNT, 0 );
    }

    /**
     * Both ask-for-permission flags default to true, while the never-ask flags further down
     * default to false. A fresh install therefore reads as "ask" and not "never ask".
     */
    public Boolean getAskForPermission()
    {
        return mSharedPreferences.getBoolean( ASK_FOR_PERMISSION, true );
    }

    public void setAskForPermission( Boolean pAskForPermission )
    {
        mSharedPreferences.edit().putBoolean( ASK_FOR_PERMISSION, pAskForPermission ).commit();
    }

    public Boolean getAskForStoragePermission()
    {
        return mSharedPreferences.getBoolean( ASK_FOR_STORAGE_PERMISSION, true );
    }

    public void setAskForStoragePermission( Boolean pAskForStoragePermission )
    {
        mSharedPreferences.edit().putBoolean( ASK_FOR_STORAGE_PERMISSION, pAskForStoragePermission ).commit();
    }

    /**
     * Writes IBIBO_HASH, the same key that getIbiboHash reads, which returns null when nothing is
     * stored.
     */
    public void setIbibiHash( String pHash ){
        mSharedPreferences.edit().putString( IBIBO_HASH, pHash).commit();
    }

    public String getIbiboHash(){
        return mSharedPreferences.getString( IBIBO_HASH, null );
    }

    public String getRegisteredEmails() {
        return mSharedPreferences.getString(REGISTERED_EMAILS, "");
    }

    public void setRegisteredEmails(String pRegisteredEmails) {
        mSharedPreferences.edit().putString(REGISTERED_EMAILS, pRegisteredEmails).commit();
    }

    public String getDeviceEmails() {
        return mSharedPreferences.getString(DEVICE_EMAILS, "");
    }

    public void setDeviceEmails(String pDeviceEmails) {
        mSharedPreferences.edit().putString(DEVICE_EMAILS, pDeviceEmails).commit();
    }

    public Boolean getNeverAskForContactsPermission()
    {
        return mSharedPreferences.getBoolean( NEVER_ASK_FOR_CONTACTS_PERMISSION, false );
    }

    /**
     * Takes a primitive boolean, unlike the two similar never-ask setters below, so this one
     * cannot receive null.
     */
    public void setNeverAskForContactsPermission( boolean pNeverAskForContactsPermission )
    {
        mSharedPreferences.edit().putBoolean( NEVER_ASK_FOR_CONTACTS_PERMISSION, pNeverAskForContactsPermission ).commit();
    }

    public Boolean getNeverAskForPhoneStatePermission() {
        return mSharedPreferences.getBoolean(NEVER_ASK_FOR_PHONE_STATE_PERMISSION, false);
    }

    public void setNeverAskForPhoneStatePermission(Boolean pNeverAskForPhoneStatePermission) {
        mSharedPreferences.edit().putBoolean(NEVER_ASK_FOR_PHONE_STATE_PERMISSION, pNeverAskForPhoneStatePermission).commit();
    }

    public Boolean getNeverAskForExternalStoragePermission() {
        return mSharedPreferences.getBoolean(NEVER_ASK_FOR_EXTERNAL_STORAGE_PERMISSION, false);
    }

    public void setNeverAskForExternalStoragePermission(Boolean pNeverAskForExternalStoragePermission) {
        mSharedPreferences.edit().putBoolean(NEVER_ASK_FOR_EXTERNAL_STORAGE_PERMISSION, pNeverAskForExternalStoragePermission).commit();
    }

    public void setGuestLogin( boolean guest ){
        mSharedPreferences.edit().putBoolean( GUEST_LOGIN, guest ).commit();
    }

    public boolean isGuestLogin(){
        return mSharedPreferences.getBoolean( GUEST_LOGIN, false );
    }

    /**
     * Uses a literal key. This method and setInstalledAppsPermission must spell "Installed Apps
     * Permission" the same way.
     */
    public String getInstalledAppsPermission() {
        return mSharedPreferences.getString("Installed Apps Permission", NOTSHOWN);
    }

    public void setInstalledAppsPermission(String pPermissionRequest) {
        mSharedPreferences.edit().putString("Installed Apps Permission", pPermissionRequest).commit();
    }

    /**
     * Uses the literal key "Cancelled Contacts Permission", which the getter below must match
     * exactly.
     */
    public void setCancelledContactsPermission(boolean pCancelledContactsPermission) {
        mSharedPreferences.edit().putBoolean("Cancelled Contacts Permission", pCancelledContactsPermission).commit();
    }

    public boolean getCancelledContactsPermission() {
        return mSharedPreferences.getBoolean("Cancelled Contacts Permission", false);
    }

    public boolean syneraContactsAdded() {
        return mSharedPreferences.getBoolean( SYNERA_CONTACTS_ADDED, false );
    }

    public void setSyneraContactsAdded(boolean pSyneraContactsAdded) {
        mSharedPreferences.edit().putBoolean( SYNERA_CONTACTS_ADDED, pSyneraContactsAdded ).commit();
    }

    public String getSyneraContactsJSON(){
        return mSharedPreferences.getString( SYNERA_CONTACTS_JSON, "" );
    }

    /**
     * The contacts list is stored as one string, and its content is never checked here.
     * getSyneraContactsJSON returns "" before anything is stored.
     */
    public void setSyneraContactsJSON( String pSyneraContactsJSON ){
        mSharedPreferences.edit().putString( SYNERA_CONTACTS_JSON, pSyneraContactsJSON ).commit();
    }

    /**
     * Returns 0 when no expiry is stored. The setter unboxes its Long, so passing null throws.
     */
    public Long getFirebaseRemoteConfigCacheExpiry() {
        return mSharedPreferences.getLong(FIREBASE_REMOTE_CONFIG_CACHE_EXPIRY, 0);
    }

    public void setFirebaseRemoteConfigCacheExpiry(Long pCacheExpiry) {
        mSharedPreferences.edit().putLong(FIREBASE_REMOTE_CONFIG_CACHE_EXPIRY, pCacheExpiry).commit();
    }

    public Boolean getQuickCodEnabled() {
        return mSharedPreferences.getBoolean( QUICK_COD_ENABLED, false );
    }

    public void setQuickCodEnabled(Boolean pQuickCodEnabled) {
        mSharedPreferences.edit().putBoolean( QUICK_COD_ENABLED, pQuickCodEnabled ).commit();
    }

    public Boolean getProductListingWishlistMessageShown() {
        return mSharedPreferences.getBoolean(PRODUCT_LISTING_WISHLIST_MESSAGE_SHOWN, false);
    }

    public void setProductListingWishlistMessageShown(Boolean pProductListingWishlistMessageShown) {
        mSharedPreferences.edit().putBoolean(PRODUCT_LISTING_WISHLIST_MESSAGE_SHOWN, pProductListingWishlistMessageShown).commit();
    }

    public String getRedirectRequestUrl() {
        return mSharedPreferences.getString(REDIRECT_REQUEST_URL, "");
    }

    public void setRedirectRequestUrl(String pRedirectRequestUrl) {
        mSharedPreferences.edit().putString(REDIRECT_REQUEST_URL, pRedirectRequestUrl).commit();
    }

    /**
     * Defaults to false until setShouldRemoveNotificationBadge stores true.
     */
    public Boolean getShouldRemoveNotificationBadge() {
        return mSharedPreferences.getBoolean(SHOULD_REMOVE_NOTIFICATION_BADGE, false);
    }

    public void setShouldRemoveNotificationBadge(Boolean pShouldRemoveNotificationBadge) {
        // The log runs before the write. With a null argument, the line logs "null" and the
        // putBoolean unboxing that follows then throws, so nothing is stored.
        Logger.d("doublenotificationfix", "setting should remove notification badge : " + pShouldRemoveNotificationBadge);
        mSharedPreferences.edit().putBoolean(SHOULD_REMOVE_NOTIFICATION_BADGE, pShouldRemoveNotificationBadge).commit();
    }

    /**
     * The feed, banner and stitching-works responses are cached as raw strings, each defaulting to
     * "".
     */
    public String getFeedResponse() {
        return mSharedPreferences.getString(FEED_RESPONSE, "");
    }

    public void setFeedResponse(String pFeedResponse) {
        mSharedPreferences.edit().putString(FEED_RESPONSE, pFeedResponse).commit();
    }

    public String getBannerResponse() {
        return mSharedPreferences.getString(BANNER_RESPONSE, "");
    }

    public void setBannerResponse(String pBannerResponse) {
        mSharedPreferences.edit().putString(BANNER_RESPONSE, pBannerResponse).commit();
    }

    public String getStitchingWorksResponse() {
        return mSharedPreferences.getString(STITCHING_WORKS_RESPONSE, "");
    }

    /**
     * Writes STITCHING_WORKS_RESPONSE, even though the parameter is named pFeedResponse.
     */
    public void setStitchingWorksResponse(String pFeedResponse) {
        mSharedPreferences.edit().putString(STITCHING_WORKS_RESPONSE, pFeedResponse).commit();
    }

    public String getPromotionMessage() {
        return mSharedPreferences.getString(PROMOTION_MESSAGE, "");
    }

    public void setPromotionMessage(String pPromotionMessage) {
        mSharedPreferences.edit().putString(PROMOTION_MESSAGE, pPromotionMessage).commit();
    }

    /**
     * Falls back to a fixed built-in id string until setDefaultProductId stores one.
     */
    public String getDefaultProductId() {
        return mSharedPreferences.getString(DEFAULT_PRODUCT_ID, "654474");
    }

    public void setDefaultProductId(String pDefaultProductId) {
        mSharedPreferences.edit().putString(DEFAULT_PRODUCT_ID, pDefaultProductId).commit();
    }

    /**
     * Defaults to true, so this switch reads as enabled until false is stored.
     */
    public Boolean getClevertapEnabled() {
        return mSharedPreferences.getBoolean(CLEVERTAP_ENABLED, true);
    }

    public void setClevertapEnabled(Boolean pClevertapEnabled) {
        mSharedPreferences.edit().putBoolean(CLEVERTAP_ENABLED, pClevertapEnabled).commit();
    }


    /**
     * Stores under the public VERSION field's current value, which is "Version" unless that field
     * was reassigned on this instance.
     */
    public void setShowUpdate(boolean pShowUpdate) {
        mSharedPreferences.edit().putBoolean(VERSION, pShowUpdate).commit();
    }

    public boolean getShowUpdate() {
        return mSharedPreferences.getBoolean(VERSION, false);
    }

    public String getBlocks() {
        return mSharedPreferences.getString(BLOCKS, "");
    }

    /**
     * Uses apply(), so the new blocks string is visible to getBlocks at once, while the disk write
     * happens later.
     */
    public void setBlocks(String value) {
        mSharedPreferences.edit().putString(BLOCKS, value).apply();
    }

    public Boolean getReturnEnable() {
        return mSharedPreferences.getBoolean(RETURN_ENABLE, false);
    }

    public void setReturnEnable(Boolean pReturnEnable) {
        mSharedPreferences.edit().putBoolean(RETURN_ENABLE, pReturnEnable).commit();
    }

    /**
     * Falls back to 1000 when no size has been stored.
     */
    public int getReturnImageSize() {
        return mSharedPreferences.getInt(RETURN_IMAGE_SIZE, 1000);
    }

    public void setReturnImageSize(int pReturnImageSize) {
        // Logs the requested size with the class-name prefix before storing it.
        Logger.d("debuglogging", TAG + " : setReturnImageSize( " + pReturnImageSize + " )");
        mSharedPreferences.edit().putInt(RETURN_IMAGE_SIZE, pReturnImageSize).apply();
    }

    public void setPaymentRelatedDetailsForMobileSdkHash(String pPaymentRelatedDetailsForMobileSdkHash) {
        mSharedPreferences.edit().putString(PAYMENT_RELATED_DETAILS_FOR_MOBILE_SDK_HASH, pPaymentRelatedDetailsForMobileSdkHash).commit();
    }

    public String getPaymentRelatedDetailsForMobileSdkHash() {
        return mSharedPreferences.getString(PAYMENT_RELATED_DETAILS_FOR_MOBILE_SDK_HASH, "");
    }

    /**
     * clearLoginResponse empties this entry and the PayU value-added-services response, but not
     * the two netbanking responses below.
     */
    public String getPayuPaymentRelatedDetailsResponse() {
        return mSharedPreferences.getString(PAYU_PAYMENT_RELATED_DETAILS_RESPONSE, "");
    }

    public void setPayuPaymentRelatedDetailsResponse(String pPayuPaymentRelatedDetailsResponse) {
        mSharedPreferences.edit().putString(PAYU_PAYMENT_RELATED_DETAILS_RESPONSE, pPayuPaymentRelatedDetailsResponse).commit();
    }

    public String getPayuVasResponse() {
        return mSharedPreferences.getString(PAYU_VAS_RESPONSE, "");
    }

    public void setPayuVasResponse(String pPayuVasResponse) {
        mSharedPreferences.edit().putString(PAYU_VAS_RESPONSE, pPayuVasResponse).commit();
    }

    public String getPayuNetbankingPaymentRelatedDetailsResponse() {
        return mSharedPreferences.getString(PAYU_NETBANKING_PAYMENT_RELATED_DETAILS_RESPONSE, "");
    }

    /**
     * The netbanking setters use apply(), while the card PayU setters above use commit().
     */
    public void setPayuNetbankingPaymentRelatedDetailsResponse (String pPayuNetbankingPaymentRelatedDetailsResponse ) {
        mSharedPreferences.edit().putString(PAYU_NETBANKING_PAYMENT_RELATED_DETAILS_RESPONSE, pPayuNetbankingPaymentRelatedDetailsResponse ).apply();
    }

    public String getPayuNetbankingVasResponse() {
        return mSharedPreferences.getString(PAYU_NETBANKING_VAS_RESPONSE, "");
    }

    public void setPayuNetbankingVasResponse(String pPayuNetbankingVasResponse) {
        mSharedPreferences.edit().putString(PAYU_NETBANKING_VAS_RESPONSE, pPayuNetbankingVasResponse ).apply();
    }

    /**
     * A single string holds all in-app notifications. Its default and cleared value are both "[]",
     * the text of an empty JSON array.
     */
    public void setInAppNotifications(String pNotifications) {
        mSharedPreferences.edit().putString(IN_APP_NOTIFICATION, pNotifications).apply();
    }

    /**
     * Delegates to setInAppNotifications with "[]", which matches the getter's default. The
     * dismissed and shown lists below are reset the same way.
     */
    public void clearInappNotifications() {
        setInAppNotifications("[]");
    }

    public String getInAppNotifications() {
        return mSharedPreferences.getString(IN_APP_NOTIFICATION, "[]");
    }

    public void setDismissedNotifications(String pDismissedNotifications) {
        mSharedPreferences.edit().putString(DISMISSED_NOTIFICATIONS, pDismissedNotifications).apply();
    }

    public void clearDismissedNotifications() {
        setDismissedNotifications("[]");
    }

    public String getDismissedNotifications() {
        return mSharedPreferences.getString(DISMISSED_NOTIFICATIONS, "[]");
    }

    public void setShownNotifications(String pShownNotifications) {
        mSharedPreferences.edit().putString(SHOWN_NOTIFICATIONS, pShownNotifications).apply();
    }

    public void clearShownNotifications() {
        setShownNotifications("[]");
    }

    public String getShownNotifications() {
        return mSharedPreferences.getString(SHOWN_NOTIFICATIONS, "[]");
    }

    /**
     * The home page and cart caches use apply() and default to "".
     */
    public void setHomePageCache(String pHomePageCache) {
        mSharedPreferences.edit().putString(HOME_PAGE_CACHE, pHomePageCache).apply();
    }

    public String getHomePageCache() {
        return mSharedPreferences.getString(HOME_PAGE_CACHE, "");
    }

    public void setCartResponseCache(String pCartResponseCache) {
        mSharedPreferences.edit().putString(CART_RESPONSE_CACHE, pCartResponseCache).apply();
    }

    public String getCartResponseCache() {
        return mSharedPreferences.getString(CART_RESPONSE_CACHE, "");
    }

    /**
     * Writes "", the same value getCartResponseCache returns before anything is stored.
     */
    public void cleanCartResponseCache() {
        setCartResponseCache("");
    }

    public Integer getNotificationPromptLaunchCount() {
        return mSharedPreferences.getInt(NOTIFICATION_PROMPT_LAUNCH_COUNT, 0);
    }

    /**
     * Unboxes its Integer argument, so passing null throws NullPointerException before any write.
     */
    public void setNotificationPromptLaunchCount(Integer pNotificationPromptLaunchCount) {
        mSharedPreferences.edit().putInt(NOTIFICATION_PROMPT_LAUNCH_COUNT, pNotificationPromptLaunchCount).commit();
    }

    public void clearNotificationPromptLaunchCount() {
        mSharedPreferences.edit().putInt(NOTIFICATION_PROMPT_LAUNCH_COUNT, 0).commit();
    }

    /**
     * Defaults to true. setStoryIntroDialog can only write false, and no other method in this
     * class writes SHOW_STORY_INTRO, so once hidden the flag stays false for this file.
     */
    public Boolean getStoryIntroDialog() {
        return mSharedPreferences.getBoolean(SHOW_STORY_INTRO, true);
    }

    public void setStoryIntroDialog() {
        mSharedPreferences.edit().putBoolean(SHOW_STORY_INTRO, false).commit();
    }


    public Boolean getHideDialog() {
        return mSharedPreferences.getBoolean(HIDE_DIALOG, false);
    }

    public void setHideDialog(boolean pHideDialog) {
        mSharedPreferences.edit().putBoolean(HIDE_DIALOG, pHideDialog).commit();
    }

    /**
     * Follows the same one-way pattern: it starts true, and setStoryIntroDoubleTap can only set it
     * to false.
     */
    public Boolean getStoryIntroDoubleTap() {
        return mSharedPreferences.getBoolean(SHOW_STORY_DOUBLE_TAP, true);
    }

    public void setStoryIntroDoubleTap(){
        mSharedPreferences.edit().putBoolean(SHOW_STORY_DOUBLE_TAP,false).commit();
    }

    /**
     * Returns null, not "", when no timestamp is stored. The value is kept as a string and never
     * parsed here.
     */
    public String getTimeStamp(){
        return mSharedPreferences.getString(TIME_STAMP,null);
    }

    public void setTimeStamp(String pTimeStamp){
        mSharedPreferences.edit().putString(TIME_STAMP,pTimeStamp).apply();
    }

    /**
     * Falls back to null when no message is stored.
     */
    public String getCashBackMsg(){
        return mSharedPreferences.getString(CASHBACK_MSG,null);
    }

    public void setCashbackMsg(String pCashbackMsg){
        mSharedPreferences.edit().putString(CASHBACK_MSG, pCashbackMsg).apply();
    }


    /**
     * "Story Intro" is a different key from SHOW_STORY_INTRO ("Show Story Intro"). getStoryIntro
     * and getStoryIntroDialog therefore read separate values.
     */
    private static final String STORY_INTRO="Story Intro";

    /**
     * Defaults to true. Unlike setStoryIntroDialog, setStoryIntro takes an argument and can set
     * this flag back to true.
     */
    public boolean getStoryIntro(){
        return mSharedPreferences.getBoolean(STORY_INTRO,true);
    }

    public void setStoryIntro(boolean pStoryIntroStatus){
        mSharedPreferences.edit().putBoolean(STORY_INTRO,pStoryIntroStatus).apply();
    }

}
