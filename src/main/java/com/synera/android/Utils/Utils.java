package com.synera.android.Utils;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import com.clevertap.android.sdk.CleverTapAPI;
import com.crashlytics.android.Crashlytics;
import com.facebook.network.connectionclass.ConnectionClassManager;
import com.facebook.network.connectionclass.ConnectionQuality;
import com.flipboard.bottomsheet.BottomSheetLayout;
import com.google.android.material.snackbar.Snackbar;
import com.synera.android.BuildConfig;
import com.synera.android.R;
import com.synera.android.Synera;
import com.synera.android.network.NetworkUtil;
import com.synera.android.sharedresources.Logger;
import com.synera.android.ui.activities.TabbedHomeActivity;
import com.synera.android.ui.activities.WebViewActivity;
import com.synera.android.ui.fragments.ReferralShareDialogFragment;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import io.branch.indexing.BranchUniversalObject;
import io.branch.referral.Branch;
import io.branch.referral.util.LinkProperties;
import me.leolin.shortcutbadger.ShortcutBadger;

import org.json.JSONObject;

/**
 * Static helpers shared by the screens: build flavour, session ids, currency and time formatting,
 * connectivity, keyboard, snackbars, mail/store/web intents, sharing through Branch links and the
 * device data the app records (device e-mails, installed apps).
 */
public class Utils {

    private static final String TAG = Utils.class.getSimpleName();

    /** The main storefront build; every other app_name is a sub-app (see Synera.initSubapp). */
    private static final String MAIN_APP_NAME = "Synera";
    private static final String MAIN_APP_STAGING_NAME = "Synera Staging";
    private static final String DESIGNER_FLAVOR = "designer";
    private static final String SUPPORT_EMAIL = "team@shop.example";
    private static final String FEEDBACK_EMAIL = "feedback@shop.example";
    private static final String INSTALLED_APPS_PROFILE_KEY = "Installed Apps";
    private static final long ONE_DAY_MILLIS = 24L * 60 * 60 * 1000;

    private interface LinkListener {
        void onLink(String url);
    }

    /* ------------------------------- build flavour ------------------------------- */

    /** true for the main storefront app, whose app_name is "Synera" or "Synera Staging". */
    public static boolean isMainApp(Context context) {
        String appName = context.getString(R.string.app_name);
        return MAIN_APP_NAME.equals(appName) || MAIN_APP_STAGING_NAME.equals(appName);
    }

    /** true for a single-designer sub-app (a build flavour named designer...), which shows ApiUrls.DESIGNER_ID. */
    public static boolean isDesignerApp(Context context) {
        return !isMainApp(context) && BuildConfig.FLAVOR.toLowerCase(Locale.US).startsWith(DESIGNER_FLAVOR);
    }

    public static boolean isDebug() {
        return BuildConfig.DEBUG;
    }

    public static boolean isPreLollipop() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * The remote-config key for a setting. Like the EventManager keys, a build can rename it with
     * a string resource "firebase_&lt;key&gt;"; without one the key is used as given.
     */
    public static String getFirebaseRemoteConfigKey(String key) {
        Context context = Synera.getAppContext();
        int id = context.getResources().getIdentifier("firebase_" + key, "string", context.getPackageName());
        return id != 0 ? context.getString(id) : key;
    }

    /* ------------------------------- session ------------------------------- */

    /** "accountable_id" of the stored login response ("data" object), or null when logged out. */
    public static String getAccountableId() {
        return getLoginDataValue("accountable_id");
    }

    /** "id" of the stored login response ("data" object), or null when logged out. */
    public static String getAccountId() {
        return getLoginDataValue("id");
    }

    /**
     * The stored login response is a serialised Response whose body string holds
     * {"data":{"id":..,"accountable_id":..,...}}; the body is found as the string field that
     * parses to a JSON object with "data".
     */
    private static String getLoginDataValue(String key) {
        String loginResponse = SharedPreferencesManager.getInstance().getLoginResponse();
        if (TextUtils.isEmpty(loginResponse)) {
            return null;
        }
        try {
            JSONObject response = new JSONObject(loginResponse);
            Iterator<String> keys = response.keys();
            while (keys.hasNext()) {
                Object value = response.opt(keys.next());
                if (value instanceof String && ((String) value).trim().startsWith("{")) {
                    JSONObject data = new JSONObject((String) value).optJSONObject("data");
                    if (data != null && data.has(key) && !data.isNull(key)) {
                        return data.get(key).toString();
                    }
                }
            }
        } catch (Exception e) {
            Crashlytics.logException(new Throwable(TAG + " Login response issue\n" + e.toString()));
        }
        return null;
    }

    /** Makes Branch attribute installs and purchases to the logged-in account. */
    public static void setBranchIdentity() {
        String accountId = getAccountId();
        Branch branch = Branch.getInstance();
        if (branch != null && !TextUtils.isEmpty(accountId)) {
            branch.setIdentity(accountId);
        }
    }

    /** The account e-mail when logged in, otherwise the first e-mail account of the device, or "". */
    public static String getEmail(Context context) {
        SharedPreferencesManager preferences = new SharedPreferencesManager(context);
        if (preferences.getLoggedIn() && !TextUtils.isEmpty(preferences.getUserEmail())) {
            return preferences.getUserEmail();
        }
        return getEmailFromDevice();
    }

    /** The first saved device e-mail, read from the accounts when none is saved yet; "" if none. */
    public static String getEmailFromDevice() {
        String emails = SharedPreferencesManager.getInstance().getDeviceEmails();
        if (TextUtils.isEmpty(emails)) {
            emails = readDeviceEmails(Synera.getAppContext());
        }
        return TextUtils.isEmpty(emails) ? "" : emails.split(",")[0];
    }

    /** Saves the device's e-mail accounts, comma separated, when GET_ACCOUNTS is granted. */
    public static void saveDeviceEmails() {
        String emails = readDeviceEmails(Synera.getAppContext());
        if (!TextUtils.isEmpty(emails)) {
            SharedPreferencesManager.getInstance().setDeviceEmails(emails);
        }
    }

    private static String readDeviceEmails(Context context) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED) {
            return "";
        }
        Set<String> emails = new LinkedHashSet<>();
        try {
            for (Account account : AccountManager.get(context).getAccounts()) {
                if (Patterns.EMAIL_ADDRESS.matcher(account.name).matches()) {
                    emails.add(account.name);
                }
            }
        } catch (SecurityException e) {
            Logger.e(TAG, "Accounts not readable: " + e);
        }
        return TextUtils.join(",", emails);
    }

    /** The line-1 number when the phone-state permission is granted and the SIM knows it, else null. */
    public static String getPhoneNumber(Context context) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String number = telephonyManager == null ? null : telephonyManager.getLine1Number();
            return TextUtils.isEmpty(number) ? null : number;
        } catch (SecurityException e) {
            return null;
        }
    }

    /**
     * Pushes the labels of the user-installed apps to the CleverTap profile, only when the user
     * allowed it in the installed-apps prompt. Runs on the calling (background) thread.
     */
    public static void setInstalledAppsToProfile(Context context) {
        if (!SharedPreferencesManager.ALLOWED.equals(new SharedPreferencesManager(context).getInstalledAppsPermission())) {
            return;
        }
        PackageManager packageManager = context.getPackageManager();
        List<String> apps = new ArrayList<>();
        for (ApplicationInfo info : packageManager.getInstalledApplications(0)) {
            if ((info.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                apps.add(String.valueOf(packageManager.getApplicationLabel(info)));
            }
        }
        CleverTapAPI cleverTap = CleverTapAPI.getDefaultInstance(context);
        if (cleverTap != null) {
            HashMap<String, Object> profile = new HashMap<>();
            profile.put(INSTALLED_APPS_PROFILE_KEY, TextUtils.join(", ", apps));
            cleverTap.pushProfile(profile);
        }
    }

    /* ------------------------------- formatting ------------------------------- */

    /**
     * The display symbol: the hex code point first ("20B9" gives the rupee sign), then the string
     * symbol, then the plain symbol; "" when all are missing.
     */
    public static String getCurrencySymbol(String hexSymbol, String stringSymbol, String symbol) {
        try {
            return String.valueOf(Character.toChars(Integer.parseInt(hexSymbol.trim(), 16)));
        } catch (Exception e) {
            if (!TextUtils.isEmpty(stringSymbol)) {
                return stringSymbol;
            }
            return symbol == null ? "" : symbol;
        }
    }

    /**
     * ISO code of the response's currency: its "currency" header, saved for later; else the saved
     * code; else the currency of the saved country (default "IN" gives "INR").
     */
    public static String getCurrency(Map<String, List<String>> headers, Context context) {
        SharedPreferencesManager preferences = new SharedPreferencesManager(context);
        List<String> values = headers == null ? null : headers.get("currency");
        if (values != null && !values.isEmpty() && !TextUtils.isEmpty(values.get(0))) {
            preferences.setCurrencyIso(values.get(0));
            return values.get(0);
        }
        if (!TextUtils.isEmpty(preferences.getCurrencyIso())) {
            return preferences.getCurrencyIso();
        }
        try {
            return Currency.getInstance(new Locale("", preferences.getCountryCode())).getCurrencyCode();
        } catch (Exception e) {
            return "INR";
        }
    }

    /** HALF_UP to the given number of decimals, e.g. (1349.745, 2) gives 1349.75. */
    public static double round(double value, int places) {
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            return value;
        }
        return BigDecimal.valueOf(value).setScale(places, RoundingMode.HALF_UP).doubleValue();
    }

    /** Epoch milliseconds formatted with the pattern, e.g. "dd/MMM/yyyy" gives "05/Jan/2024". */
    public static String getDate(long milliSeconds, String dateFormat) {
        return new SimpleDateFormat(dateFormat, Locale.US).format(new Date(milliSeconds));
    }

    /** Now plus production and shipping days, in epoch milliseconds. */
    public static long getDeliveryMillis(int productionDays, int shippingDays) {
        return System.currentTimeMillis() + (productionDays + shippingDays) * ONE_DAY_MILLIS;
    }

    /** A duration as "HH:MM:SS" (hours may exceed 24), e.g. 90000 gives "00:01:30"; negative gives "00:00:00". */
    public static String getTimeRemaining(long millis) {
        long seconds = Math.max(0, millis / 1000);
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, (seconds / 60) % 60, seconds % 60);
    }

    /** The colour with its alpha scaled by factor (0 transparent, 1 unchanged). */
    public static int adjustAlpha(int color, float factor) {
        int alpha = Math.round(Color.alpha(color) * factor);
        return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
    }

    /**
     * "//host/a.jpg" becomes "https://host/a.jpg" and "host/a.jpg" becomes "https://host/a.jpg";
     * a URL that already has a scheme is returned as it is, null as "".
     */
    public static String addHttpSchemeIfMissing(String url) {
        if (url == null) {
            return "";
        }
        String trimmed = url.trim();
        if (trimmed.startsWith("//")) {
            return "https:" + trimmed;
        }
        if (trimmed.isEmpty() || trimmed.matches("^[a-zA-Z][a-zA-Z0-9+.-]*:.*")) {
            return trimmed;
        }
        return "https://" + trimmed;
    }

    /** The value under key when the error body is JSON, otherwise the body; at most 100 characters. */
    public static String trimVolleyErrorMessage(String message, String key) {
        if (message == null) {
            return "";
        }
        String result = message.trim();
        try {
            JSONObject json = new JSONObject(result);
            if (json.has(key)) {
                result = json.optString(key);
            }
        } catch (Exception e) {
            // not JSON: the body itself is kept
        }
        return result.length() > 100 ? result.substring(0, 100) : result;
    }

    /** The Google App Invite ids joined with commas. */
    public static StringBuilder getGoogleIds(String[] ids) {
        StringBuilder builder = new StringBuilder();
        if (ids != null) {
            for (String id : ids) {
                builder.append(builder.length() == 0 ? "" : ",").append(id);
            }
        }
        return builder;
    }

    /* ------------------------------- device state ------------------------------- */

    public static boolean isNetworkAvailable(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** The quality class measured by the connection-class sampler. */
    public static ConnectionQuality getConnectionBandwidth() {
        return ConnectionClassManager.getInstance().getCurrentBandwidthQuality();
    }

    /** true when the GPS or the network location provider is on. */
    public static boolean isLocationEnabled(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return manager != null && (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    public static NotificationManager getNotificationManager() {
        return (NotificationManager) Synera.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Shows the unread count on the launcher icon when it changed; 0 removes the badge. The
     * "should remove badge" flag lets the notifications screen clear it later.
     */
    public static void applyNotificationCount(boolean countChanged, int count) {
        if (!countChanged) {
            return;
        }
        Context context = Synera.getAppContext();
        if (count > 0) {
            ShortcutBadger.applyCount(context, count);
        } else {
            ShortcutBadger.removeCount(context);
        }
        SharedPreferencesManager.getInstance().setShouldRemoveNotificationBadge(count > 0);
    }

    /* ------------------------------- UI ------------------------------- */

    public static void hideSoftKeyboard(Context context, View view) {
        if (context == null || view == null) {
            return;
        }
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /** Hides the keyboard of the focused view, or of the window when nothing has focus. */
    public static void hideSoftKeyboard(Activity activity) {
        if (activity != null) {
            View view = activity.getCurrentFocus();
            hideSoftKeyboard(activity, view != null ? view : activity.getWindow().getDecorView());
        }
    }

    /** A snackbar over the activity's content; duration is a Snackbar.LENGTH_* value. */
    public static void showSnackBar(String message, Activity activity, int duration) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        View content = activity.findViewById(android.R.id.content);
        if (content != null) {
            Snackbar.make(content, message == null ? "" : message, duration).show();
        }
    }

    /** A long snackbar over the activity's content. */
    public static void showSnackbar(String message, Activity activity) {
        showSnackBar(message, activity, Snackbar.LENGTH_LONG);
    }

    /** A toast shown in the middle of the screen (the caller calls show()). */
    public static Toast makeCustomToast(Context context, String text, int duration) {
        Toast toast = Toast.makeText(context, text, duration);
        toast.setGravity(Gravity.CENTER, 0, 0);
        return toast;
    }

    public static void copyToClipboard(Context context, String label, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            clipboard.setPrimaryClip(ClipData.newPlainText(label, text));
        }
    }

    public static void setClipboard(Context context, String text) {
        copyToClipboard(context, "text", text);
    }

    /* ------------------------------- navigation ------------------------------- */

    /** Back to the home screen on the given tab ("Home", "Cart", "account", ...). */
    public static void startTabbedHomeActivityWithTarget(Activity activity, String target) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, TabbedHomeActivity.class);
        intent.putExtra("target", target);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
    }

    /** Opens the web screen with the bundle ("type", "webLink", "Source") and the title. */
    public static void openWebView(Context context, Bundle bundle, String title) {
        bundle.putString("title", title);
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtras(bundle);
        startActivity(context, intent);
    }

    /** The app's store page: the store app, or the web page when no store app is installed. */
    public static void rateTheApp(Context context) {
        String packageName = context.getPackageName();
        try {
            startActivity(context, new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            startActivity(context, new Intent(Intent.ACTION_VIEW, Uri.parse(getStoreUrl(context))));
        }
    }

    public static void sendFeedback(Context context, String subject) {
        String text = "\n\n\nApp version: " + NetworkUtil.getAppVersion() + "\nDevice: " + Build.MANUFACTURER + " "
                + Build.MODEL + "\nAndroid: " + Build.VERSION.RELEASE;
        sendMail(context, FEEDBACK_EMAIL, subject, text);
    }

    public static void sendPaymentQuery(Context context, String query) {
        sendMail(context, SUPPORT_EMAIL, "Payment Query", query);
    }

    /** A mail to support about a failed order, from the user's e-mail. */
    public static void contactSupport(Context context) {
        sendMail(context, SUPPORT_EMAIL, "Order Failed", "Hi,\n\nMy order could not be placed. Please help.\n\nEmail: " + getEmail(context));
    }

    private static void sendMail(Context context, String to, String subject, String text) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + to));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        startActivity(context, Intent.createChooser(intent, "Select mail client"));
    }

    private static void startActivity(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private static String getStoreUrl(Context context) {
        return "https://play.google.com/store/apps/details?id=" + context.getPackageName();
    }

    /* ------------------------------- sharing ------------------------------- */

    /** The referral sheet for the "new_user" referral type (reward when the friend installs). */
    public static void appReferralInstall(Activity activity, BottomSheetLayout bottomSheetLayout, FragmentManager fragmentManager) {
        showReferralSheet(activity, bottomSheetLayout, fragmentManager, "referral_install");
    }

    /** The referral sheet for the other referral types (reward on the friend's purchase). */
    public static void appReferral(Activity activity, BottomSheetLayout bottomSheetLayout, FragmentManager fragmentManager) {
        showReferralSheet(activity, bottomSheetLayout, fragmentManager, "referral");
    }

    private static void showReferralSheet(final Activity activity, final BottomSheetLayout bottomSheetLayout,
                                          final FragmentManager fragmentManager, String feature) {
        createBranchLink(activity, feature, "rewards", getReferralData(activity), url -> {
            if (!activity.isFinishing()) {
                new ReferralShareDialogFragment(url).show(fragmentManager, bottomSheetLayout.getId());
            }
        });
    }

    /** Share & earn: the referral link when logged in, the plain app link otherwise. */
    public static void shareAppUs(final Activity activity) {
        if (!SharedPreferencesManager.getInstance().getLoggedIn()) {
            shareAppByBranch(activity);
            return;
        }
        createBranchLink(activity, "referral", "rewards", getReferralData(activity), url -> shareContent(activity,
                getUserName() + " has sent you a gift!", "Hey,\n\nDownload the " + activity.getString(R.string.app_name)
                        + " app and earn money on your first order.\n\n" + url, null));
    }

    /** Shares a link to the app (deep-link path DeepLinks.SHARE_APP). */
    public static void shareAppByBranch(final Activity activity) {
        final String appName = activity.getString(R.string.app_name);
        Map<String, String> data = new LinkedHashMap<>();
        data.put("$og_title", appName);
        data.put("$og_description", "Shop the latest fashion on the " + appName + " app");
        data.put("userName", getUserName());
        data.put("userImage", SharedPreferencesManager.getInstance().getUserImage());
        createBranchLink(activity, "app_sharing", DeepLinks.SHARE_APP, data, url -> shareContent(activity, appName,
                "Hey, check out the " + appName + " app!\n\n" + url, null));
    }

    /** Shares a designer page; the link carries designerId and designerName for DesignerActivity. */
    public static void shareDesigner(final Activity activity, String designerId, final String designerName) {
        Map<String, String> data = new LinkedHashMap<>();
        data.put("designerId", designerId);
        data.put("designerName", designerName);
        data.put("$og_title", designerName);
        createBranchLink(activity, "designer_sharing", "shared_designer", data, url -> shareContent(activity, designerName,
                "Check out " + designerName + " on " + activity.getString(R.string.app_name) + "\n\n" + url, null));
    }

    /** Shares the user's wishlist; the link carries wishlistUrl (?user_id=&lt;accountable id&gt;) and userName. */
    public static void shareWishlist(final Activity activity) {
        final String userName = getUserName();
        Map<String, String> data = new LinkedHashMap<>();
        data.put("wishlistUrl", NetworkUtil.getRequestUrl("user/wishlist_designs?user_id=" + getAccountableId()));
        data.put("userName", userName);
        data.put("$og_title", userName + "'s Wishlist");
        createBranchLink(activity, "wishlist_sharing", "shared_wishlist", data, url -> shareContent(activity,
                userName + "'s Wishlist", "Check out my wishlist on " + activity.getString(R.string.app_name) + "\n\n" + url, null));
    }

    /** Shares a product link with its image: bmpUri, else the cached image file, else text only. */
    public static void shareProduct(Activity activity, File cacheFile, String title, String shareUrl, String imageUrl,
                                    BottomSheetLayout bottomSheetLayout, Uri bmpUri) {
        Uri image = bmpUri;
        if (image == null && cacheFile != null && cacheFile.exists()) {
            try {
                String path = MediaStore.Images.Media.insertImage(activity.getContentResolver(), cacheFile.getAbsolutePath(), title, null);
                image = path == null ? null : Uri.parse(path);
            } catch (Exception e) {
                Crashlytics.logException(new Throwable(TAG + " Share image issue\n" + e.toString()));
            }
        }
        shareContent(activity, title, title + "\n" + shareUrl, image);
    }

    public static void shareProductWithoutImage(Activity activity, String title, String shareUrl, BottomSheetLayout bottomSheetLayout) {
        shareContent(activity, title, title + "\n" + shareUrl, null);
    }

    /** Shares the product with the bitmap when it can be saved to the gallery, otherwise text only. */
    public static void shareProductWithOrWithoutImage(Bitmap bitmap, String title, Context context, String shareUrl) {
        shareContent(context, title, title + "\n" + shareUrl, saveBitmap(context, bitmap, title));
    }

    /**
     * Saves what the image view shows to the gallery for sharing; null when it has no image or
     * cannot be saved. Remove the image with deleteShareFile once shared.
     */
    public static Uri getLocalBitmapUri(ImageView imageView, Uri uri) {
        Drawable drawable = imageView.getDrawable();
        if (drawable == null) {
            return null;
        }
        Bitmap bitmap;
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        } else {
            int width = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : Math.max(1, imageView.getWidth());
            int height = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : Math.max(1, imageView.getHeight());
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, width, height);
            drawable.draw(canvas);
        }
        return saveBitmap(imageView.getContext(), bitmap, uri == null ? "share" : uri.getLastPathSegment());
    }

    /** Deletes images saved for sharing: gallery entries and plain files alike. */
    public static void deleteShareFile(List<Uri> uris) {
        for (Uri uri : uris) {
            try {
                if (uri == null) {
                    continue;
                }
                if ("content".equals(uri.getScheme())) {
                    Synera.getAppContext().getContentResolver().delete(uri, null, null);
                } else if (uri.getPath() != null) {
                    new File(uri.getPath()).delete();
                }
            } catch (Exception e) {
                Logger.e(TAG, "Shared image not deleted: " + e);
            }
        }
    }

    private static Uri saveBitmap(Context context, Bitmap bitmap, String title) {
        try {
            String path = MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, title, null);
            return path == null ? null : Uri.parse(path);
        } catch (Exception e) {
            Crashlytics.logException(new Throwable(TAG + " Save share image issue\n" + e.toString()));
            return null;
        }
    }

    private static void shareContent(Context context, String subject, String text, Uri image) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        if (image != null) {
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, image);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            intent.setType("text/plain");
        }
        startActivity(context, Intent.createChooser(intent, "Share via"));
    }

    private static String getUserName() {
        SharedPreferencesManager preferences = SharedPreferencesManager.getInstance();
        return TextUtils.isEmpty(preferences.getUserName()) ? preferences.getUserEmail() : preferences.getUserName();
    }

    /** The link data RewardsInformationFragment shows to the invited friend. */
    private static Map<String, String> getReferralData(Context context) {
        String userName = getUserName();
        Map<String, String> data = new LinkedHashMap<>();
        data.put("$og_title", userName + " has invited you to " + context.getString(R.string.app_name));
        data.put("$og_description", "Sign up and earn money on your first order.");
        data.put("userName", userName);
        data.put("userImage", SharedPreferencesManager.getInstance().getUserImage());
        data.put("referrer_id", getAccountId());
        return data;
    }

    /**
     * Builds a Branch short link with the deep-link path and data (null values left out). When
     * Branch cannot make one, the store page URL is handed on instead, so sharing still works.
     */
    private static void createBranchLink(final Context context, String feature, String deepLinkPath,
                                         Map<String, String> data, final LinkListener listener) {
        try {
            BranchUniversalObject universalObject = new BranchUniversalObject()
                    .setTitle(context.getString(R.string.app_name))
                    .setContentIndexingMode(BranchUniversalObject.CONTENT_INDEX_MODE.PUBLIC);
            LinkProperties linkProperties = new LinkProperties()
                    .setFeature(feature)
                    .setChannel("android_app")
                    .addControlParameter("$deeplink_path", deepLinkPath);
            for (Map.Entry<String, String> entry : data.entrySet()) {
                if (entry.getValue() != null) {
                    linkProperties.addControlParameter(entry.getKey(), entry.getValue());
                    universalObject.addContentMetadata(entry.getKey(), entry.getValue());
                }
            }
            universalObject.generateShortUrl(context, linkProperties, (url, error) ->
                    listener.onLink(error == null && !TextUtils.isEmpty(url) ? url : getStoreUrl(context)));
        } catch (Exception e) {
            Crashlytics.logException(new Throwable(TAG + " Branch link issue\n" + e.toString()));
            listener.onLink(getStoreUrl(context));
        }
    }
}
