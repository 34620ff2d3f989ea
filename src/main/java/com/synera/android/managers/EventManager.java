/*
 * Gathers the event names, attribute keys and resource-read texts the app reports with, and fans
 * each event out to several analytics backends. The attribute-taking tagEvent overloads and
 * tagScreenVisitEvent first replace any email key with a "Uid" value from
 * getUniqueIdentifierValue, then send Firebase a copy with spaces turned into underscores. A fixed
 * set of event names also goes to the Facebook app-events logger and Branch. The identifier
 * helpers reread login state from SharedPreferencesManager on every call. The most-likely methods
 * count product, category and designer visits in database rows through one shared
 * MostLikelyManager and read them back as JSON.
 */
package com.synera.android.managers;

import android.database.Cursor;
import android.os.Bundle;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.synera.android.Synera;
import com.synera.android.R;
import com.synera.android.Utils.SharedPreferencesManager;
import com.synera.android.Utils.StringUtils;
import com.synera.android.Utils.Utils;
import com.synera.android.database.MostLikelyManager;
import com.synera.android.network.NetworkUtil;
import com.synera.android.sharedresources.Logger;
import com.synera.android.ui.activities.PaymentActivity;

import io.branch.referral.Branch;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every member is static and is used through the class name. A compile-time constant such as
 * EVENT_STATE is copied into callers by the compiler, so reading it does not load this class.
 * Calling a method or reading a resource-backed field does load it, and that runs every static
 * initialiser top to bottom, including the context-dependent ones and the creation of the database
 * manager and the Facebook logger.
 */
public class EventManager {

    /**
     * Prefix for this class's debug log tags and for the messages wrapped into Throwables sent to
     * Crashlytics, so those reports can be searched by it.
     */
    private static final String TAG = "EventManager";
    /**
     * 24 × 60 × 60 × 1000 is evaluated in int arithmetic to 86,400,000, which fits in an int, and
     * is only then widened to double for the field.
     */
    public static final double ONE_DAY_IN_MILLISECONDS = 24 * 60 * 60 * 1000;//(hours*minutes*seconds*milliseconds)
    /**
     * Because ONE_DAY_IN_MILLISECONDS is a double, this multiplication runs in double: 90 ×
     * 86,400,000 = 7,776,000,000. That is larger than Integer.MAX_VALUE (2,147,483,647), so int
     * arithmetic could not hold it. The value is in milliseconds, the same unit as the
     * System.currentTimeMillis() text that the most-likely methods store as timestamps.
     */
    public static final double MOST_LIKELY_PRODUCT_THRESHOLD_TIME_VALUE = 90 * ONE_DAY_IN_MILLISECONDS;
    /**
     * Holds the same 7,776,000,000 ms as the product threshold but is a separate field, so editing
     * one leaves the other unchanged.
     */
    public static final double MOST_LIKELY_CATEGORY_THRESHOLD_TIME_VALUE = 90 * ONE_DAY_IN_MILLISECONDS;
    /**
     * Resource-backed constants like this one are read when the class is first loaded.
     * Synera.getAppContext() must therefore already return a usable context at that moment.
     * Touching any EventManager member earlier fails during class initialisation.
     */
    public static final String SUB_APP = Synera.getAppContext().getString(R.string.sub_app_name);
    /**
     * A plain literal, unlike its resource-backed neighbours, so it needs no context and is
     * inlined into callers at compile time.
     */
    public static final String MY_LOCATION_CLICKED = "My Location Clicked";
    /**
     * Each resource-backed text is resolved once, using the configuration active when the class
     * loads. A later locale or configuration change does not refresh these fields for the rest of
     * the process. The texts can also differ between builds that supply different string
     * resources.
     */
    public static final String ASK_FOR_INSTALLED_APPS = Synera.getAppContext().getString(R
            .string.firebase_ask_for_installed_apps);
    public static final String GUEST_CART_CHECKOUT = Synera.getAppContext().getString(R.string.firebase_guest_cart_checkout);
    public static final String SIMILAR_PRODUCT = Synera.getAppContext().getString(R.string.firebase_similar_product);
    public static final String ORDER_ON_WHATSAPP = Synera.getAppContext().getString(R.string.firebase_order_on_whatsapp);
    public static final String QUERY_US_MAIL = Synera.getAppContext().getString(R.string.firebase_query_us_mail);
    public static final String VIEW_ORDER_THANKYOU = Synera.getAppContext().getString(R.string.firebase_view_order_thankyou);
    public static final String SHOW_FEED = Synera.getAppContext().getString(R.string.firebase_show_feed);
    public static final String MIN_CART_VALUE = Synera.getAppContext().getString(R.string.firebase_min_cart_value);
    public static final String CAMPAIGN_TIMER = Synera.getAppContext().getString(R.string.firebase_campaign_timer);
    public static final String CUSTOMIZATION_DROPDOWN = Synera.getAppContext().getString(R.string
            .firebase_customization_dropdown);
    public static final String VERTICAL_SIMILAR_PRODUCTS = Synera.getAppContext().getString(R.string
            .firebase_vertical_similar_product);
    public static final String FEED_POSITION = Synera.getAppContext().getString(R.string
            .firebase_feed_position);
    public static final String FAQ_URL = Synera.getAppContext().getString(R.string
            .firebase_faq_url);
    public static final String CONTACT_US_URL = Synera.getAppContext().getString(R.string
            .firebase_contact_us_url);
    public static final String PRIVACY_POLICY_URL = Synera.getAppContext().getString(R.string
            .firebase_privacy_policy_url);
    public static final String TERMS_SERVICE_URL = Synera.getAppContext().getString(R.string
            .firebase_terms_service_url);
    public static final String CHILD_TAGS = Synera.getAppContext().getString(R.string
            .firebase_child_tags);
    public static final String PROMOTION_MESSAGE = Synera.getAppContext().getString
            (R.string.firebase_promotion_message);
    public static final String CLEVERTAP_ENABLED = Synera.getAppContext().getString
            (R.string.firebase_clevertap);
    public static final String USE_MY_LOCATION = Synera.getAppContext().getString
            (R.string.firebase_show_mylocation);
    public static final String APP_INTRO = Synera.getAppContext().getString(R.string
            .firebase_app_intro);
    public static final String PROMOTION_MESSAGE_BACKGROUND_COLOR = Synera.getAppContext()
            .getString(R.string.firebase_promotion_message_background_color);
    public static final String PROMOTION_BACKGROUND_COLOR_FROM_FIREBASE = Synera.getAppContext()
            .getString(R.string.firebase_show_promotion_background_color);
    public static final String SUBAPPS_MENU = Synera.getAppContext()
            .getString(R.string.firebase_subapps_menu);
    public static final String IMAGE_QUALITY_LISTING = Synera.getAppContext()
            .getString(R.string.firebase_image_quality_listing );
    public static final String QUICK_COD = Synera.getAppContext().getString(R.string.firebase_quick_cod);
    public static final String STICKY_BUTTON = Synera.getAppContext().getString(R.string.firebase_quick_cod_sticky_button);
    public static final String IGNORE_LINKS = Synera.getAppContext().getString(R.string.firebase_ignore_links);
    public static final String REVIEW_LIMIT = Synera.getAppContext().getString(R.string.firebase_review_limit);
    /**
     * From here on most names are literals. Their exact text is what reaches every backend, so
     * editing a value means reports sent before and after the change arrive under different names.
     */
    public static final String RETURNABLE_PRODUCTS_LIST = "Returnable Products List";
    public static final String RETURNABLE_PRODUCTS_COUNT = "Returnable Products Count";
    public static final String RETURNS_POLICY = "Returns Policy";
    public static final String NON_RETURNABLE_REASON = "Non Returnable Reason";
    public static final String ORDER_DETAIL = "OrderDetail";
    /**
     * These fields are public, boxed and not final, so any code can reassign these shared values.
     * They start at 0, 15000 and 200, and no synchronisation guards the writes.
     */
    public static Integer NOTIFICATION_COUNT = 0;
    public static Integer RESPONSE_TIMEOUT = 15000;
    public static Integer PAY_OPTIONS_SLIDE_IN_DELAY = 200;
    /**
     * Resource-backed like the block above, so it is also fixed at class-load time.
     */
    public static final String SHOW_STORY_INTRO = Synera.getAppContext().getString(R.string
            .firebase_show_story_intro);
    public static final String RETURN_PRODUCTS = "Return Products";
    public static final String RETURN_ORDER_DETAILS = "Return Order Details";
    //Event State Enums
    public static final String EVENT_STATE = "Event State";
    public static final String FAILURE = "Failure";
    public static final String CONFIRM_ADDRESS_VISITED = "Confirm Address Visited";
    public static final String ORDER_ON_WHATSAPP_IN_PRODUCT_DETAIL_CLICKED = "Order on whatsapp in product detail clicked";
    public static final String SUCCESS = "Success";
    public static final String API = "Api";
    //region Log Out Events
    public static final String GOOGLE_LOGOUT = "Google Logout";
    public static final String FB_LOGOUT = "Facebook Logout";
    public static final String EMAIL_LOGOUT = "Email Logout";
    public static final String LOGOUT_INFO = "Logout Info";

    //Event Names
    public static final String EMAIL_SIGN_UP = "Email Register";
    public static final String EMAIL_LOGIN = "Email Login";
    public static final String EMAIL_LOGIN_FAILED = "Email Login Failed";
    public static final String GOOGLE_LOGIN_FAILED = "Google Login Failed";
    public static final String GUEST_CHECKOUT_LOGIN_FAILED = "Checkout as Guest Failed";
    public static final String GUEST_CHECKOUT_LOGIN = "Checkout as Guest Success";
    public static final String FACEBOOK_LOGIN_FAILED = "Facebook Login Failed";

    //Event Sources and Type
    public static final String FB_LOGIN = "Facebook Login";
    public static final String GOOGLE_LOGIN = "Google Login";
    public static final String FROM_APP = "From App";
    public static final String ORDER_HEX_SYMBOL = "Order Currency";
    public static final String LOGIN_INFO_EMAIL = "Email";
    /**
     * LOGIN_INFO_FB has the same text as FACEBOOK, and LOGIN_INFO_GOOGLE the same text as GOOGLE,
     * so a backend cannot tell which constant a caller used.
     */
    public static final String LOGIN_INFO_FB = "Facebook";
    public static final String LOGIN_INFO_GOOGLE = "Google";
    public static final String LOGGED_IN = "Logged In";
    public static final String LOGIN_INFO_NA = "Could not Identify";
    public static final String NPS_FEEDBACK = "NPS_FeedBack";
    public static final String LOGIN_SOURCE = "Login Source";
    public static final String LOGIN_INFO = "Login Info";
    public static final String LOGIN_LOAD_STARTED = "Paypal Login Load Started";
    public static final String LOGIN_LOAD_COMPLETE = "Paypal Login Load Complete";
    public static final String REVIEW_LOAD_STARTED = "Paypal Review Load Started";
    public static final String REVIEW_LOAD_COMPLETE = "Paypal Review Load Complete";
    public static final String SHIPPING_CHANGE_LOAD_STARTED = "Paypal Shipping Change Load Started";
    public static final String SHIPPING_CHANGE_LOAD_COMPLETE = "Paypal Shipping Change Load Completed";
    public static final String GUEST_CHECKOUT_LOAD_STARTED = "Paypal Guest Checkout Load Started";
    public static final String GUEST_CHECKOUT_LOAD_COMPLETE = "Paypal Guest Checkout Load Complete";

    public static final String LOGIN_MESSAGE_SHOWN = "Login Message Shown";
    public static final String NOT_AVAILABLE = "Not Available";
    public static final String GET_ACCOUNTS_PERMISSION = "Get Accounts Permission";
    public static final String READ_PHONE_STATE_PERMISSION = "Read Phone State Permission";
    public static final String INSTALLED_APPS_PERMISSION = "Installed Apps Permission";

    //Keys
    public static final String MOST_LIKELY_PRODUCT_THRESHOLD_TIME_KEY = "Most Likely Product Threshold Time";
    public static final String MOST_LIKELY_CATEGORY_THRESHOLD_TIME_KEY = "Most Likely Category Threshold Time";
    public static final String BLOCK = "Block";
    public static final String PROMOTION_MESSAGE_TYPE = "Promotion Message";
    public static final String SCREEN_SORT_DIALOG = "Sort dialog";
    public static final String CUSTOM_ONBOARDING = "Custom OnBoarding";
    /**
     * Same text as SCREEN_LOGIN_DIALOG. Both report as "Login Dialog", and as Login_Dialog once
     * tagEvent rewrites spaces for Firebase.
     */
    public static final String LOGIN_DIALOG = "Login Dialog";
    public static final String NOTIFICATION = "Notification";
    public static final String SCREEN_NOTIFICATION = "Notification Screen";
    public static final String SCREEN_NOTIFICATION_SETTINGS = "Notification Settings Screen";
    public static final String SCREEN_ORDER_STATUS = "Order Status Screen";
    public static final String SCREEN_MY_FOLLOWERS = "My Followers Screen";
    public static final String SCREEN_MY_FOLLOWINGS = "My Following Screen";
    public static final String SCREEN_USER_FOLLOWERS = "Users Followers Screen";
    public static final String SCREEN_USER_FOLLOWING = "User Following Screen";
    public static final String SCREEN_VERIFY_PAYPAL_RESPONSE = "Verify Paypal Response Screen";
    public static final String PRODUCT_CATEGORY = "Product Category";
    public static final String DESIGN_ID = "Design Id";
    /**
     * TYPE, VALUE and KEY are lower-case single words, so the Firebase space rewrite leaves them
     * as they are.
     */
    public static final String TYPE = "type";
    /**
     * VALUE and KEY are also the column names setMostLikelyCategory passes to getColumnIndex, so
     * their text must match the category table's columns. If a name stopped matching,
     * getColumnIndex would return -1 and the getString after it would fail.
     */
    public static final String VALUE = "value";
    public static final String KEY = "key";
    public static final String PRODUCT_DESIGNER_CLICK = "Product Designer Click";
    public static final String ADD_TO_CART_CLICK_FAILED = "Add To Cart Click Failed";
    public static final String PRODUCT_DETAIL_VISITED = "Product Detail Visited";
    public static final String BUY_NOW_CLICK_SUCCESS = "Buy Now Click Success";
    public static final String RETURN_CLICKED = "Return Clicked";
    public static final String PRODUCT_STATE = "Product State";
    public static final String MY_DESIGNER_CLICK = "My Designer Click";
    public static final String APP_OPENED = "App Opened";
    public static final String APP_VERSION = "App Version";
    public static final String UNKNOWN = "Unknown";
    /**
     * The key tagEvent and getFormatedMap insert in place of EMAIL_ID or GUEST_EMAIL_ID, holding
     * getUniqueIdentifierValue(). The purchase overload of tagEvent reads it back to pass on as
     * the user id.
     */
    public static final String UID = "Uid";
    public static final String SCREEN_FORGOT_PASSWORD = "Forgot Password Screen";
    /**
     * EMAIL_ID and GUEST_EMAIL_ID are removed from any map given to tagEvent, getFormatedMap or
     * the map-taking tagScreenVisitEvent, so no backend call in those methods gets these keys.
     * getEmailIdKey chooses which of the two a caller should use.
     */
    public static final String EMAIL_ID = "Email Id";
    public static final String GUEST_EMAIL_ID = "Guest Email Id";
    public static final String GUEST_LOGIN = "Guest Login";
    public static final String NOTIFICATIONS_COUNT = "Notification Count";
    public static final String CATEGORY_NAME = "Category Name";
    public static final String DESIGNER_NAME = "Designer Name";
    public static final String DESIGN_NAME = "Design Name";
    public static final String PRODUCT_TYPE = "Product Type";
    public static final String PRODUCT_PURCHASE_TOTAL = "Product Purchase Total";
    public static final String PRODUCT_PURCHASE_UNIQUE = "Product Purchase Unique";
    public static final String COUPON_CODE = "Coupon Code";
    public static final String SHIPPING_AMOUNT = "Shipping Charges";
    public static final String ORDER_TOTAL = "Order Total";
    /**
     * FALSE and TRUE are capitalised text values, not booleans, so a backend receives the strings
     * "False" and "True".
     */
    public static final String FALSE = "False";
    public static final String AVAILABLE_PRODUCT_QUANTITY = "Available Product Quantity";
    public static final String PRODUCT_IMAGE_URL = "Product Image Url";
    public static final String TOTAL_QUANTITY = "Total Quantity";

    //Held Constants
    public static final String WISHLIST_ID = "Wishlist ID";
    public static final String REGISTER_SCREEN = "Register Screen";
    public static final String BILLING_ADDRESS_COUNTRY = "Billing Country";
    /**
     * Same text as DESIGNER_CITY, so both report as "Designer City".
     */
    public static final String DESIGNER_LOCATION = "Designer City";
    /**
     * These names already use underscores, so the Firebase rewrite leaves them intact.
     * PRICE_DROP_CART ("Price_Dropped_Cart") and PRICE_DROP_CART_FRAGMENT ("Price Dropped Cart")
     * differ only by spaces. Once tagEvent turns spaces into underscores, both arrive at Firebase
     * as Price_Dropped_Cart.
     */
    public static final String CURRENCY_DROPPED_CART = "Rate_Dropped_Cart";
    public static final String CURRENCY_DROPPED_WISHLIST = "Rate_Dropped_Wishlist";
    public static final String QUANTITY_DROPPED_CART = "Quantity_Dropped_Cart";
    public static final String PRICE_DROP_CART = "Price_Dropped_Cart";
    public static final String PRICE_DROP_WISHLIST = "Price_Dropped_Wishlist";
    public static final String COLLECTION_NAME = "Collection Name";
    public static final String RETURN_DISPATCH_DETAILS_NOTES = "Return Dispatch Details Notes";
    public static final String ORDER_DISPATCHED = "OrderDispatched";
    public static final String RETURN_DISPATCH_DETAILS_COURIER_COMPANY = "Return Dispatch Details Courier Company";
    public static final String RETURN_DISPATCH_DETAILS_REASON = "Return Dispatch Details Reason";
    public static final String ORDER_TYPE = "Order type";
    public static final String BANNER_NAME_ATTRIBUTE = "Banner Name";
    public static final String TEXT = "Text";
    public static final String COUPON_EXPIRY = "expiring_coupons";
    public static final String PRODUCT_QUANTITY = "Product Quantity";
    public static final String PRICE_DROP_WISHLIST_SETTINGS = "Price Drop Wishlist";
    public static final String NEW_COUPON = "new_coupons";
    public static final String DESIGNER_NEW_UPLOADS_SETTINGS = "Designer New Uploads";
    public static final String QUANTITY_DROP_CART_SETTINGS = "Quantity Drop Cart";
    public static final String QUANTITY_DROP_WISHLIST_SETTINGS = "Quantity Drop Wishlist";
    public static final String PRICE_DROP_CART_SETTINGS = "Price Drop Cart";
    public static final String DESIGNER_COUPONS_SETTINGS = "Designer Coupons";
    public static final String USER_WISHLIST_SETTINGS = "User Wishlist";
    public static final String USER_RATED_PRODUCTS_SETTINGS = "User Rated Products";
    public static final String DESIGNER_WEEKLY_HOT_SELLING_SETTINGS = "Designer Weekly Hot Selling";
    public static final String VIEW_ORDER_CLICKED = "View Order Clicked";
    public static final String SCREEN_PENDING_ORDERS_LIST = "Pending Orders List Screen";
    public static final String SCREEN_STATE_LIST = "State List Screen";
    public static final String MENU_CONTACT_US_CLICKED = "Menu Contact Us Clicked";
    public static final String TICKET_CREATED = "Ticket Created";
    public static final String DESIGNER_NEW_PRODUCTS_LOAD_FAILURE = "Designer New Products Load Failure";
    public static final String DESIGNER_NEW_PRODUCTS_LOAD_SUCCESS = "Designer New Products Load Success";
    public static final String DESIGNER_NEW_PRODUCTS_MORE_CLICKED = "Designer New Products More Clicked";
    public static final String DESIGNER_NEW_PRODUCTS_PRODUCT_CLICKED = "Designer New Products Product Clicked";
    public static final String PAYMENT_QUERY_CLICKED = "Payment Query Clicked";
    public static final String PAY_TYPE = "Pay Type";
    public static final String POSITION = "Position";
    public static final String EXPANDING_MENU_ITEM_NAME = "Expanding Menu Item Name";
    public static final String EXPANDING_MENU_ITEM_CLICKED = "Expanding Menu Item Clicked";
    public static final String WISHLIST_PRODUCT_CLICKED = "Wishlist Product Clicked";
    public static final String REMOVE_FROM_WISHLIST = "Remove from WishList";
    public static final String SHARE_APP_CLICKED = "Share App Clicked";
    public static final String UPDATE_APP_CLICKED = "Update App Clicked";
    public static final String SCREEN_EXPANDING_MENU = "Expanding Menu Screen";
    public static final String MENU_BACK_CLICK = "Menu Back Click";
    public static final String DYNAMIC_HOME_PAGE_LOADED = "Dynamic Home Page Loaded";
    public static final String APPLIED_FILTERS = "Applied Filters";
    public static final String APPLIED_SORT = "Applied Sort";
    public static final String PRODUCT_RATING = "Product Rating";
    public static final String DESIGNERS_FOLLOWING = "Designers Following";
    public static final String BIRTHDATE = "Birthdate";
    public static final String AGE = "Age";
    public static final String RELATIONSHIP_STATUS = "Relationship Status";
    public static final String GENDER = "Gender";
    public static final String HOMETOWN_LOCATION = "Hometown Location";
    public static final String CURRENT_LOCATION = "Current Location";
    public static final String MY_Wallet_CLICKED = "My Wallet Clicked";
    public static final String BLOCKS_LOADED = "Blocks Loaded";
    public static final String FACEBOOK = "Facebook";
    public static final String HELP_CENTER_CLICKED = "Help Center Clicked";
    public static final String SHARE_APP_ON_FB_CLICKED = "Share App On Facebook Clicked";
    public static final String SHARE_APP_ON_FB_DISMISSED = "Share App On Facebook Dismissed";
    public static final String GOOGLE = "Google";
    public static final String RATING = "Rating";
    public static final String SOURCE = "Source";
    public static final String SYNERA_MONEY_USED = "Synera Money Used";
    public static final String APPLY_COUPON_FAILED = "Apply Coupon Failed";
    public static final String HOME = "Home";
    public static final String NEED_HELP_CLICKED = "Need Help Clicked";
    public static final String SIMILAR_PRODUCT_CLICKED = "Similar Product Clicked";
    public static final String CLEVERTAP_GCM_REGISTRATION = "Clevertap Gcm Registraion";
    public static final String CATEGORY_CLICKED = "Category Clicked";
    public static final String MENU_CART_CLICKED = "Cart Menu Icon Clicked";
    public static final String MENU = "Menu";
    public static final String MENU_SEARCH_CLICK = "Menu Search Click";
    public static final String DESIGNERS_LIST_DESIGNER_CLICKED = "Designers List Designer Clicked";
    public static final String ALL_PRODUCT_CLICKED = "All Product Clicked";
    public static final String APP_INTRO_SATE = "App Intro";
    public static final String PAYMENT_OPTIONS_LOADED = "Payment Options Loaded";
    public static final String PAYMENT_OPTIONS_CLICKED = "Payment Options Clicked";
    public static final String PAYMENT_OPTIONS_VISITED = "Payment Options Visited";
    public static final String ALL_PURCHASED_PRODUCT_CATEGORY = "All Purchased Product Categories";
    public static final String LAST_PURCHASED_PRODUCT_CATEGORY = "Last Purchased Product Categories";
    public static final String LAST_DATE_OF_PURCHASE = "Last Date of Purchase";
    public static final String DATE_OF_PURCHASES = "Date of Purchases";
    public static final String TARGET = "Target";
    public static final String PAYMENT_METHOD = "Payment Method";
    public static final String CANCELLED = "Cancelled";
    public static final String INSTALLED_APPS = "Installed Apps";
    public static final String INSTALLED_APP_PACKAGE = "Installed Apps Package";

    public static final String INTERNET_CONNECTION_QUALITY = "User Internet Connection Quality";
    public static final String ADD_TO_WISHLIST = "Add to WishList";
    public static final String CREATE_ORDER = "Create Order";
    public static final String VIEW_CART_CLICKED = "View Cart Clicked";
    public static final String PRODUCTS_DETAIL = "Product Detail";
    public static final String FROM_DELIVERY_NOTIFICATION = "From Delivery Notification";
    public static final String CBD = "CBD";
    public static final String ADD_TO_WISHLIST_FROM_NOTIFICATION = "Added to Wishlist From Notification";
    public static final String REMOVE_FROM_WISHLIST_ON_NOTIFICATION = "Removed Wishlist From Notification";
    public static final String NOTIFICATION_RECIEVED = "Notification Recieved";
    public static final String LOGIN_DONE = "Login Done";
    public static final String LOGOUT_DONE = "Logout Done";
    public static final String SAME_BILLING_SHIPPING_SAVE_FAILED = "Same Billing Shipping Save Failed";
    public static final String DIFFERENT_BILLING_SHIPPING_SAVE_FAILED = "Different Billing Shipping Save Failed";
    public static final String NON_COD_ITEMS = "Non COD Items";
    public static final String NEW_RETURN = "New Return";

    public static final String EXPERIMENTAL_RATING = "Experimental Rating";
    public static final String SCREEN_FILTER_PRODUCTS = "Filter Products Screen";
    public static final String TAB_CLICKED = "Tab Clicked";
    public static final String NO_TIMER = "No Timer";
    public static final String DEEP_LINK = "Deep Link";
    public static final String PRODUCT_SHARE_CLICK_WITH_PERMISSION = "Product Share Clicked With Permission";
    public static final String SCREEN_BANK_DEPOSIT = "Bank Deposit Screen";
    public static final String PRODUCT_SHARE_CLICK_WITHOUT_PERMISSION = "Product Share Click Without Permission";
    public static final String SHARE_CHANNEL = "Share Channel";
    public static final String NPS_FEEDBACK_SUBMIT = "NPS Feedback Submit";
    public static final String SHARE_CONTENT = "Share Content";


    public static final String RETURN_REASONS_LOADING_FAILED = "Return Reasons Loading Failed";


    public static final String WEEKLY_HOT_SELLING_LOAD_FAILURE = "Weekly Hot Selling Load Failure";
    public static final String WEEKLY_HOT_SELLING_LOAD_SUCCESS = "Weekly Hot Selling Load Success";
    public static final String RECENTS_LISTING = "Recents Product Listing";


    public static final String RECENT_PRODUCT_CLICKED = "Recent Product Clicked";
    public static final String RECENTS_LISTING_TYPE = "Recents Listing";
    public static final String SIMILAR_PRODUCTS_LOAD_SUCCESS = "Similar Products Load Success";
    public static final String SIMILAR_PRODUCTS_LOAD_FAILED = "Similar Products Load Failed";
    public static final String VOICE_SEARCH = "Voice Seach";
    public static final String VOICE_SEARCH_TERM = "Voice Seach Term";
    public static final String PRODUCT_LISTING_CHILD_TAGS_LOAD_SUCCESS = "Product Listing Child Tags Load Success";
    public static final String PRODUCT_LISTING_CHILD_TAGS_LOAD_FAILED = "Product Listing Child Tags Load Failed";
    public static final String RETURN_ENABLE = "RETURN_ENABLE";
    public static final String NUMBER_OF_ORDERS = "Number of Orders";
    public static final String EMPTY_ADDRESS_FIELDS = "Empty fields from Google api";
    public static final String DELETE_ADDRESS_FAILED = "Delete Address Failed";
    public static final String STORY_WIDGET = "Story Widget";
    public static final String STORY_TAP_RIGHT_CLICKED = "Story Tap Right Clicked";
    public static final String STORY_TAP_LEFT_CLICKED = "Story Tap Left Clicked";
    public static final String STORY_SWIPED_UP = "Story Swiped Up";
    public static final String STORY_SWIPED_RIGHT = "Story Swiped Right";
    public static final String STORY_SWIPED_LEFT = "Story Swiped Left";
    public static final String STORY_VIEWED = "Story Viewed";
    public static final String STORY_COLLECTION_ID = "Story Collection Id";
    public static final String STORY_LOADED = "Story Loaded";
    public static final String COD_VISITED = "COD Visited";
    public static final String COD_CLICKED = "COD Clicked";
    public static final String REDIRECT_TO = "Redirected to";
    public static final String ORDER_NOTIFICATION_RETURN_BUTTON_CLICKED = "Order Notification Return Button Clicked";
    public static final String SAME_BILLING_SHIPPING_SAVED = "Same Billing Shipping Saved";
    public static final String NOTIFICATION_CLICK_FROM_NOTIFICATION_FRAGMENT = "Notification click from Notification screen";
    public static final String SPLASH_SCREEN = "Splash Screen Loaded";
    public static final String NOTIFICATION_CONTENT = "Notification Content";
    public static final String NOTIFICATION_TYPE = "Notification Type";
    public static final String NOTIFICATION_TITLE = "Notification Title";
    public static final String EDIT_ADDRESS_CLICKED = "Edit Address Clicked";
    public static final String ADD_TO_WISHLIST_DESIGNER_PRODUCT_LISTING_FAILED = "Add To WishList Designer Product Listing Failed";
    public static final String DELETE_ADDRESS_SUCCESS = "Delete Address Success";
    public static final String SIMILAR_PRODUCTS = "Similar Products";
    public static final String ADD_TO_WISHLIST_SEARCH_RESULTS_FAILED = "Add To WishList Search Results Failed";
    public static final String ADD_TO_WISHLIST_PRODUCT_LISTING = "Add To WishList Product Listing";
    public static final String REFER_AND_EARN_RULES_LOAD_FAILED = "Refer and Earn Rules Load Failed";
    public static final String REFER_AND_RULES_LOAD_SUCCESS = "Refer and Earns Rules Load Success";
    public static final String CATEGORY_BLOCK_HAS_BLOCK = "Has Block";
    public static final String CATEGORY_BLOCK_CLICKED = "Category Block Clicked";
    public static final String SUB_CATEGORY_BLOCK_LOAD_FAILED = "Sub Category Block Load Failed";
    public static final String SUB_CATEGORY_BLOCK_LOAD_SUCCESS = "Sub Category Block Load Success";
    public static final String SUB_CATEGORY_BLOCK = "Sub Category Block";
    public static final String ADD_TO_WISHLIST_DESIGNER_PRODUCT_LISTING = "Add To WishList Designer Product Listing";
    public static final String USERS_WISHLIST_PRODUCT_CLICKED = "Other Users WishList Item Clicked";
    public static final String WISHLIST_LISTING = "Wishlist Product Listing";
    public static final String USERS_WISHLIST = "Users Wishlist Listing";
    public static final String SUB_CATEGORY_BLOCK_CLICKED = "Sub Category Block Clicked";
    public static final String DESIGNERS_LIST = "Designers List";
    public static final String BLOCK_VALUE_ATTRIBUTE = "Block Value";
    public static final String BLOCK_KEY_ATTRIBUTE = "Block Key";
    public static final String ADD_TO_WISHLIST_PRODUCT_LISTING_FAILED = "Add To WishList Product Listing Failed";
    public static final String ADD_TO_WISHLIST_SEARCH_RESULTS = "Add To WishList Search Results";
    /**
     * Same text as BLOCK_NAME, so the two constants are interchangeable as keys.
     */
    public static final String BLOCK_NAME_ATTRIBUTE = "Block Name";
    public static final String LINEITEM_FEEDBACK = "LineItem Feedback";
    public static final String NOT_APPLICABLE = "Not Applicable";
    public static final String QUICK_COD_CLICKED = "Quick Cod Clicked";
    public static final String ADDRESS_SAVED = "Address Saved";
    public static final String ADD_ADDRESS_CLICKED = "Add Address Clicked";
    public static final String SCREEN_STORED_CARD = "Stored Card Screen";
    public static final String RETURNABLE_LOAD_FAILED = "Returnable Load Failed";
    public static final String PAYU_CARD_PAY_NOW_CLICKED = "Payu Card Pay Now Clicked";
    public static final String RATE_OR_FEEDBACK_TO_SHOW = "rateOrFeedbackToShow";
    public static final String RATING_DIALOG_TYPE = "Rating Dialog Type";
    public static final String TERMS_CLICKED = "Terms and Conditions Clicked";
    public static final String RATING_DIALOG_5_STARS = "Rating Dialog 5 Stars";
    public static final String SHARE_PRODUCT_WITH_IMAGE = "Share Product With Image";
    public static final String ADD_TO_WISHLIST_FAILED = "Add to WishList Failed";
    public static final String REFERRAL_HOW_IT_WORKS_CLICK = "Referral How it works Cliked";
    public static final String REFERRAL_INVITE_CLICKED = "Referral Invite Clicked";
    public static final String SCREEN_BILLING_SHIPPING = "Add Billing and Shipping Address Screen";
    public static final String PAYU_NB_PAY_NOW_CLICKED = "Payu NetBank Pay Now Clicked";
    public static final String REFERRAL_INVITE_CHANNEL = "Referral Invite Channel";
    public static final String CHANGE_ADDRESS_CLICKED = "Change Address Clicked";
    public static final String REMOVE_FROM_WISHLIST_FAILED = "Remove from Wishlist Failed";
    public static final String PRODUCT_SHARE_CLICK = "Product Share Click";
    public static final String WISHLIST_SHARE_CLICK = "Wishlist Share Click";
    public static final String PLACE_ORDER_CLICKED_FAILURE = "Place Order Click Failure";
    public static final String ORDER_CLICKED = "Order Clicked";
    public static final String ORDER_LOADING_SUCCESS = "Order Loading Success";
    public static final String ORDER_LOADING_FAILED = "Order Loading Failed";
    public static final String ORDER_DETAILS_RETURN_DESIGNER_ORDER_ID = "Order Details Return Designer Order ID";
    public static final String ORDER_DETAILS_RETURN_LINEITEM = "Order Details Return Line Item";
    public static final String ORDER_DETAILS_RETURN_BUTTON_CLICKED = "Order Details Return Button Clicked";
    public static final String ORDER_DETAILS_RETURN_ORDER_ID = "Order Details Return Order ID";
    public static final String ORDER_NOTIFICATION_RATE_THE_PRODUCT_CLICKED = "Order Notification Rate The Product Clicked";
    public static final String ORDER_NOTIFICATION_DESIGNER_ORDER_ID = "Order Notification Designer Order Id";
    public static final String ORDER_NOTIFICATION_DESIGN_ID = "Order Notification Design Id";
    public static final String ORDER_NOTIFICATION_LINE_ITEM = "Order Notification Line Item";
    public static final String ORDER_NOTIFICATION_ORDER_ID = "Order Notification Order Id";
    public static final String SHARE_AND_EARN_CLICKED = "Share and Earn Clicked";
    public static final String REFERRAL_AMOUNT = "Rererral Reward Amount";
    public static final String SCREEN_SEARCH_RESULTS = "Search Results Screen";
    public static final String SCREEN_PAYPAL = "Paypal Screen";
    public static final String SOURCE_SCREEN = "Source Screen";
    public static final String REGISTER_FAILED = "Register Failed";
    public static final String BILLING_ADDRESS_STATE = "Billing State";
    public static final String PLACE_ORDER_CLICKED = "Place Order Click";
    public static final String REFERRAL_MONEY_USED = "Referral Money Used";
    public static final String SCREEN_MY_WALLET = "Wallet Screen";

    public static final String BANNER = "Banner";
    public static final String SEARCH_LOCATION_CLICKED = "Search Location Clicked";
    public static final String SEARCH_RESULTS_LOAD_SUCCESS = "Search Results Load Success";
    public static final String SEARCH_RESULTS_LOAD_FAILED = "Search Results Load Failed";
    public static final String SEARCH_PRODUCT_LISTING = "Search Product Listing";
    public static final String NOTIFICATION_PERMISSION = "Notification Permission";
    public static final String SIZE_CHART_CLICKED = "Size Chart Clicked";
    public static final String RETURN_ORDER_INFORMATION = "Return Order Information";
    public static final String REFERRAL_MONEY_REMOVE_FAILED = "Referral Money Remove Failed";
    public static final String REFERRAL_MONEY_APPLY_SUCCESS = "Referral Money Apply Success";
    public static final String BUY_NOW_CLICK_FAILED = "Buy Now Click Failed";
    public static final String BRAINTREE_CHECKOUT = "Braintree Checkout";
    public static final String BRAINTREE_TOKEN_FETCH = "Braintree Token Fetch";
    public static final String ADDRESS_EDIT_SUCCESSFUL = "Edit Address Success";
    public static final String ADDRESS_EDIT_FAILED = "Edit Address Failed";
    public static final String SHIP_TO_SAME_ADDRESS_UNCHECKED = "Ship To Same Address Unchecked";
    public static final String SHIP_TO_SAME_ADDRESS_CHECKED = "Ship To Same Address Checked";
    public static final String SYNERA_MONEY_REMOVE_FAILED = "Synera Money Removed Failed";
    public static final String WISHLIST_LOAD_FAILED = "Wishlist Load Failed";
    public static final String WISHLIST_DETAIL_LOAD_SUCCCESS = "Wishlist Details Load Success";
    public static final String WISHLIST_DETAIL_LOAD_FAILED = "Wishlist Details Load Failed";
    public static final String DESIGNER_LISTING = "Designer Listing";
    public static final String PRODUCTS_LISTING = "Product Listing";
    public static final String DESIGNERS_LIST_LOAD_FAILED = "Designers List Load Failed";
    public static final String DESIGNERS_LIST_LOAD_SUCCESS = "Designers List Load Success";
    public static final String SUB_CATEGORY_LOAD_SUCCESS = "Sub Category Load Success";
    public static final String SUB_CATEGORY_LOAD_FAILED = "Sub Category Load Failed";
    public static final String REMOVE_FROM_WISHLIST_SEARCH_RESULTS_FAILED = "Remove From WishList Search Results Failed";
    public static final String REMOVE_FROM_WISHLIST_SEARCH_RESULTS = "Remove From WishList Search Results";
    public static final String HOME_LOAD_SUCCESS = "Home Load Success";
    public static final String REFUND_TYPE = "Refund Type";
    public static final String REFUND_TYPES = "Refund Types";
    public static final String ORDER_RETURNING_UPDATE_REQUEST_OBJECT = "Order Returning Update Request Object";
    public static final String SAVE_RETURN_TRACKING = "Save Return Tracking";
    /**
     * ORDER_ID ("Order ID") and ORDER_ID_KEY ("order_id") are different texts. After the Firebase
     * rewrite the first becomes Order_ID, which still differs from order_id in case.
     */
    public static final String ORDER_ID = "Order ID";
    public static final String STORE_CARD_CHECKED = "Store Card Checked";
    public static final String SHIPPING_ADDRESS_STREET_ADDRESS = "Shipping Street Address";
    public static final String SHIPPING_ADDRESS_STATE = "Shipping State";
    public static final String SHIPPING_ADDRESS_PINCODE = "Shipping Pincode";
    public static final String SHIPPING_ADDRESS_PHONE = "Shipping Address Phone";
    public static final String SHIPPING_ADDRESS_NAME = "Shipping Name";
    public static final String SHIPPING_ADDRESS_LANDMARK = "Shipping Landmark";
    public static final String SHIPPING_ADDRESS_COUNTRY = "Shipping Country";
    public static final String SHIPPING_ADDRESS_CITY = "Shipping City";
    public static final String SHIPPING_ADDRESS = "Shipping Address";
    public static final String PAYMENT_SUCCESS = "Payment Success";
    public static final String PAYMENT_FAILED = "Payment Failed";
    public static final String SHOW_NOTIFICATIONS = "Show Notifications";
    public static final String SHOW_NOTIFICATIONS_CLICKED = "Show Notifications Clicked";
    public static final String NOTIFICATIONS_LIST = "Notifications List";
    public static final String MESSAGE = "message";
    public static final String TITLE = "title";
    public static final String INR_PRODUCT_DISCOUNT_PRICE = "Product Discount Value";
    public static final String PRODUCT_DISCOUNT_PRICE = "Product Discount Price";
    public static final String BILLING_ADDRESS_STREET_ADDRESS = "Billing Street Address";
    public static final String BILLING_ADDRESS = "Billing Address";
    public static final String BILLING_ADDRESS_PINCODE = "Billing Pincode";
    public static final String BILLING_ADDRESS_LANDMARK = "Billing Landmark";
    public static final String BILLING_ADDRESS_CITY = "Billing City";
    public static final String INR_PRODUCT_PRICE = "Product Price INR";
    public static final String IMAGE_AND_TEXT = "Image And Text";
    public static final String VARIANT_SIZE = "Product Variant Size";
    public static final String NOTIFICATION_SETTINGS_LOAD_SUCCESS = "Notification Settings Load Success";
    public static final String NOTIFICATION_SETTINGS_LOAD_FAILURE = "Notification Settings Load Failure";
    public static final String NOTIFICATION_SETTINGS_UPDATE_SUCCESS = "Notification Settings Update Success";
    public static final String NOTIFICATION_SETTINGS_UPDATE_FAILURE = "Notification Settings Update Failure";
    public static final String ADDRESS_ID = "Address Id";
    public static final String ADDRESS_SAVE_FAILED = "Address Save Failed";
    public static final String SCREEN_REGISTER_USER = "Register User Screen";
    public static final String HOME_MENU_TAG_CLICKED = "Home Menu Tag Clicked";
    public static final String EMPTY_CART_EVENT = "Empty Cart";
    public static final String MOVE_TO_WISHLIST_FAILURE = "Move to Wishlist Failure";
    public static final String MOVE_TO_WISHLIST_SUCCESS = "Move to Wishlist Success";
    public static final String CART_ITEM_DELETION_FAILED = "Cart Item Deletion Failed";
    public static final String CART_ITEM_DELETION_SUCCESS = "Cart Item Deletion Success";
    /**
     * Upper-case names with spaces, such as "CART VALUE", reach Firebase as CART_VALUE when used
     * as keys in tagEvent, while FabricManager and the Facebook logger get the spaced form.
     */
    public static final String CART_VALUE = "CART VALUE";
    public static final String EXPERIMENTAL_RATING_FEEDBACK = "Experimental Rating Feedback";
    public static final String CART_DISCOUNT = "CART DISCOUNT";
    public static final String SCREEN_CASH_ON_DELIVERY = "Cash On Delivery Screen";
    public static final String CART_ITEM_TOTAL = "CART ITEM TOTAL";
    public static final String NOTIFICATION_BADGE_COUNT = "Notification Badge Count";
    public static final String NOTIFICATION_BADGE_REMOVE_SUCCESSFULLY = "Notification Badge Removed Successfully";
    public static final String NOTIFICATION_BADGE_APPLIED_SUCCESSFULLY = "Notification Badge Applied Successfully";
    public static final String HAD_NOTIFICATION_BADGE = "Had Notification Badge";
    public static final String NOTIFICATION_BADGE_APPLY_FAILED = "Notification Badge Apply Failed";
    public static final String NOTIFICATION_BADGE_REMOVE_FAILED = "Notification Badge Removed Failed";
    public static final String REFERRAL_MONEY_DEBITED = "referral_money_debit";
    public static final String REFUND_MONEY_CREDITED = "refund_money_credited";
    public static final String REFERRAL_MONEY_CREDITED = "referral_money_credited";
    public static final String WALLET_DISCOUNT = "Wallet Discount";
    public static final String WALLET_REFERRAL_MONEY = "Wallet Referral Money";
    public static final String WALLET_SYNERA_MONEY = "Wallet Synera Money";
    public static final String WALLET_LOAD_FAILED = "Wallet Load Failure";
    public static final String WALLET_LOAD_SUCCESS = "Wallet Load Success";
    public static final String SCREEN_CONFIRMED_ORDERS_LIST = "Confirmed Orders List Screen";
    public static final String PENDING_ORDERS_LOAD_SUCCESS = "Pending Orders Load Success";
    public static final String PENDING_ORDERS_LOAD_FAILED = "Pending Orders Load Failed";
    public static final String CONFIRMED_ORDERS_LOAD_SUCCESS = "Confirmed Orders Load Success";
    public static final String CONFIRMED_ORDERS_LOAD_FAILED = "Confirmed Orders Load Failed";
    public static final String SELECTED_ADDON = "Selected Addon";
    public static final String SELECTED = "Selected";
    public static final String FREE_ORDER = "Free Order";
    public static final String URGENCY_MESSAGE_SHOWN = "Urgency Message Shown";
    public static final String COUPON_USED = "Coupon Used";
    public static final String BUY_NOW_CLICKED = "Buy Now Clicked";
    public static final String ADD_TO_CART_CLICKED = "Add To Cart Clicked";
    public static final String CART_REFER_AND_EARN_CLICKED = "Cart Refer and Earn Clicked";
    public static final String PLACE_ORDER_CLICKED_EVENT = "Place Order Clicked";
    public static final String APPLY_COUPON_SUCCESS = "Apply Coupon Success";
    public static final String ADD_TO_CART = "Add To Cart";
    public static final String QUANTITY = "Quantity";
    /**
     * These texts contain parentheses. The Firebase rewrite replaces only spaces, so TIME_ON_PAUSE
     * arrives there as onPause()_Duration.
     */
    public static final String TIME_ON_PAUSE = "onPause() Duration";
    public static final String TIME_ON_DESTROY = "onDestroy() Duration";
    public static final String PAYMENT_CANCELLED = "Payment Cancelled";
    public static final String AMOUNT = "Amount";
    public static final String CART_LOAD_FAILED = "Cart Load Failed";
    public static final String WISHLIST_LOAD_SUCCESS = "Wishlist Products Load Success";
    public static final String SCREEN_FEEDS = "Feeds Screen";
    public static final String RECENTS_LOAD_SUCCESS = "Recent Products Load Success";
    public static final String RECENTS_LOAD_FAILED = "Recents Load Failed";
    public static final String RETURN_DISPATCH_DETAILS_CHOICE = "Return Dispatch Details Choice";
    public static final String SCREEN_PRODUCT_DETAIL = "Product Detail Screen";
    public static final String ORDER_RETURNING_COURIER_COMPANY = "Order Returning Courier Company";
    public static final String ORDER_RETURNING_SAVE_BUTTON_CLICKED = "Order Returning Save Button Clicked";
    /**
     * Differs from TIME_REQUIRED only in "of" versus "Of". Bundle keys are case-sensitive, so the
     * two make separate attributes.
     */
    public static final String NUMBER_OF_MILLISECONDS_TAKEN = "Number of milliseconds Taken";
    public static final String ORDER_RETURNING_TRACKING_NUMBER = "Order Returning Tracking Number";
    public static final String ORDER_RETURNING_RETURN_TYPE = "Order Returning Return Type";
    public static final String ORDER_RETURNING_RETURN_PRODUCT_TITLE = "Order Returning Return Product Title";
    public static final String ORDER_RETURNING_RETURN_ORDER_ID = "Order Returning Return Order Id";
    public static final String ORDER_RETURNING_RETURNS_LOADED = "Order Returning Returns Loaded";
    public static final String ORDER_RETURNING_HELP_BUTTON_CLICKED = "Order Returning Help Button Clicked";
    public static final String ORDER_INFO_DESIGNER_ORDER = "Order Information Designer Order";
    public static final String ORDER_INFO_ORDER_DETAILS = "Order Information Order Details";
    public static final String ORDER_INFO_CLICKED = "Order Information Clicked";
    public static final String SCREEN_NETBANKING = "Netbanking Screen";
    public static final String CHILD_MENU_ITEM = "Child Menu Item";
    public static final String ORDER_CURRENCY_TOTAL = "Order Currency Total";
    public static final String ORDER_CURRENCY_SYMBOL = "Order Currency Symbol";
    public static final String ORDER_DELIVERED = "Rate&Review";
    public static final String SCREEN_ZOOM_IN_OUT_PRODUCT_IMAGE = "Zoom In & Out Product Screen";
    public static final String COD = "COD";
    public static final String QUICK_COD_CART_LOAD = "Quick Cod Cart Load";
    public static final String RETURN_PRODUCTS_SELECTION = "Return Products Selection";
    public static final String SCREEN_WISHLIST = "Wishlist Screen";
    public static final String FEEDS_LOADED_SUCCESS = "Feeds Load Success";
    public static final String FEEDS_LOAD_FAILURE = "Feeds Load Failure";
    public static final String REVIEWS_LOADING_SUCCESS = "Reviews Loading Success";
    public static final String REVIEWS_LOADING_FAILED = "Reviews Loading Failed";
    public static final String FOLLOW_BUTTON_CLICK_SUCCESS = "Follow Button Click Success";
    public static final String FOLLOW_BUTTON_CLICK_FAILURE = "Follow Button Click Failure";
    public static final String UNFOLLOW_BUTTON_CLICK_SUCCESS = "Unfollow Button Click Success";
    public static final String UNFOLLOW_BUTTON_CLICK_FAILURE = "Unfollow Button Click failure";
    public static final String MENU_ITEM = "Menu Item";
    public static final String MENU_LOADED = "Menu Loaded";
    public static final String MENU_ITEM_CLICKED = "Menu Item Clicked";
    public static final String MENU_ITEM_NAME = "Menu Item Name";
    public static final String CHILD_MENU_ITEM_NAME = "Child Menu Item Name";
    public static final String CHILD_MENU_ITEM_CLICKED = "Child Menu Item Clicked";
    public static final String DESIGNER_ID_ATTRIBUTE = "Designer Id";
    /**
     * PRODUCT_ID_ATTRIBUTE is the key tagEvent reads for the Facebook content id and
     * setMostLikelyProduct reads for the product id. DESIGNER_ID_ATTRIBUTE is the key
     * setMostLikelyDesigner reads. A map without the key yields null in those places.
     */
    public static final String PRODUCT_ID_ATTRIBUTE = "Product Id";
    public static final String NET_BANKING = "Net Banking";
    public static final String CARD_PAYMENT = "Card Payment";
    public static final String QUICK_COD_OTHER_PAYMENTS_REDIRECT = "Quick COD to Other Payments Redirected";
    public static final String COD_PINCODE = "COD Pincode";
    public static final String REQUIRE_BANK_INFO = "Require Bank Info";
    public static final String STORED_CARDS = "Stored Cards";
    public static final String PAYU_NET_BANKING_VISITED = "Payu Net Banking Visited";
    public static final String CREDIT_CARD = "Credit Card";
    public static final String PAYU_MONEY = "Payu Money";
    public static final String PAYU_CARD_DETAILS_VISITED = "Payu Card Details Visited";
    public static final String PAYU_STORED_CARD_VISITED = "Payu Stored Card Visited";
    public static final String PAYU_PAY_NOW_CLICKED = "Payu Pay Now Clicked";
    public static final String ORDER_NUMBER = "Order Number";
    public static final String ORDER_AMOUNT_ATTRIBUTE = "Order Amount";
    /**
     * PRODUCT_ID ("productId") is distinct from PRODUCT_ID_ATTRIBUTE ("Product Id").
     * setMostLikelyProduct uses this one as the product table's column name and the other as the
     * map key.
     */
    public static final String PRODUCT_ID = "productId";
    public static final String PRODUCT_TITLE = "productTitle";
    /**
     * Same text as REQUEST, so both report as "Request URL".
     */
    public static final String REQUEST_URL = "Request URL";
    public static final String REASON = "Reason";
    public static final String RESPONSE_CODE = "Response Code";
    public static final String REQUEST_BODY = "Request Body";
    public static final String RESPONSE_BODY = "Response Body";
    public static final String PRODUCTS_LIST = "Products List";
    public static final String PRODUCT_DESIGNER = "Product Designer";
    public static final String FACEBOOK_DEEP_LINK = "Facebook Deep Link";
    public static final String RESPONSE = "Response";
    public static final String REQUEST_PARAMS = "Request Params";
    public static final String SELECTED_STITCHING_SIZES = "Selected Stitching Options";
    public static final String CREATE_ORDER_CLICKED = "Create Order Clicked";
    public static final String SCREEN_EMAIL_LOGIN = "Email Login Screen";
    /**
     * Same text as LOGIN_DIALOG.
     */
    public static final String SCREEN_LOGIN_DIALOG = "Login Dialog";


    public static final String SCREEN_HOME_PAGE = "Home Screen";
    public static final String PRODUCT_CLICKED = "Product Clicked";
    public static final String DESIGNER_PRODUCTS_LOAD_FAILURE = "Designer Products Load Failure";
    public static final String DESIGNER_PRODUCTS_LOAD_SUCCESS = "Designer Products Load Success";
    public static final String DESIGNER_PRODUCTS = "Designer Products";
    public static final String DESIGNER_RATING = "Designer Rating";
    public static final String DESIGNER_TOTAL_DESIGNS = "Designer's Designs Quantity";
    public static final String DESIGNER_TOTAL_FOLLOWERS = "Designer's Followers Count";
    public static final String DESIGNER_FOLLOWERS_LOADING_SUCCESS = "Designer's Followers Loading Success";
    public static final String DESIGNER_FOLLOWERS_LOADING_FAILED = "Designer's Followers Loading Failed";
    public static final String DESIGNER_REVIEWS_LOADING_SUCCESS = "Designer's Reviews Loading Success";
    public static final String DESIGNER_REVIEWS_LOADING_FAILED = "Designer's Reviews Loading Failed";
    public static final String CART_ACTIVITY_NAME = "Cart Activity Name";
    public static final String PRODUCT_DETAIL_PAYMENTS_SEEN = "Product Detail Payments Seen";
    public static final String PRODUCT_DETAIL_RETURNS_SEEN = "Product Detail Returns Seen";
    public static final String PRODUCT_DETAIL_SPECIFICATION_SEEN = "Product Detail Specification Seen";
    public static final String PRODUCT_DETAIL_STITCHING_SEEN = "Product Detail Stitching Seen";
    public static final String PRODUCT_DETAIL_SHIPPING_SEEN = "Product Detail Shipping Seen";
    public static final String PRODUCT_DETAIL_SHARE_PRODUCT_CLICKED = "Product Detail Share Product Clicked";
    public static final String PRODUCT_DETAIL_SPECIFICATIONS_TABS_LOAD_FAILURE = "Product Detail Specifications Tabs Load Failure";
    public static final String PRODUCT_DETAIL_SPECIFICATIONS_TABS_LOAD_SUCCESS = "Product Detail Specifications Tabs Load Success";
    public static final String PRODUCT_PRICE = "Product Price";
    public static final String PRODUCT_DISCOUNT_PERCENT = "Product Discount Percent";
    public static final String DESIGN_RATING = "Design Rating";
    public static final String ORDER_NUMBER_BUNDLE_KEY = "orderNumber";


    public static final String PAYPAL_CARD = "Paypal Card";
    /**
     * Lower-case snake-case texts. DEBUG_LOGGING is also the tag that log() writes its debug line
     * under.
     */
    public static final String DISPLAY_LOGIN_MESSAGE = "display_login_message";
    public static final String DISPLAY_RATINGS = "display_ratings";
    public static final String LOGIN_MESSAGE = "login_message";
    public static final String LOGIN_MESSAGE_COLOR = "login_message_color";
    public static final String DEBUG_LOGGING = "debuglogging";
    //APP FLOW
    public static final String QUICK_COD_CREATE_ORDER_FAILED = "Quick COD Create Order Failed";
    public static final String QUICK_COD_CREATE_ORDER_SUCCESS = "Quick COD Create Order Success";
    public static final String QUICK_COD_BUTTON_BOTTOM = "Quick COD Button Bottom";
    public static final String ORDER_RETURNING_RETURNS_LOADING_FAILED = "Order Returning Returns Loading Failed";
    public static final String ORDER_RETURNING_SAVE_FAILURE = "Order Returning Save Failure";
    public static final String ORDER_RETURNING_SAVE_SUCCESS = "Order Returning Save Success";
    public static final String RETURN_REASON_ORDER_ID = "Return Reason Order Id";
    public static final String RETURN_REASON_DESIGNER_ORDER_ID = "Return Reason Designer Order Id";
    public static final String RETURN_REASONS_LOADED = "Return Reasons Loaded Successfully";
    public static final String RETURN_REASON_NOTE = "Return Reason Note";
    public static final String RETURN_REASON_LINEITEM = "Return Reason LineItem";
    public static final String RETURN_SUCCESS = "Return Success";

    public static final String COURIER_COMPANY = "Courier Company";
    public static final String TRACKING_NUMBER = "Tracking Number";
    public static final String TRACK_BUTTON_CLICKED = "Track button clicked";
    public static final String RETURN_DISPATCH_DETAILS_SUBMIT_SUCCESS = "Return Dispatch Details Submit Success";
    public static final String RETURN_DISPATCH_DETAILS_SUBMIT_FAILURE = "Return Dispatch Details Submit Failure";
    public static final String RETURN_DISPATCH_DETAILS_SUBMIT_CLICKED = "Return Dispatch Details Submit Clicked";
    public static final String RETURN_DISPATCH_DETAILS_LATER_SUCCESS = "Return Dispatch Details Later Success";
    public static final String RETURN_DISPATCH_DETAILS_LATER_FAILURE = "Return Dispatch Details Later Failure";
    public static final String RETURN_DISPATCH_DETAILS_LATER_CLICKED = "Return Dispatch Details Later Clicked";
    public static final String RETURN_DISPATCH_DETAILS_LINEITEM_ID = "Return Dispatch Details LineItem Id";
    public static final String RETURN_DISPATCH_DETAILS_TRACKING_NUMBER = "Return Dispatch Details Tracking Number";
    public static final String RETURN_DISPATCH_DETAILS_ORDER_ID = "Return Dispatch Details Order Id";
    public static final String RETURN_DISPATCH_DETAILS_DESIGNER_ORDER_ID = "Return Dispatch Details Designer Order Id";
    public static final String RETURN_REASONS_RETURN_PRODUCT_CLICKED = "Return Reasons Return Product Clicked";
    public static final String ORDER_INFO_LOAD_FAILED = "Order Information Load Failed";
    public static final String ORDER_INFO_LOAD_SUCCESS = "Order Information Load Success";
    public static final String RATE_THE_APP = "Rate the App";
    public static final String RETURN_IMAGE_SIZE = "return_image_size";
    public static final String RETURN_REASONS = "Return Reasons";
    public static final String RETURN_ID = "Return Id";
    public static final String RETURN_TYPE = "Return Type";
    public static final String RETURN_REASON = "Return Reason";

    public static final String CANCELLED_ORDER = "Cancelled Order";
    public static final String PENDING_RETURN = "Pending Return";
    public static final String OFFER = "Offer";
    public static final String COMPLETED_RETURNS = "Completed Returns";
    public static final String PENDING_ORDER = "Pending Order";
    public static final String PAYPAL_REFRESH_CLICK = "Paypal Refresh Click";
    /**
     * Key under which the purchase overload of tagEvent stores the purchase value's text in its
     * Firebase bundle.
     */
    public static final String LTV_PURCHASE = "LTV_Purchase";
    public static final String TRACKING_LINK = "Tracking Link";
    public static final String CONFIRMED_ORDER = "Confirmed Order";
    public static final String RATE_PRODUCT_SUCCESS = "Product Rate Success";
    public static final String RATE_PRODUCT_FAIL_RESPONSE = "Rate Product Fail Response";
    public static final String RATE_PRODUCT_FAILURE = "Product Rate Failure";
    public static final String RATE_5_STARS_TO_SHOW = "rate5StarsToShow";
    public static final String STARS_RATED = "Stars Rated";
    public static final String RATING_DIALOG_DISMISSED = "Rating Dialog Dismissed";


    public static final String INAPP_NOTIFICATION_LOADED = "Inapp Notification Loaded";
    public static final String NOTIFICATION_INAPP = "Notification Inapp";
    public static final String NOTIFICATION_INAPP_ACTION_PERFORMED = "Inapp Notification Action";

    public static final String SCREEN_ID_FILTER = "Id Filter Screen";
    public static final String SCREEN_SETTINGS = "Settings Screen";
    public static final String SCREEN_MY_ACCOUNT = "MyAccount Screen";
    public static final String SCREEN_RANGE_FILTER_PRODUCT = "Range Filter Screen";
    public static final String SCREEN_ADD_ADDRESS = "Add Address Screen";
    public static final String SCREEN_EDIT_ADDRESS = "Edit Address Screen";
    public static final String SCREEN_ADDRESS_LIST = "Address List Screen";
    /**
     * Same text as DESIGNER_LOCATION.
     */
    public static final String DESIGNER_CITY = "Designer City";

    public static final String DESIGNER_OFFER_LOAD_SUCCESS = "Designer Offer Load Success";
    public static final String DESIGNER_FOLLOW_SUCCESS = "Designer Follow Success";
    public static final String DESIGNER_UNFOLLOW_FAILURE = "Designer UnFollow Failure";
    public static final String CART_LOAD_SUCCESS = "Cart Load Success";
    public static final String UNSPECIFIED = "Unspecified";
    public static final String CART_LOAD_FAILURE = "Cart Load Failure";
    public static final String CART_VISITED = "Cart Visited";
    public static final String HEX_SYMBOL = "Hex Symbol";
    public static final String DESIGNER_FOLLOW_FAILURE = "Designer Follow Failure";
    public static final String ORDER_INR_TOTAL = "Order INR Total";
    public static final String USER_NAME = "User Name";
    public static final String USER_PROFILE_VIEW_ADDRESS_LOAD_FAILED = "User Profile View Address Load Failed";

    public static final String USER_DESIGNERS_LOAD_FAILED = "User Designers Load Failed";
    public static final String USER_DESIGNERS_LOAD_SUCCESS = "User Designers Load Success";
    public static final String FOLLOWERS_LIST_LOAD_FAILED = "Followers List Load Failed";
    public static final String FOLLOWERS_LIST_LOAD_SUCCESS = "Followers List Load Success";
    public static final String FOLLOWING_USERS_LIST_LOAD_FAILURE = "Following Users List Load Failure";
    public static final String FOLLOWING_USERS_LIST_LOAD_SUCCESS = "Following Users List Load Success";
    public static final String CELL_NUMBER = "Cell Number";
    public static final String SCREEN_COUNTRY_LIST = "Country List Screen";

    public static final String COUPON_EXPIRES_ON = "Coupon Expires On";
    public static final String SCREEN_ORDER_DETAILS = "Order Details Screen";
    public static final String GOOGLE_APP_INVITE = "Google App Invite";
    public static final String WISHLIST_PRIVACY_TOGGLE_CLICK = "Wishlist Privacy Toggle Click";
    public static final String WISHLIST_PRIVACY_TOGGLE_SUCCESS = "Wishlist Privacy Toggle Success";
    public static final String WISHLIST_PRIVACY_TOGGLE_FAILURE = "Wishlist Privacy Toggle Failure";
    public static final String DESIGNER_FOLLOW_CLICK = "Designer Follow Click";

    public static final String DESIGNER_UNFOLLOW_CLICK = "Designer Unfollow Click";
    public static final String FEED_PRODUCT_CLICKED = "Feed Product Clicked";
    public static final String FEED_PRODUCT_SHARE_CLICK = "Feed Product Share Click";
    public static final String GOOGLE_INVITE_CLICKED = "Google Invite Clicked";
    public static final String GOOGLE_INVITE_DISMISSED = "Google Invite Dismissed";
    /**
     * Shared handle reassigned from FirebaseAnalytics.getInstance at the start of every method
     * that touches it, so no method relies on a value left by an earlier call.
     */
    private static FirebaseAnalytics mFirebaseAnalytics;
    public static final String GOOGLE_INVITE_USER_COUNT = "Google Friends Invite Count";
    public static final String EXPERIMENTAL_RATING_DIALOG = "Experimental rating dialog";

    public static final String WHO_LIKES = "Who Likes";
    public static final String GOOGLE_INVITES_IDS = "Invited Friends Id";

    public static final String SCREEN_USER_PROFILE = "User Profile Screen";

    public static final String FOLLOWING_RATING_LOAD_SUCESS = "Following Ratings Notification Load Success";
    public static final String CAMPAIGN_TIMER_FEATURE_FLAG_STATUS = "Campaign Timer Feature Flag Status";
    public static final String CAMPAIGN_TIMER_REMAINING_TIME = "Campaign Timer Remaining Time";
    public static final String REFRESH_COUNT = "Refresh Count";
    public static final String MENU_OPTION = "Menu Option";
    public static final String FEED_PRODUCT_DESIGNER_CLICKED = "Feed Product Designer Clicked";
    public static final String FEED_PRODUCT_REMOVE_FROM_WISHLIST = "Feed Product Removed from Wishlist";
    public static final String FEED_PRODUCT_ADDED_TO_WISHLIST = "Feed Product Added To Wishlist";
    public static final String FEED_PRODUCT_REVIEW_CLICKED = "Feed Product Review Cliked";
    public static final String NUMBER_OF_REVIEWS = "Number of Reviews";
    public static final String NUMBER_OF_RATINGS = "Number of Ratings";
    public static final String MORE_REVIEWS_CLICKED = "More Reviews Click";


    public static final String FOLLOWINGT_RATED_NOTIFICATION_MORE_REVIEWS_CLICKED = "Following Notification Rated Product Reviews Clicked";
    public static final String FOLLOWING_RATED_NOTIFICATION_PRODUCT_CLICKED = "Following Notification Rated Product Clicked";
    public static final String FOLLOWING_WISHLIST_NOTIFICATION_MORE_CLICKED = "Following Notification Wishlist More Cliked";
    public static final String FOLLOWING_NOTIFICATION_WISHLIST_USER_CLICKED = "Following Notification Wishlist User Clicked";
    public static final String FOLLOWING_NOTIFICATION_RATED_PRODUCT_USER_CLICKED = "Following Notification Rated Products User Clicked";

    public static final String INAPP_NOTIFICATION_SWITCH = "inapp_notification_switch";
    public static final String SCREEN_COMPLETED_RETURNS_LIST = "Completed Returns List Screen";
    public static final String GUEST_CHECKOUT = "Guest Checkout";
    public static final String PAYMENT_OPTIONS_AVAILABLE = "Available Payment Options";
    public static final String REPROMPT_MESSAGE = "reprompt_message";
    public static final String FOLLOWING_WISHLIST_NOTIFICATION_LOAD_SUCCESS = "Following Wishlist Notification Load Success";
    public static final String FOLLOWING_WISHLIST_NOTIFICATION_LOAD_FAILED = "Following Wishlist NOtification Load Failed";
    public static final String FOLLOWING_RATING_LOAD_FAIL = "Following Ratings Notification Load Failed";


    public static final String WEBVIEW_PAGE = "WebView Page Load";
    public static final String PAYPAL_WEBVIEW_VISITED = "PayPal WebView Visited";
    public static final String REDIRECT_REQUEST_URL = "redirect_request_url";

    public static final String PRODUCT = "Product";
    public static final String SUBCATEGORY = "SubCategory";
    public static final String SCREEN_CART = "Cart Screen";
    public static final String LISTING_TAG = "Listing Tags";
    public static final String MY_ORDERS_CLICKED = "My Orders Clicked";
    public static final String DEFERRED_DEEP_LINK = "Deferred Deep Link";
    public static final String WEB_DEEP_LINK = "Web Deep Link";
    public static final String BRANCH_TIME = "Branch Duration";
    public static final String FIREBASE_TIME = "Firebase Duration";

    public static final String BRANCH_FACEBOOK_SHARE = "app_facebook_share";
    public static final String BRANCH_APP_SHARE = "app_share";
    public static final String BRANCH_WISHLIST_SHARE = "app_wishlist_share";

    public static final String NEW_DESIGNER_PRODUCTS = "new_uploads";
    public static final String MOST_LIKELY_TO_BUY_PRODUCT = "mostLikelyToBuyProduct";
    public static final String MOST_LIKELY_TO_BUY_CATEGORY = "mostLikelyToBuyCategory";
    public static final String MOST_LIKELY_TO_BUY_DESIGNER = "mostLikelyToBuyDesigner";
    public static final String MOST_LIKELY_TO_BUY_DESIGNER_LIST = "mostLikelyToBuyDesignerList";
    public static final String MY_FOLLOWER_USER_CLICKED = "My Follower User Clicked";
    public static final String MY_FOLLOWING_USER_CLICKED = "My Following User Clicked";
    public static final String OTHER_FOLLOWER_USER_CLICKED = "Others User Follower Clicked";
    public static final String OTHER_FOLLOWING_USER_CLICKED = "Others Following User Clicked";
    public static final String PAYTM = "Paytm";
    public static final String PAYPAL = "Paypal";

    public static final String CATEGORY_LOAD_FAILED = "Cateogry Load Failed";
    public static final String CATEGORY_LOAD_SUCCESS = "Category Load Success";
    public static final String HOME_LOAD_FAILED = "Home Load Failed";
    /**
     * Same text as SEARCH_TERM, so both report as "Searched Term".
     */
    public static final String SEARCHED_TERM = "Searched Term";
    public static final String SEARCH_SUGGESTION = "Search Suggestion";
    public static final String DESIGNER_PAGE = "Designer Page";

    public static final String EMPTY_CART_LOADED = "Empty Cart Loaded";
    public static final String DESIGNER_OFFERS_VISITED = "Designer Offer Visited";
    public static final String HOME_BLOCK_VISITED = "Home Block Visited";
    public static final String CBD_VISITED = "CBD Visited";
    public static final String PRODUCT_DETAIL_LOAD_SUCCESS = "Product Details Load Success";
    public static final String SCREEN_PASSWORD_RESET = "Password Reset Screen";
    public static final String SHIPPING_ID = "Shipping ID";
    public static final String BILLING_ID = "Billing ID";
    public static final String DESIGNER_OFFER_CLICKED = "Designer Offer Clicked";
    public static final String DESIGNER_OFFER_LOAD_FAILED = "Designer Offer Load Failed";
    public static final String PRODUCT_DETAIL_OFFER_MESSAGE = "Product Details Offer Message";
    public static final String BANK_DEPOSIT = "Bank Deposit";
    public static final String CONTINUE_PAYMENT_CLICK_FAILURE = "Continue Payment Click Failed";
    public static final String CONTINUE_PAYMENT_CLICK_SUCCESS = "Continue Payment Click Success";
    public static final String CONTINUE_PAYMENT_CLICKED = "Continue Payment Clicked";
    public static final String SELECTED_RETURNABLE_PRODUCT = "Selected Returnable Product";
    public static final String SELECTED_RETURNABLE_PRODUCTS_LIST = "Selected Returnable Products List";
    public static final String BANK_DETAILS_LOAD = "Bank Details Load";
    public static final String PAYPAL_PAYMENT_SUCCESS = "Paypal Payment Success";
    public static final String PAYPAL_PAYMENT_USER_CANCELLED = "Paypal Payment User Cancelled";
    public static final String PAYPAL_PAYMENT_INVALID_CONFIG = "Paypal Payment Invalid Configuration";
    public static final String PAYPAL_PAYMENT_UNLIKELY_ERROR = "Paypal Payment unlikely Error";
    public static final String CANCELLED_ORDERS_LOAD_FAILED = "Cancelled Orders Load Failed";
    public static final String CANCELLED_ORDERS_LOAD_SUCCESS = "Cancelled Orders Load Success";
    public static final String SCREEN_CANCELLED_ORDERS_LIST = "Cancelled Orders List Screen";
    public static final String BANK_DEPOSIT_VISITED = "Bank Deposit Visited";

    /************* NPS FEEDBACK STATUS CONSTANTS *****************/
    public static final String NPS_FEEDBACK_STATUS = "NPS Feedback Status";

    public static final String CANCEL_ORDER_CLICK_FAILED = "Cancel Order Click Failed";
    public static final String CANCEL_ORDER_CLICK_SUCCESS = "Cancel Order Click Success";
    public static final String SCREEN_CASH_BEFORE_DELIVERY = "Cash Before Delivery Screen";
    public static final String HOME_BLOCK_CLICKED = "Block Clicked";
    public static final String HOME_BANNER_CLICKED = "Banner Clicked";
    public static final String HOME_LAND = "Home Land";
    public static final String WEEKLY_HOT_SELLING_PRODUCT_CLICKED = "Weekly Hot Selling Product Clicked";
    public static final String WEEKLY_HOT_SELLING_PRODUCTS = "hot_selling";
    public static final String WEEKLY_HOT_SELLING_SOURCE = "Weekly Hot Selling Products List";

    /**
     * Same text as LANDING_PAGE, so the two cannot be told apart once sent.
     */
    public static final String CATEGORY_LANDING_PAGE = "landing_page";
    public static final String THANK_YOU_VISITED = "Thank You Visited";
    public static final String FOLLOWERS_RATING = "followers_ratings";
    public static final String FOLLOWERS_WISHLIST = "followers_wishlist";
    public static final String REFERRAL = "referral";
    public static final String DESIGNER = "Designer";
    public static final String ITEM_TITLE = "Title";
    /**
     * REFER_AND_EARN and REFER_AND_EARN_CAMPAIGN share the text "refer_and_earn".
     */
    public static final String REFER_AND_EARN = "refer_and_earn";
    public static final String REFER_AND_EARN_CAMPAIGN = "refer_and_earn";
    public static final String CLEARED_SELECTED = "Clear Selected";
    public static final String CLEARED_SWIPED = "Clear Swiped";
    public static final String SCREEN_MENU = "Menu Screen";
    public static final String SCREEN_CREDIT_CARD_DETAIL = "Credit Card Detail Screen";
    public static final String CONTACT_US_CLICKED = "Contact Us Clicked";
    public static final String DESIGNER_COUPON_LOAD_SUCCESS = "Designer Coupon Load Success";
    public static final String DESIGNER_COUPON_LOAD_FAILURE = "Designer Coupon Load Failure";
    public static final String DESIGNER_COUPON_CLICKED = "Designer Coupon Clicked";
    public static final String DESIGNER_COUPON_DESIGNER_CLICKED = "Designer Coupon Designer Clicked";
    public static final String ORDER_LTV = "Order LTV";
    public static final String CURRENCY_TOTAL = "Currency Total";


    /******* TIME TAKEN IN MILLI SECONDS  ******/
    public static final String TIME_REQUIRED = "Number Of milliseconds Taken";
    public static final String HOME_SCREEN_VISITED = "Home Screen Visited";
    public static final String ORDER_INFORMATION = "Order Information";


    public static final String DESIGNER_COUPON_CODE = "Designer Coupon Code";

    public static final String ACTION = "Action";
    public static final String ADD_TO_CART_CLICK_SUCCESS = "Add To Cart Click Success";
    public static final String ADD_TO_WISHLIST_FAILED_TINDER = "Add to WishList Failed Tinder";
    public static final String ADD_TO_WISHLIST_TINDER = "Add to WishList Tinder";
    public static final String ALLOWED = "Allowed";
    public static final String APP = "App";
    public static final String AUTHORIZATION = "Authorization";
    public static final String BANK_DEPOSIT_CLICKED = "Bank Deposit Clicked";
    public static final String BILLING_ADDRESS_NAME = "Billing Name";
    public static final String BILLING_ADDRESS_PHONE = "Billing Address Phone";
    /**
     * Same text as BLOCK_NAME_ATTRIBUTE.
     */
    public static final String BLOCK_NAME = "Block Name";
    public static final String BOARD_ITEM_CLICKED = "Board Item Clicked";
    public static final String BRANCH_CHANNEL = "android_app";
    public static final String BRANCH_DESIGNER_SHARE = "app_designer_share";
    public static final String BRANCH_GOOGLE_SHARE = "app_google_share";
    public static final String BRANCH_PRODUCT_SHARE = "app_product_share";
    public static final String BRANCH_REFERRAL_CAMPAIGN = "referral_campaign";
    public static final String BUNDLE_FROM = "bundleFrom";
    public static final String CACHED_BLOCKS_SHOWN = "Cached Blocks Shown";
    public static final String CART = "Cart";
    public static final String CART_LOAD = "Cart Load";
    public static final String CART_PRODUCT_CLICKED = "Cart Product Clicked";
    public static final String CART_UPDATION_FAILED = "Cart Updation Failed";
    public static final String CART_UPDATION_SUCCESS = "Cart Updation Success";
    public static final String CBD_CLICKED = "CBD Clicked";
    public static final String CHARGED_ID = "Charged ID";
    public static final String CHECK_COD_LOAD_FAILURE = "Check COD Load Failure";
    public static final String CHECK_COD_LOAD_SUCCESS = "Check COD Load Success";
    public static final String CHILD_TAG = "Child Tag";
    public static final String CLEVERTAP = "Clevertap";
    public static final String COD_CHARGES = "Cod Charges";
    public static final String COMPLETED_RETURNS_LOAD_FAILURE = "Completed Returns Load Failure";
    public static final String COMPLETED_RETURNS_LOAD_SUCCESS = "Completed Returns Load Success";
    public static final String COMPLETE_LOOK = "Complete Look";
    public static final String CONNECTION_ESTABLISHED = "connection_established";
    public static final String COUPON = "Coupon";
    public static final String CREATE_ORDER_FAILED = "Create Order Failed";
    public static final String CREATE_ORDER_SUCCESS = "Create Order Success";
    public static final String CURRENCY_SYMBOL = "Currency Symbol";
    public static final String CURRENT_TIME = "Current Time";
    /**
     * DATE_OF_LAST_NOTIFICATION, DATE_OF_LAST_PUSH and HOUR_OF_LAST_NOTIFICATION hold the same
     * texts that setLastPushReceivedDateLocalyticsProfileAttribute writes as literals. Changing a
     * value here does not change the keys that method writes.
     */
    public static final String DATE_OF_LAST_NOTIFICATION = "Date of Last Notification Received";
    public static final String DATE_OF_LAST_PUSH = "Date of Last Notification";
    public static final String DELETE_WISHLIST_ITEM = "Delete Wishlist Item";
    public static final String DELETE_WISHLIST_ITEM_FAILURE = "Delete Wishlist Item Failure";
    public static final String DELETE_WISHLIST_ITEM_SUCCESS = "Delete Wishlist Item Success";
    public static final String DESCRIPTION = "Description";
    public static final String DESIGNER_DESIGN_COUNT = "Designers Designs Count";
    public static final String DESIGNER_FOLLOWERS_COUNT = "Designer Follower Count";
    public static final String DESIGNER_LOAD_FAILURE = "Designer Load Failure";
    public static final String DESIGNER_LOAD_SUCCESS = "Designer Load Success";
    public static final String DESIGNER_PAGE_USER_FOLLOW_CLICK = "Designer Page User Follow Click";
    public static final String DESIGNER_PAGE_USER_UNFOLLOW_CLICK = "Designer Page User Unfollow Click";
    public static final String DESIGNER_PRODUCTS_LISTING = "Designer Product Listing";
    public static final String DESIGNER_PRODUCT_CLICKED = "Designer Product Clicked";
    public static final String DESIGNER_SEARCH_PRODUCT_CLICKED = "Designer Searched Product Clicked";
    public static final String DESIGNER_UNFOLLOW_SUCCESS = "Designer UnFollow Success";
    public static final String DEVICE_ID = "Device Id";
    public static final String DIFFERENT_BILLING_SHIPPING_SAVED = "Different Billing Shipping Saved";
    public static final String DISPLAY_DESIGNER_RATING = "display_designer_rating";
    public static final String DISPLAY_NEW_RATING = "display_new_rating";
    public static final String DISPLAY_REVIEW_BLOCK = "display_review_block";
    public static final String DISPLAY_URGENCY_MESSAGE = "display_urgency_message";
    public static final String DO_NOTHING = "do_nothing";
    public static final String DYNAMIC_HOMEPAGE = "dynamic_home_page";
    /**
     * Lower-case "email" is a different key from EMAIL_ID ("Email Id"), so tagEvent neither strips
     * it nor replaces it with Uid.
     */
    public static final String EMAIL = "email";
    public static final String FACEBOOK_DEEP_LINK_PRODUCT_DETAIL_LOAD = "Facebook Deep Link Product Detail Load";
    public static final String FACEBOOK_DEEP_LINK_PRODUCT_LISTING_LOAD = "Facebook Deep Link Product Listing Load";
    public static final String FEED = "Feed";
    public static final String FEEDS_LIST = "Feeds List";
    public static final String FIRST_NAME = "First Name";
    public static final String FOLLOWERS_DESIGNER_COUNT = "Followers Deisigner Count";
    public static final String FOLLOWERS_WISHLIST_NOTIFICATION_CLICKED = "Following Notification Wishlist Product Clicked";
    public static final String FOLLOWER_FOLLOWERS_COUNT = "Follower's Follower Count";
    public static final String FOLLOWER_FOLLOWING_COUNT = "Follower's Following Count";
    public static final String FOLLOWER_REVIEW_NOTIFICTION_PRODUCT = "Follower Rating Notification Product";
    public static final String FOLLOWER_USER_NAME = "Follower User Name";
    public static final String FOLLOWER_WISHLIST_NOTIFICATION_PRODUCT = "Follower Wishlist Notification Product";
    public static final String FOLLOWING_DESIGNER_COUNT = "Following Deisigner Count";
    public static final String FOLLOWING_FOLLOWERS_COUNT = "Following's Follower Count";
    public static final String FOLLOWING_FOLLOWING_COUNT = "Following's Following Count";
    public static final String FOLLOWING_GENDER = "Following's Gender";
    public static final String FOLLOWING_ID = "Following's Id";
    public static final String FOLLOWING_NAME = "Following's Name";
    public static final String FOLLOWING_USER_DESIGNERS = "Following's Designers";
    public static final String FOLLOWING_USER_FOLLOWERS = "Following's Followers";
    public static final String FOLLOWING_USER_FOLLOWING = "Following's Following";
    public static final String FOLLOWING_USER_NAME = "Following user Name";
    public static final String GPS_CHANGES = "Changes after GPS";
    public static final String HELP_CENTER = "helpCenter";
    public static final String HOME_TAG = "tags";
    public static final String HOUR_OF_LAST_NOTIFICATION = "Hour of Last Notification";
    public static final String LANDING_PAGE = "landing_page";
    public static final String LAST_NAME = "Last Name";
    public static final String LOCALYTICS = "localytics";
    public static final String MARK_DEFAULT_ADDRESS_FAILED = "Mark As Default Address Failed";
    public static final String MARK_DEFAULT_ADDRESS_SUCCESS = "Mark As Default Address Success";
    public static final String MENU_TAG = "Menu Tag";
    public static final String MIN_CART_VALUE_SHOWN = "Min Cart Value Shown";
    public static final String MIN_CART_VALUE_STRING = "Min Cart Value String";
    public static final String SYNERA_MONEY_APPLY_FAILED = "Synera Money Apply Failed";
    public static final String SYNERA_MONEY_APPLY_SUCCESS = "Synera Money Apply Success";
    public static final String SYNERA_MONEY_REMOVE_SUCCESS = "Synera Money Remove Success";
    public static final String SYNERA_OFFERS = "offers";
    public static final String NUMBER_OF_IMAGES = "Number of Images";
    public static final String OFFERS = "Offers";
    public static final String OFFER_DISCOUNT = "Offer Discount";
    public static final String OFFER_END_DATE = "Offer End Date";
    public static final String ORDER_ID_KEY = "order_id";
    public static final String OTHER_DESIGNER_CLICK = "Other Users Designer Click";
    public static final String PAGE_NUMBER = "Page Number";
    public static final String PAYMENT = "Payment";
    public static final String PAYMENT_MODE = "Payment Mode";
    public static final String PAYPAL_NONCE_CREATED = "Paypal Nonce Created";
    public static final String PAYPAL_PAYMENT_CONFIRMATION = "Paypal Payment Confirmation";
    public static final String PAYPAL_REASON = "Paypal Redirect Reason";
    public static final String PAYTM_PAYMENT_SUCCESS = "Paytm Payment Success";
    public static final String PAYTM_PAYMENT_USER_CANCELLED = "Paytm Payment User Cancelled";
    public static final String PAYU_PAYMENT_PARAMS = "PayU Payment Params";
    public static final String PERMISSIONS_EVENTS = "Permissions Event";
    public static final String PINCODE_CANCEL_CLICKED = "Pincode cancel clicked";
    public static final String PINCODE_DONE_CLICKED = "Pincode done clicked";
    public static final String PLACE_ORDER_CLICKED_SUCCESS = "Place Order Click Success";
    public static final String PRICE_DROP_CART_FRAGMENT = "Price Dropped Cart";
    public static final String PRIVACY_CLICKED = "Privacy Policy Clicked";
    public static final String PRODUCT_DETAIL = "ProductDetail";
    public static final String PRODUCT_DETAIL_LOAD = "Product Detail Load";
    public static final String PRODUCT_DETAIL_LOAD_FAILED = "Product Details Load Failed";
    public static final String PRODUCT_LISTING = "ProductListing";
    public static final String PRODUCT_LISTING_LOAD = "Product Listing Load";
    public static final String PRODUCT_LISTING_LOAD_FAILED = "Product Listing Load Failed";
    public static final String PRODUCT_LISTING_LOAD_SUCCESS = "Product Listing Load Success";
    public static final String PRODUCT_LISTING_MENU_TAG_CLICKED = "Product Listing Menu Tag Clicked";
    public static final String PRODUCT_LISTING_VISITED = "Product Listing Visited";
    public static final String PRODUCT_OFFER = "Product Offer";
    public static final String PRODUCT_PURCHASE = "Product Purchase";
    public static final String PRODUCT_PURCHASE_FAILURE = "Product Purchase Failure";
    public static final String PRODUCT_PURCHASE_SUCCESS = "Product Purchase Success";
    public static final String PRODUCT_REVIEW_CLICKED = "Product Review Clicked";
    public static final String PRODUCT_TITLE_ATTRIBUTE = "Product Title";
    public static final String PURCHASED_PRODUCT_QUANTITY = "Purchased Product Quantity";
    public static final String PUSH_IMAGE_HANDLER = "PushImageHandler";
    public static final String PUSH_NOTIFICATION = "Push Notification";
    public static final String QUANTITY_DROPPED_WISHLIST = "Quantity_Dropped_Wishlist";
    public static final String QUICK_COD_CLICK_FAILED = "Quick Cod Click Failed";
    public static final String QUICK_COD_CLICK_SUCCESS = "Quick Cod Click Success";
    public static final String RATE_5_STARS_CLICKED = "5 Star Rating";
    public static final String REFERRAL_MONEY_APPLY_FAILED = "Referral Money Apply Failed";
    public static final String REFERRAL_MONEY_REMOVE_SUCCESS = "Referral Money Remove Success";
    public static final String REFER_AND_EARN_CLICKED = "Refer and Earn Clicked";
    public static final String REFER_AND_EARN_NOTIFICATION = "refer_and_earn_notification";
    public static final String REFRESH_TIMER = "refresh_timer";
    public static final String REMOVE_FROM_WISHLIST_DESIGNER_PRODUCT_LISTING = "Remove From WishList Designer Product Listing";
    public static final String REMOVE_FROM_WISHLIST_DESIGNER_PRODUCT_LISTING_FAILED = "Remove From WishList Designer Product Listing Failed";
    public static final String REMOVE_FROM_WISHLIST_PRODUCT_LISTING = "Remove From WishList Product Listing";
    public static final String REMOVE_FROM_WISHLIST_PRODUCT_LISTING_FAILED = "Remove From WishList Product Listing Failed";
    public static final String REPROMPT_ALLOWED = "Reprompt Allowed";
    public static final String REQUEST = "Request URL";
    public static final String RETURNABLE_LOAD_SUCCESS = "Returnable Load Success";
    public static final String RETURN_DESIGNER_ORDER = "Return Designer Order";
    public static final String RETURN_PRODUCTS_CLICKED = "Return Products Clicked";
    public static final String REWARD_INFO_LOAD_FAILED = "Reward Rules Load Failed";
    public static final String REWARD_INFO_LOAD_SUCCESS = "Reward Rules Load Success";
    public static final String SCREEN_CATEGORY_MENU_SCREEN = "Single Category Menu Screen";
    public static final String SCREEN_CONFIRM_ADDRESS = "Confirm Address Screen";
    public static final String SCREEN_DESIGNER_FOLLOWERS = "Designer Followers Screen";
    public static final String SCREEN_DESIGNER_PRODUCTS_REVIEWS = "Designer Products Reviews Screen";
    public static final String SCREEN_MY_FAVOURITE_DESIGNERS = "My Favourite Designers Screen";
    public static final String SCREEN_NO_NETWORK_DIALOG = "No Internet Dialog";
    public static final String SCREEN_ORDERS_LIST = "Orders List Screen";
    public static final String SCREEN_ORDER_INFORMATION = "Order Information Screen";
    public static final String SCREEN_PAYMENT_OPTIONS = "Payment Options Screen";
    public static final String SCREEN_PENDING_RETURNS_LIST = "Pending Returns List Screen";
    public static final String SCREEN_PRODUCT_LISTING = "Product Listing Screen";
    public static final String SCREEN_QUICK_COD_CART = "Quick Cod Cart Screen";
    public static final String SCREEN_RECENT_PRODUCTS = "Recent Products Screen";
    public static final String SCREEN_REGISTER_SUCCESS = "Register Success Screen";
    public static final String SCREEN_USER_FAVOURITE_DESIGNERS = "Users Favourite Designers Screen";
    public static final String SEARCHED_PRODUCT_CLICKED = "Search Results Product Clicked";
    public static final String SEARCH_RESULT = "Search Result";
    public static final String SEARCH_SUGGESTION_CLICKED = "Search Suggestion Clicked";
    /**
     * Same text as SEARCHED_TERM.
     */
    public static final String SEARCH_TERM = "Searched Term";
    public static final String SEND_FEEDBACK_CLICKED = "Send Feedback Clicked";
    public static final String SHARE_APP_ON_FB = "ShareAppOnFb";
    public static final String SHARE_APP_ON_FB_BANNER = "ShareAppOnFbBanner";
    public static final String SHIP_HERE_BUTTON_CLICKED = "Ship Here Button Clicked";
    public static final String SORT_OPTION_APPLIED = "Sort Option Applied";
    public static final String STITCHING_FORM_CLICKED = "Stitching Form Clicked";
    public static final String STITCHING_INFO_CLICKED = "Stitching Info Clicked";
    public static final String STORY_ADD_TO_CART_CLICKED = "Story Add To Cart Clicked";
    public static final String STORY_ADD_TO_CART_CLICK_FAILED = "Story Add To Cart Click Failed";
    public static final String STORY_ADD_TO_CART_CLICK_SUCCESS = "Story Add To Cart Click Success";
    public static final String STORY_ADD_TO_WISHLIST_CLICKED = "Story Add To Wishlist Clicked";
    public static final String STORY_ADD_TO_WISHLIST_CLICK_FAILED = "Story Add To Wishlist Click Failed";
    public static final String STORY_ADD_TO_WISHLIST_CLICK_SUCCESS = "Story Add To Wishlist Click Success";
    public static final String SUB_CATEGORY_MENU_TAG_CLICKED = "Sub Category Menu Tag Clicked";
    public static final String TRUE = "True";
    public static final String URGENCY_MESSAGE = "Urgency Message";
    public static final String USER_FOLLOWER_COUNT = "User Follower Count";
    public static final String USER_FOLLOWING_COUNT = "User Following Count";
    public static final String USER_WISHLIST_LOAD_FAILURE = "User Wishlist Load Failure";
    public static final String USER_WISHLIST_LOAD_SUCCESS = "User Wishlist Load Success";
    public static final String USE_PAYPAL_BRAINTREE = "use_paypal_braintree";
    public static final String WEB = "Web";
    public static final String WEBVIEW = "webview";
    public static final String WEB_LINK = "webLink";
    public static final String WISHLIST_LISTING_TYPE = "Wishlist Listing";
    public static final String YOU_PAY = "You Pay";

    /**
     * Holds the last id passed to setCustomerId and starts as the empty string. It lives only in
     * memory and is not restored after a process restart.
     */
    private static String CUSTOMER_ID = "";
    /**
     * Created during class initialisation and shared by every most-likely method, so all of them
     * read and write through the same manager.
     */
    private static MostLikelyManager sMostLikelyManager = new MostLikelyManager();

    /**
     * Created once with the application context at class load. Every logEvent on it in this class
     * is followed by flush(), which asks the SDK to send queued events right away instead of
     * batching them.
     */
    static final AppEventsLogger logger = AppEventsLogger.newLogger(Synera.getAppContext());

    /**
     * Writes the message to the debug log under the fixed tag "flowdebugging" and sends nothing to
     * any analytics backend.
     */
    public static void tagAppFlow(String message) {
        Logger.d("flowdebugging", message);
    }

    /**
     * Adds the message to Crashlytics' log, which travels with the next crash or logged-exception
     * report, and echoes it to the debug log under the DEBUG_LOGGING tag.
     */
    public static void log(String message) {
        Crashlytics.log(message);
        Logger.d(DEBUG_LOGGING, TAG + " : printing fabric log : " + message);
    }

    /**
     * Sends one event with attributes to Firebase and Fabric, and for a fixed list of names also
     * to Facebook and Branch. The map is edited in place, so after the call the caller's map has
     * lost any email keys and gained Uid. A null map makes the call do nothing; a null eventName
     * fails at replaceAll. Example: "Add To Cart Click Success" with {"Product Id":"42","Email
     * Id":…} for logged-in account "7" becomes {"Product Id":"42","Uid":"7"}. It reaches Firebase
     * as Add_To_Cart_Click_Success with keys Product_Id and Uid.
     */
    public static void tagEvent(String eventName, Map<String, String> attributes) {
        // The declared type is Map but the cast needs a HashMap at run time. Any other Map
        // implementation throws ClassCastException here, while null passes the cast and is handled
        // below.
        HashMap<String, String> customAttributes = (HashMap<String, String>) attributes;


        if (customAttributes != null) {
            // The two checks run independently. If both email keys are present, Uid is written
            // twice with the same value, leaving one entry.
            if (customAttributes.containsKey(EMAIL_ID)) {
                customAttributes.remove(EMAIL_ID);
                customAttributes.put(UID, getUniqueIdentifierValue());
            }
            if (customAttributes.containsKey(GUEST_EMAIL_ID)) {
                customAttributes.remove(GUEST_EMAIL_ID);
                customAttributes.put(UID, getUniqueIdentifierValue());
            }
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(Synera.getAppContext());
            Bundle bundle = new Bundle();
            // Firebase gets a separate Bundle whose keys have spaces replaced by underscores. The
            // map itself keeps the spaced keys, which the Fabric, Facebook and Branch paths below
            // use. replaceAll treats " " as a regex matching only the space character, so
            // "Designer's Followers Count" becomes Designer's_Followers_Count.
            for (Map.Entry<String, String> entry : customAttributes.entrySet()) {

                String key = entry.getKey();
                key = key.replaceAll(" ", "_");
                bundle.putString(key, entry.getValue());
            }
            // The event name gets the same rewrite, so "Payment Success" is handed over as
            // Payment_Success.
            FirebaseAnalyticsManager.tagFirebaseAnalyticsEvent(eventName.replaceAll(" ", "_"), bundle);
            // FabricManager receives the original spaced name and the formatted map, not the
            // underscored bundle.
            FabricManager.tagFabricAnswersEvent(eventName, customAttributes);
            // Logged after the sends, so the debug output shows the map already stripped of email
            // keys.
            Logger.d(TAG + " " + eventName, customAttributes.toString());
            // Matched with equalsIgnoreCase, so a differently cased name such as "payment success"
            // also takes this path. PRODUCT_DETAIL_LOAD_SUCCESS, ADD_TO_CART_CLICK_SUCCESS and
            // BUY_NOW_CLICK_SUCCESS also appear in a later check. Those events therefore reach
            // Facebook twice: once under their own name and once as a standard event.
            if (eventName.equalsIgnoreCase(ADD_TO_CART_CLICK_SUCCESS)
                    || eventName.equalsIgnoreCase(BUY_NOW_CLICK_SUCCESS)
                    || eventName.equalsIgnoreCase(ADD_TO_WISHLIST)
                    || eventName.equalsIgnoreCase(PLACE_ORDER_CLICKED_SUCCESS)
                    || eventName.equalsIgnoreCase(PAYMENT_SUCCESS)
                    || eventName.equalsIgnoreCase(SEARCH_RESULTS_LOAD_SUCCESS)
                    || eventName.equalsIgnoreCase(PRODUCT_DETAIL_LOAD_SUCCESS)) {
                // purchaseObject feeds Branch and params feeds the Facebook custom event. Both are
                // filled with the same spaced keys in one loop.
                JSONObject purchaseObject = new JSONObject();
                Bundle params = new Bundle();
                for (String key : customAttributes.keySet()) {
                    // JSONObject.put declares JSONException, hence the try. A failing key is
                    // reported to Crashlytics and the loop continues, so the event is still sent
                    // with the other keys. Because the Bundle put comes first, a key that fails
                    // the JSON put still reaches Facebook.
                    try {
                        params.putString(key, customAttributes.get(key));
                        purchaseObject.put(key, customAttributes.get(key));
                    } catch (Exception e) {
                        Crashlytics.logException(new Throwable(TAG + " Error putting data in JSON for branch event\n" + e.toString()));
                    }
                }
                Logger.d(TAG, params.toString());
                // Logged under the original spaced event name, then flushed so it does not wait in
                // the SDK's queue.
                logger.logEvent(eventName, params);
                logger.flush();
                // Branch receives the same event name with the attributes as a JSON object, and
                // its instance is fetched with the application context.
                Branch.getInstance(Synera.getAppContext()).userCompletedAction(eventName, purchaseObject);

            }

            // A product detail load is also reported as Facebook's standard viewed-content event,
            // with content type "product" and the content id taken from PRODUCT_ID_ATTRIBUTE.
            if (eventName.equalsIgnoreCase(PRODUCT_DETAIL_LOAD_SUCCESS)) {
                Bundle params = new Bundle();
                for (String key : customAttributes.keySet()) {
                    try {
                        params.putString(key, customAttributes.get(key));
                    } catch (Exception e) {
                        Crashlytics.logException(new Throwable(TAG + " Error putting data in JSON for branch event\n" + e.toString()));
                    }
                }
                params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, "product");
                // If the map has no "Product Id" entry, get returns null and the content id is
                // stored as null.
                params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, customAttributes.get(PRODUCT_ID_ATTRIBUTE));

                logger.logEvent(AppEventsConstants.EVENT_NAME_VIEWED_CONTENT, params);
                logger.flush();
            }

            // Add-to-cart and buy-now successes are both reported as Facebook's standard
            // added-to-cart event. That event carries all attributes plus content type "product"
            // and the product id, and is flushed at once.
            if (eventName.equalsIgnoreCase(ADD_TO_CART_CLICK_SUCCESS)
                    || eventName.equalsIgnoreCase(BUY_NOW_CLICK_SUCCESS)) {
                Bundle cartbundle = new Bundle();
                for (String key : customAttributes.keySet()) {
                    try {
                        cartbundle.putString(key, customAttributes.get(key));
                    } catch (Exception e) {
                        Crashlytics.logException(new Throwable(TAG + " Error putting data in JSON for branch event\n" + e.toString()));
                    }
                }
                cartbundle.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, "product");
                cartbundle.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, customAttributes.get(PRODUCT_ID_ATTRIBUTE));

                logger.logEvent(AppEventsConstants.EVENT_NAME_ADDED_TO_CART, cartbundle);
                logger.flush();
            }
        }
    }

    /**
     * Applies the same email-to-Uid swap as tagEvent and returns the very map it received, changed
     * in place rather than copied. Null in gives null out. Example: for a guest whose device id is
     * "d1", {"Guest Email Id":…, "Rating":"5"} becomes {"Rating":"5","Uid":"GUEST: d1"}.
     */
    public static HashMap<String, String> getFormatedMap(HashMap<String, String> customAttributes) {
        if (customAttributes != null) {
            if (customAttributes.containsKey(EMAIL_ID)) {
                customAttributes.remove(EMAIL_ID);
                customAttributes.put(UID, getUniqueIdentifierValue());
            }
            if (customAttributes.containsKey(GUEST_EMAIL_ID)) {
                customAttributes.remove(GUEST_EMAIL_ID);
                customAttributes.put(UID, getUniqueIdentifierValue());
            }

        }
        return customAttributes;
    }

    /**
     * Sends a screen visit to Firebase only, calling FirebaseAnalytics.logEvent directly instead
     * of going through FirebaseAnalyticsManager. Fabric, Facebook and Branch get nothing. A null
     * map skips the whole call, so a visit is logged only when attributes are supplied.
     */
    public static void tagScreenVisitEvent(String eventName, HashMap<String, String> customAttributes) {

        if (customAttributes != null) {
            customAttributes = getFormatedMap(customAttributes);
            // Formatting happens before this debug log, so the logged map already shows Uid
            // instead of any email key.
            Logger.d(TAG + " " + eventName, customAttributes.toString());
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(Synera.getAppContext());
            Bundle bundle = new Bundle();
            for (Map.Entry<String, String> entry : customAttributes.entrySet()) {

                String key = entry.getKey();
                key = key.replaceAll(" ", "_");
                bundle.putString(key, entry.getValue());
            }
            // The name and keys have spaces turned into underscores, so for example "Cart Screen"
            // is logged as Cart_Screen.
            mFirebaseAnalytics.logEvent(eventName.replaceAll(" ", "_"), bundle);
        }
    }


    /**
     * @param eventName          name
     * @param customAttributes   map
     * @param purchaseValue      purchase amount
     * @param orderId            order id
     * @param shippingAmount     shipping amount
     * @param appliedCouponValue coupon discount value
     */
    public static void tagEvent(String eventName, HashMap<String, String> customAttributes,
                                Double purchaseValue, String orderId,
                                Double shippingAmount, String appliedCouponValue) {

        // Reports a completed purchase in four ways: a Firebase event, a call to
        // tagFirebaseEcommercePurchaseEvent with currency fixed to "INR", a Fabric Answers custom
        // event, and Facebook's standard purchased event. The map must be non-null: getFormatedMap
        // returns null for null, and the loop below would then throw NullPointerException. As in
        // the other tagEvent, the map is modified in place.
        customAttributes = getFormatedMap(customAttributes);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(Synera.getAppContext());
        Bundle bundle = new Bundle();
        // String.valueOf on a Double gives its decimal text, so 1500.0 becomes "1500.0", and a
        // null Double becomes the text "null". This is the only bundle entry not taken from the
        // map.
        bundle.putString(LTV_PURCHASE, String.valueOf(purchaseValue));
        for (Map.Entry<String, String> entry : customAttributes.entrySet()) {
            String key = entry.getKey();
            key = key.replaceAll(" ", "_");
            bundle.putString(key, entry.getValue());
        }
        FirebaseAnalyticsManager.tagFirebaseAnalyticsEvent(eventName.replaceAll(" ", "_"), bundle);
        // The user id passed along is the map's Uid entry. It is present only if the caller put
        // one in or getFormatedMap replaced an email key; otherwise null is passed.
        FirebaseAnalyticsManager.tagFirebaseEcommercePurchaseEvent(orderId, purchaseValue, "INR", shippingAmount, appliedCouponValue, customAttributes.get(UID));
        Answers answers = Answers.getInstance();
        CustomEvent instance = new CustomEvent(eventName);
        // The try wraps the whole loop, so a failing attribute is reported through
        // CrashReportManager and the loop stops there. The custom event is still logged below with
        // the attributes added before the failure.
        try {
            for (Map.Entry<String, String> entry : customAttributes.entrySet()) {
                instance.putCustomAttribute(entry.getKey(), entry.getValue());
            }
        } catch (Exception e) {
            e.printStackTrace();
            CrashReportManager.logException(1, TAG, "Some exception in putting Custom Attrributes in Crashlytics ", e);
        }
        // Answers gets the original spaced event name and keys, unlike the Firebase send above.
        answers.logCustom(instance);

        Logger.d(TAG + " " + eventName, customAttributes.toString());
        // The Facebook bundle keeps spaced keys and adds content type "product_group". Its content
        // id comes from PRODUCT_ID_ATTRIBUTE and is null when the map lacks that key.
        Bundle params = new Bundle();
        for (String key : customAttributes.keySet()) {
            try {
                params.putString(key, customAttributes.get(key));
            } catch (Exception e) {
                Crashlytics.logException(new Throwable(TAG + " Error putting data in JSON for branch event\n" + e.toString()));
            }
        }
        params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, "product_group");
        params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, customAttributes.get(PRODUCT_ID_ATTRIBUTE));

        // Sent under Facebook's standard purchased event name instead of eventName, and flushed
        // immediately.
        logger.logEvent(AppEventsConstants.EVENT_NAME_PURCHASED, params);
        logger.flush();
    }

    //Sets the logged in customer id for Crashlytics and Firebase
    public static void setCustomerId(String Id) {
        // The id is stored in memory for getCustomerId, set as the Crashlytics user identifier so
        // crash reports carry it, and set as the Firebase user id. All three are updated on every
        // call, so the last call wins.
        CUSTOMER_ID = Id;
        Crashlytics.setUserIdentifier(Id);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(Synera.getAppContext());

        mFirebaseAnalytics.setUserId(Id);
    }

    //Returns the customer Id
    public static String getCustomerId() {
        // Returns the empty string until setCustomerId has been called in this process.
        return CUSTOMER_ID;
    }

    /**
     * Picks EMAIL_ID for a logged-in user and GUEST_EMAIL_ID otherwise, reading the login flag
     * from shared preferences on each call. Whichever key a caller uses, tagEvent and
     * getFormatedMap remove it and write Uid instead.
     */
    public static String getEmailIdKey() {
        SharedPreferencesManager preferencesManager = new SharedPreferencesManager(Synera.getAppContext());
        if (preferencesManager.getLoggedIn()) {
            return EMAIL_ID;
        }
        return GUEST_EMAIL_ID;
    }

    /**
     * A logged-in user gets the stored account email, and anyone else gets whatever
     * Utils.getEmailFromDevice returns. Login state is read fresh on each call.
     */
    public static String getEmailIdValue() {

        String emailIdvalue;
        SharedPreferencesManager sharedPreferencesManager = new SharedPreferencesManager(Synera.getAppContext());
        if (sharedPreferencesManager.getLoggedIn()) {
            emailIdvalue = sharedPreferencesManager.getUserEmail();
        } else {
            emailIdvalue = Utils.getEmailFromDevice();
        }
        return emailIdvalue;
    }

    /**
     * Picks the first of three candidates: the stored account id when logged in and not blank,
     * then the device id from NetworkUtil when not blank, then the literal "None". A logged-in
     * user with a blank account id therefore falls back to the device id.
     */
    public static String getUniqueIdentifier() {
        String uniqueIdentifier = "None";
        SharedPreferencesManager sharedPreferencesManager = new SharedPreferencesManager(Synera.getAppContext());
        // NetworkUtil.getDeviceId is called twice on the fallback branch, once for the blank check
        // and once for the value.
        if (sharedPreferencesManager.getLoggedIn() && !StringUtils.isBlank(sharedPreferencesManager.getAccountId()))
            uniqueIdentifier = sharedPreferencesManager.getAccountId();
        else if (!StringUtils.isBlank(NetworkUtil.getDeviceId(Synera.getAppContext())))
            uniqueIdentifier = NetworkUtil.getDeviceId(Synera.getAppContext());
        return uniqueIdentifier;
    }

    /**
     * Adds the "GUEST: " prefix when not logged in. Logged in with account id "7" gives "7".
     * Logged out with device id "d1" gives "GUEST: d1", and logged out with no device id gives
     * "GUEST: None". A logged-in user whose account id is blank gets the bare device id with no
     * prefix.
     */
    public static String getUniqueIdentifierValue() {
        SharedPreferencesManager sharedPreferencesManager = new SharedPreferencesManager(Synera.getAppContext());
        String uidValue = sharedPreferencesManager.getLoggedIn() ? "" : "GUEST: ";
        uidValue += getUniqueIdentifier();
        return uidValue;
    }

    public static void tagEvent(String eventName) {
    }

    public static void tagScreenVisitEvent(String screenName) {
    }

    /**
     * Builds the name by joining PaymentActivity.PAYMENT_OPTION, a space and the suffix. If that
     * field held "COD", the result would be "COD Create Order Success".
     */
    public static String getCreateOrderSuccessEventTag() {

        return PaymentActivity.PAYMENT_OPTION + " " + "Create Order Success";
    }

    public static String getCreateOrderFailedEventTag() {
        return PaymentActivity.PAYMENT_OPTION + " " + "Create Order Failed";
    }

    /**
     * Joins the same way as above but with PaymentActivity.PAY_TYPE as the prefix, so the name
     * follows the payment type instead of the payment option.
     */
    public static String getChildCreateOrderSuccesEventTag() {
        return PaymentActivity.PAY_TYPE + " " + "Create Order Success";
    }

    public static String getChildCreateOrderFailesEventTag() {
        return PaymentActivity.PAY_TYPE + " " + "Create Order Failed";
    }


    /**
     * Stamps three notification-time attributes into the caller's map and sends it through
     * tagEvent, which also swaps email keys for Uid. attributes must be non-null, because put is
     * called on it directly. All times follow the device's default time zone.
     */
    public static void setLastPushReceivedDateLocalyticsProfileAttribute(String eventName, HashMap<String,
            String> attributes) {
        // A new SimpleDateFormat is made per call, so no instance is shared between threads. The
        // pattern gives the month abbreviation in the default locale, a two-digit day and a
        // four-digit year.
        DateFormat dateFormat = new SimpleDateFormat("MMM dd yyyy");
        Date now = new Date();
        String dateStamp = dateFormat.format(now);
        GregorianCalendar gregorianCalendar = new GregorianCalendar();
        gregorianCalendar.setTime(now);
        // The three-argument GregorianCalendar constructor sets hour, minute and second to zero,
        // giving the start of the current local day. Date.toString then renders it with a 00:00:00
        // time and the zone name.
        GregorianCalendar lastMidNight = new GregorianCalendar(gregorianCalendar.get(GregorianCalendar.YEAR),
                gregorianCalendar.get(GregorianCalendar.MONTH),
                gregorianCalendar.get(GregorianCalendar.DAY_OF_MONTH));
        attributes.put("Date of Last Notification", lastMidNight.getTime().toString());
        // HOUR_OF_DAY uses the 24-hour clock, so a notification at 21:05 local time gives "21".
        attributes.put("Hour of Last Notification", String.valueOf(gregorianCalendar.get(GregorianCalendar.HOUR_OF_DAY)));
        attributes.put("Date of Last Notification Received", dateStamp);
        // Resolves to the Map-taking tagEvent, and since attributes is a HashMap it passes that
        // method's cast.
        tagEvent(eventName, attributes);
    }

    /**
     * Returns the cursor's first row as a JSON object mapping column name to string, or null when
     * there are no rows. getCount is called straight away, so the manager must hand back a
     * non-null cursor here.
     */
    public static JSONObject getMostLikelyToBuyProduct() {
        Cursor cursor = sMostLikelyManager.getMostLikelyProductCursor();
        JSONObject likelyProductJson = null;
        if (cursor.getCount() > 0) {
            likelyProductJson = new JSONObject();
            // A new cursor is positioned before its first row, so this move is needed before any
            // getString.
            cursor.moveToFirst();
            Integer columnCount = cursor.getColumnCount();
            //get values of row
            for (int currentColumn = 0; currentColumn < columnCount; currentColumn++) {

                try {
                    // A SQL NULL comes back from getString as null, and JSONObject.put with a null
                    // value removes the name, so such columns are absent from the result.
                    likelyProductJson.put(cursor.getColumnName(currentColumn), cursor.getString
                            (currentColumn));
                } catch (Exception e) {
                    Crashlytics.logException(new Throwable(TAG + "\n Putting Most Likely Product in JSON issue\n" + e.toString()));
                }
            }
        }
        // Closed on both the empty and the non-empty path, so the cursor does not outlive this
        // call.
        cursor.close();
        return likelyProductJson;
    }


    /**
     * Deletes the row by product id through the shared manager. A later setMostLikelyProduct for
     * that id finds no match and starts again at count 1.
     */
    public static void removeMostLikelyProductIfBought(String productId) {
        sMostLikelyManager.deleteMostLikelyProduct(productId);
    }

    /**
     * Uses the same first-row-to-JSON reading as getMostLikelyToBuyProduct, applied to the
     * category cursor, and returns null when the cursor is empty.
     */
    public static JSONObject getMostLikelyToBuyCategory() {
        Cursor cursor = sMostLikelyManager.getMostLikelyCategoryCursor();
        JSONObject likelyCategoryJson = null;
        if (cursor.getCount() > 0) {
            likelyCategoryJson = new JSONObject();
            cursor.moveToFirst();
            Integer columnCount = cursor.getColumnCount();
            //get values of row
            for (int currentColumn = 0; currentColumn < columnCount; currentColumn++) {

                try {
                    likelyCategoryJson.put(cursor.getColumnName(currentColumn), cursor.getString
                            (currentColumn));
                } catch (Exception e) {
                    e.printStackTrace();
                    Crashlytics.logException(new Throwable(TAG + "\n Putting Most Likely to Buy Category in JSON" +
                            " issue\n" + e.toString()));
                }
            }
        }
        cursor.close();
        return likelyCategoryJson;
    }

    /**
     * Counts one more visit for a category identified by the pair (key, value). It scans the rows
     * for one whose key and value both match case-insensitively. A match gets its count raised by
     * one and its timestamp set to now; otherwise a new row is inserted with count 1. Example: a
     * row with key "tag", value "Dresses" and count "3", matched by ("TAG", "dresses"), is updated
     * to count "4".
     */
    public static void setMostLikelyCategory(String key, String value, String categoryName, String categoryImage) {
        Cursor cursor = sMostLikelyManager.getMostLikelyCategoryCursor();
        Boolean alreadyExistAsCategory = false;


        // A null cursor skips the scan and goes straight to inserting a new row.
        if (cursor != null) {
            //iterate over cursor
            cursor.moveToFirst();
            // On an empty cursor moveToFirst leaves it after the last row, so the loop body never
            // runs and the method inserts.
            while (!cursor.isAfterLast()) {
                String cursorKey = cursor.getString(cursor.getColumnIndex(KEY));
                String cursorValue = cursor.getString(cursor.getColumnIndex(VALUE));

                // A null key or value never matches, so every call with one of them inserts a new
                // row.
                if (key != null && key.equalsIgnoreCase(cursorKey) && value != null && value.equalsIgnoreCase(cursorValue)) {
                    //update
                    String currentCount = cursor.getString(cursor.getColumnIndex("count"));
                    // The count column is read as text and parsed here. Text that is not a decimal
                    // integer throws NumberFormatException out of this method before the cursor is
                    // closed.
                    Integer updatedCount = Integer.parseInt(currentCount) + 1;
                    String newtimestamp = String.valueOf(System.currentTimeMillis());
                    // The update passes the row's stored key and value, not the arguments, so the
                    // row keeps its original casing. The category name and image are written only
                    // on insert and are never refreshed here.
                    sMostLikelyManager.updateMostLikelyCategoryRow(cursorKey, cursorValue,
                            String.valueOf(updatedCount), newtimestamp);
                    alreadyExistAsCategory = true;
                    // Stops at the first match, so at most one row is bumped per call.
                    break;
                }
                cursor.moveToNext();
            }
            cursor.close();

        }

        if (!alreadyExistAsCategory) {
            // The count starts at "1" and the timestamp is System.currentTimeMillis() as text, in
            // the same millisecond unit as the threshold constants.
            sMostLikelyManager.insertMostLikelyCategoryRow(key, value, categoryName, categoryImage, String.valueOf(1), String
                    .valueOf(System.currentTimeMillis()));
        }
    }

    /**
     * Uses the same find-or-insert counting as setMostLikelyCategory, keyed on the map's
     * PRODUCT_ID_ATTRIBUTE value compared with the table's "productId" column. attributes must be
     * non-null. A matching row gets count + 1 and a new timestamp. Otherwise a row is inserted
     * with the product title, count 1, the current time and the screen argument.
     */
    public static void setMostLikelyProduct(HashMap<String, String> attributes, String screen) {
        Cursor cursor = sMostLikelyManager.getMostLikelyProductCursor();

        String productId = attributes.get(PRODUCT_ID_ATTRIBUTE);
        Boolean alreadyExistAsProduct = false;
        if (cursor != null) {
            //iterate over cursor
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                String cursorProductId = cursor.getString(cursor.getColumnIndex(PRODUCT_ID));

                // The id comparison ignores case. A null product id never matches, which leads to
                // an insert with a null id.
                if (productId != null && productId.equalsIgnoreCase(cursorProductId)) {
                    //update
                    String currentCount = cursor.getString(cursor.getColumnIndex("count"));
                    Integer updatedCount = Integer.parseInt(currentCount) + 1;
                    String newtimestamp = String.valueOf(System.currentTimeMillis());
                    // On a repeat visit only the count and timestamp change. The title and screen
                    // recorded at first insert stay as they were.
                    sMostLikelyManager.updateMostLikelyProductRow(String.valueOf(updatedCount), newtimestamp, cursorProductId);
                    alreadyExistAsProduct = true;
                    break;
                }
                cursor.moveToNext();
            }
            cursor.close();
        }

        if (!alreadyExistAsProduct) {
            String productTitle = attributes.get(PRODUCT_TITLE_ATTRIBUTE);
            sMostLikelyManager.insertMostLikelyProductRow(productId, productTitle, String.valueOf(1), String
                    .valueOf(System.currentTimeMillis()), screen);
        }
    }

    /**
     * Uses the same find-or-insert counting for designers, matching the map's
     * DESIGNER_ID_ATTRIBUTE value case-insensitively against the "designerId" column. On insert it
     * stores the designer name from DESIGNER_NAME and the location argument. A later match only
     * bumps count and timestamp, so the location from the first visit is kept.
     */
    public static void setMostLikelyDesigner(HashMap<String, String> attributes, String location) {
        String designerId = attributes.get(DESIGNER_ID_ATTRIBUTE);
        Cursor cursor = sMostLikelyManager.getMostLikelyDesignerCursor();

        Boolean alreadyExistAsDesigner = false;
        if (cursor != null) {
            //iterate over cursor
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                // Here the column name is a literal, not a constant. The designer table must have
                // "designerId" and "count" columns, or getColumnIndex returns -1 and getString
                // fails.
                String cursorDesignerId = cursor.getString(cursor.getColumnIndex("designerId"));

                if (designerId != null && designerId.equalsIgnoreCase(cursorDesignerId)) {
                    //update
                    String currentCount = cursor.getString(cursor.getColumnIndex("count"));
                    Integer updatedCount = Integer.parseInt(currentCount) + 1;
                    String newtimestamp = String.valueOf(System.currentTimeMillis());
                    sMostLikelyManager.updateMostLikelyDesigner(cursorDesignerId, String.valueOf
                            (updatedCount), newtimestamp);
                    alreadyExistAsDesigner = true;
                    break;
                }
                cursor.moveToNext();
            }
            cursor.close();
        }

        if (!alreadyExistAsDesigner) {
            String designerName = attributes.get(DESIGNER_NAME);
            sMostLikelyManager.insertMostLikelyDesigner(designerId, designerName, location, String.valueOf(1),
                    String
                            .valueOf(System.currentTimeMillis()));
        }
    }

    /**
     * Uses the same first-row reading as the product and category getters, on the designer cursor.
     * The cursor must be non-null, and an empty one yields null.
     */
    public static JSONObject getMostLikelyToBuyDesigner() {
        Cursor cursor = sMostLikelyManager.getMostLikelyDesignerCursor();
        JSONObject likelyDesignerJson = null;
        if (cursor.getCount() > 0) {
            likelyDesignerJson = new JSONObject();
            cursor.moveToFirst();
            Integer columnCount = cursor.getColumnCount();
            //get values of first row
            for (int currentColumn = 0; currentColumn < columnCount; currentColumn++) {

                try {
                    likelyDesignerJson.put(cursor.getColumnName(currentColumn), cursor.getString
                            (currentColumn));
                } catch (Exception e) {
                    e.printStackTrace();
                    Crashlytics.logException(new Throwable(TAG + "\n Putting Most Likely to Buy Designer in JSON issue \n" + e.toString()));
                }


            }
        }
        cursor.close();
        return likelyDesignerJson;
    }


    /**
     * Returns every designer row as an array under the key "Array", but only when the cursor has
     * more than two rows. Example: two rows give null, while three rows give
     * {"Array":[{…},{…},{…}]}, one object per row mapping column name to string value.
     */
    public static JSONObject getMostLikelyToBuyDesignerList() {
        JSONObject designersList = new JSONObject();
        Cursor cursor = sMostLikelyManager.getMostLikelyDesignerCursor();
        if (cursor.getCount() > 2) {
            Integer columnCount = cursor.getColumnCount();
            JSONArray designersArray;

            cursor.moveToFirst();
            designersArray = new JSONArray();

            //loop over rows
            while (!cursor.isAfterLast()) {
                // A fresh object is made per row, so rows never overwrite each other's values. A
                // failing column is reported and the row is still added without it.
                JSONObject designerJson = new JSONObject();

                for (int currentColumn = 0; currentColumn < columnCount; currentColumn++) {
                    try {
                        designerJson.put(cursor.getColumnName(currentColumn), cursor.getString(currentColumn));
                    } catch (Exception e) {
                        e.printStackTrace();
                        Crashlytics.logException(new Throwable(TAG + "\n Putting values in Designers List JSON issue \n" + e.toString()));
                    }
                }
                designersArray.put(designerJson);
                cursor.moveToNext();
            }
            try {
                // JSONObject.put declares JSONException, hence the try. On failure the object is
                // returned without an "Array" entry instead of null.
                designersList.put("Array", designersArray);
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(new Throwable(TAG + "\n Putting Designers list Array in JSON issue \n" + e.toString()));
            }

        } else {
            // Below the three-row threshold the method returns null instead of an empty object, so
            // callers must handle null.
            designersList = null;
        }
        // The cursor is closed on both branches before returning.
        cursor.close();
        return designersList;
    }

}
