/*
 * Drives the app's push and in-app notification paths under Robolectric, against a Backend started
 * for each test on the address the app is given, with the notifications table emptied first.
 * Pushes enter through push(), which calls CustomPushReceiver directly and drains the main looper,
 * so stored rows and shown notifications can be asserted at once. Screens are opened through
 * StartTest or Robolectric.buildActivity, and the activities they start are read back from shadows
 * instead of being run. tapRipple, waitFor and waitUntilGone advance the shadow looper clock, and
 * the last two also sleep in real time, so delayed callbacks and background replies both get time.
 */
package com.synera.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.WebView;
import android.view.View;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.andexert.library.RippleView;
import com.sun.net.httpserver.HttpServer;
import com.synera.android.inapp.InAppWebViewActivity;
import com.synera.android.network.ApiClient;
import com.synera.android.network.Headers;
import com.synera.android.network.Request;
import com.synera.android.Utils.LoginManager;
import com.synera.android.Utils.SharedPreferencesManager;
import com.synera.android.database.NotificationsManager;
import com.synera.android.receivers.CustomPushReceiver;
import com.synera.android.ui.activities.CartActivity;
import com.synera.android.ui.activities.NotificationSettingsActivity;
import com.synera.android.ui.activities.PriceDropActivity;
import com.synera.android.ui.activities.ProductDetailActivity;
import com.synera.android.ui.activities.ProductListingActivity;
import com.synera.android.ui.activities.SplashActivity;
import com.synera.android.ui.activities.TabbedHomeActivity;
import com.synera.android.ui.activities.WebViewActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import backend.Backend;

/** Pushes stored and shown, the notifications tab with its badge, row taps and deep links. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    /**
     * Started in setUp with 0 and stopped in tearDown; its port() builds the server address the
     * preferences hold.
     */
    private Backend mBackend;
    /**
     * Robolectric's application context, shared by the preferences, the receiver and the
     * NotificationManager lookups.
     */
    private final Context mContext = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        mBackend = Backend.start(0);
        SharedPreferencesManager preferences = new SharedPreferencesManager(mContext);
        preferences.setStagingApkTest(true);
        // The address ends in /api/v1/; tests that need a failed connection later overwrite it
        // with port 1, where nothing here listens.
        preferences.setServerIp("http://127.0.0.1:" + mBackend.port() + "/api/v1/");
        // Cleared first so that getCount and getUnseenCount count only this test's pushes.
        new NotificationsManager().clearTable();
    }

    @After
    public void tearDown() {
        mBackend.stop();
    }

    /** Delivers a push as the platform does: the broadcast intent with the sender's extras. */
    private void push(String type, String title, String... more) {
        // Base extras of every push: the sender tag that parseNotificationData checks (another tag
        // opens nothing, see eachNotificationTypeOpensItsScreen), the type, the title, a message
        // and product 1001.
        Intent intent = new Intent("com.synera.android.PUSH")
                .putExtra("bundleFrom", "Clevertap").putExtra("type", type)
                .putExtra("notificationMainTitle", title).putExtra("message", "Only today")
                .putExtra("productId", "1001");
        // more is read as key, value pairs, e.g. ("referral", "true") adds referral=true; an odd
        // length reads past the end on the last key.
        for (int i = 0; i < more.length; i += 2) intent.putExtra(more[i], more[i + 1]);
        // Called directly rather than broadcast, so the receiver runs synchronously on the test
        // thread.
        new CustomPushReceiver().onReceive(mContext, intent);
        // Runs what the receiver posted to the main looper, so the stored row and the status-bar
        // notification exist when push returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A row tap: the ripple runs its frames (drawn here, as the screen would) and then reports completion. */
    private static void tapRipple(RippleView row) {
        // Starts the ripple at (1, 1); its completion is only reported once the animation has been
        // drawn through to its end.
        row.animateRipple(1, 1);
        // A small bitmap suffices, because drawing only steps the animation and nothing is
        // inspected.
        Canvas canvas = new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
        // 100 frames, each followed by one frame period of looper time, e.g. a frame rate of 10
        // would advance 1000 ms in all.
        for (int frame = 0; frame < 100; frame++) {
            row.draw(canvas);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(row.getFrameRate()));
        }
    }

    @Test
    public void pushIsStoredShownListedAndOpensItsProduct() throws Exception {
        push("ProductDetail", "Sarees on sale");
        push("ProductDetail", "Sarees on sale"); // a repeat within 20 s is dropped
        push("rate5StarsToShow", "Rate us"); // the five flag types: a preference each, nothing stored or shown
        push("rateOrFeedbackToShow", "Rate or tell us");
        push("ShareAppOnFb", "Share", "referral", "true");
        push("Google App Invite", "Invite", "referral", "true");
        push("refer_and_earn", "Refer");
        // Only the first ProductDetail push is stored; the repeat and the five flag types add
        // nothing.
        assertEquals(1, new NotificationsManager().getCount());
        SharedPreferencesManager flags = new SharedPreferencesManager(mContext);
        // One flag per flag push: Google App Invite sets getShareOnGoogle and refer_and_earn sets
        // isReferralShown.
        assertTrue(flags.getRate5StarsToShow() && flags.getRateOrFeedbackToShow() && flags.getShareAppOnFb()
                && flags.getShareOnGoogle() && flags.isReferralShown());
        NotificationManager manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // One notification shown, matching the one stored row.
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        android.app.Notification shown = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Sarees on sale", shadowOf(shown).getContentTitle().toString());

        Activity home = StartTest.start(new Intent(Intent.ACTION_MAIN));
        // The tab title carries the unread count, 1 for the single stored push.
        StartTest.waitForText(home, "Notifications (1)", 40); // the unread badge

        // The status-bar tap opens the splash, which hands the push to home, which opens the product.
        PendingIntent tap = shown.contentIntent;
        // The last saved intent of the content intent is the screen a tap puts on top.
        Intent splash = shadowOf(tap).getSavedIntents()[shadowOf(tap).getSavedIntents().length - 1];
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        // Launching that intent replays the tap; the product start is recorded on the returned
        // activity's shadow, not run.
        Activity tapped = StartTest.start(splash);
        Intent product = shadowOf(tapped).getNextStartedActivity();
        assertEquals(ProductDetailActivity.class.getName(), product.getComponent().getClassName());
        assertEquals("1001", product.getStringExtra("productId"));

        // The notifications tab lists it, marks it seen (badge cleared), and a row tap opens the product and marks it read.
        Activity tab = StartTest.start(new Intent(Intent.ACTION_MAIN).putExtra("target", "notifications"));
        StartTest.waitForText(tab, "Sarees on sale");
        View unreadDot = tab.findViewById(R.id.notification_status);
        assertTrue(unreadDot.isShown()); // the status-bar tap only dismissed it
        assertFalse(StartTest.texts(tab.getWindow().getDecorView()).contains("Notifications (1)"));
        // Opening the tab marks every row seen, so the unseen count is 0 while the row keeps its
        // unread dot.
        assertEquals(0, new NotificationsManager().getUnseenCount());
        tapRipple((RippleView) tab.findViewById(R.id.notification_ripple_container));
        // The ripple's completion starts the product screen with the row's productId.
        Intent opened = shadowOf(tab).getNextStartedActivity();
        assertEquals(ProductDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("1001", opened.getStringExtra("productId"));
        // 1600 ms of looper and real time lets the read mark arrive; unreadDot is the same view
        // found before the tap.
        waitFor(1600);
        assertFalse(unreadDot.isShown());

        LoginManager.onServerLogout(); // logout clears the table: the empty state shows, the badge goes
        StartTest.waitForText(tab, "No notifications yet");
        assertEquals(0, new NotificationsManager().getCount());
        // Checked on home, the activity opened earlier, so the clear reaches a screen that is
        // already open.
        assertFalse(StartTest.texts(home.getWindow().getDecorView()).contains("Notifications ("));
    }

    /** Taps the one status-bar notification: the splash hands it to home, which opens its screen (returned). */
    private Intent tapPush() {
        NotificationManager manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // Takes notification 0, so exactly one should have been shown.
        PendingIntent tap = shadowOf(manager).getAllNotifications().get(0).contentIntent;
        // Starts the last saved intent and returns the first activity that start recorded, without
        // running it.
        return shadowOf(StartTest.start(shadowOf(tap).getSavedIntents()[shadowOf(tap).getSavedIntents().length - 1])).getNextStartedActivity();
    }

    /**
     * Sends one request through ApiClient with the app's request headers and returns the reply as
     * JSON.
     */
    private static JSONObject call(String path, Request.RequestTypeEnum method, String json) throws Exception {
        Request.RequestBuilder request = new Request.RequestBuilder("https://api.storefront.example/api/v1/" + path, method)
                .setHeaders(Headers.getRequestHeaders());
        // A null json sends no body; otherwise the string is parsed and set as the body.
        String body = new ApiClient().execute((json == null ? request : request.setBodyJson(new JSONObject(json))).build()).getBody();
        // A null or empty body, e.g. a 204, becomes {}, so callers can test has() instead of
        // failing to parse.
        return new JSONObject(body == null || body.isEmpty() ? "{}" : body);
    }

    /** A wishlist price-drop push opens the price-drop screen with the item; the item opens its product, the heart removes it. */
    @Test
    public void wishlistPriceDropShowsTheItem() throws Exception {
        StartTest.signIn("demo@example.com");
        // Puts design 1001 on the wishlist so the push names a real entry; its id travels as
        // wishlist_id.
        String wishlistId = call("user/wishlists?design_id=1001", Request.RequestTypeEnum.POST, null).getString("id");
        // price 1200 against discount_price 999: the screen is expected to show 999 as the current
        // price.
        push("Price_Dropped_Wishlist", "Price drop in your wishlist", "title", "Silk saree", "designer", "Asha", "wishlist_id", wishlistId,
                "design_id", "1001", "price", "1200", "discount_price", "999", "actual_price", "1200", "stock", "5", "hex_symbol", "20B9");
        Intent opened = tapPush();
        // Built here from the intent tapPush returned, because that start was only recorded.
        Activity priceDrop = Robolectric.buildActivity(PriceDropActivity.class, opened).setup().get();
        StartTest.waitForText(priceDrop, "Silk saree");
        StartTest.waitForText(priceDrop, "By Asha");
        // The amount is prefixed with the symbol built from hex_symbol and a space.
        StartTest.waitForText(priceDrop, "\u20B9 999");
        tapRipple((RippleView) priceDrop.findViewById(R.id.rippleView));
        Intent product = shadowOf(priceDrop).getNextStartedActivity();
        assertEquals(ProductDetailActivity.class.getName(), product.getComponent().getClassName());
        assertEquals("1001", product.getStringExtra("productId"));

        priceDrop.findViewById(R.id.imageViewHeart).performClick(); // removed: the notification goes and the screen closes
        // Polls up to 100 rounds of 50 ms, about 5 s, for the screen to finish after the removal.
        for (int i = 0; i < 100 && !priceDrop.isFinishing(); i++) waitFor(50);
        assertTrue(priceDrop.isFinishing());
        assertEquals(0, new NotificationsManager().getCount());
        assertFalse(call("user/wishlists", Request.RequestTypeEnum.GET, null).has("wishlist")); // 204: empty
    }

    /**
     * A cart price-drop push: the screen shows the line as the cart has it now and what it saves, and
     * "continue" opens the cart; a line gone from the cart shows the push's values without "continue";
     * no connection shows the no-internet view.
     */
    @Test
    public void cartPriceDropShowsTheLineAndOpensTheCart() throws Exception {
        // Adds two of design 1003 to the cart and keeps the new line's id, which the push carries
        // as id.
        String line = call("user/cart/line_item", Request.RequestTypeEnum.POST, "{\"line_items\":[{\"design_id\":1003,\"quantity\":2}]}")
                .getJSONArray("line_items").getJSONObject(0).getString("id");
        // The push gives the line at 599 each, 1198 for two; the saving below is taken against the
        // cart's current price.
        push("Price_Dropped_Cart", "Price drop in your cart", "id", line, "design_id", "1003", "title", "Chiffon Everyday Hijab",
                "designer", "Zahra Studio", "actual_price", "599", "price", "599", "total", "1198", "quantity", "2", "stock", "40", "hex_symbol", "20B9");
        Intent opened = tapPush();
        Activity priceDrop = Robolectric.buildActivity(PriceDropActivity.class, opened).setup().get();
        StartTest.waitForText(priceDrop, "You save \u20B9200.00 on this item"); // (599 - 499) x 2
        assertTrue(priceDrop.findViewById(R.id.placeOrderButton).isShown());
        tapRipple((RippleView) priceDrop.findViewById(R.id.rippleView));
        // Continue opens the cart, and the cart screen lists the line.
        Activity cart = StartTest.next(priceDrop, CartActivity.class);
        StartTest.waitForText(cart, "Chiffon Everyday Hijab");

        call("user/cart/line_item/" + line, Request.RequestTypeEnum.DELETE, null); // 204: the push's own values
        // A second screen from the same intent loads the line again, which the cart no longer has.
        Activity gone = Robolectric.buildActivity(PriceDropActivity.class, opened).setup().get();
        StartTest.waitForText(gone, "Chiffon Everyday Hijab");
        assertFalse(gone.findViewById(R.id.placeOrderButton).isShown());

        // Port 1: the price-drop load cannot connect.
        new SharedPreferencesManager(mContext).setServerIp("http://127.0.0.1:1/api/v1/");
        Activity offline = Robolectric.buildActivity(PriceDropActivity.class, opened).setup().get();
        StartTest.waitForText(offline, mContext.getString(R.string.no_internet));
    }

    /** Runs the main looper until an activity has been started from the screen; its intent. */
    private static Intent started(Activity from) throws InterruptedException {
        // Up to 200 rounds of 50 ms, about 10 s; peek leaves the intent in place until it exists,
        // and null comes back if none was started.
        for (int i = 0; i < 200 && shadowOf(from).peekNextStartedActivity() == null; i++) waitFor(50);
        return shadowOf(from).getNextStartedActivity();
    }

    /** Home loads the in-app messages and shows the full-screen one over itself; its link opens the screen it names. */
    @Test
    public void inAppFullScreenMessageShowsOnHomeAndItsLinkOpensTheSale() throws Exception {
        // The first start from home is the full-screen in-app message.
        Intent shown = started(StartTest.start(new Intent(Intent.ACTION_MAIN), false));
        assertEquals(InAppWebViewActivity.class.getName(), shown.getComponent().getClassName());
        Activity message = Robolectric.buildActivity(InAppWebViewActivity.class, shown).setup().get();
        WebView page = (WebView) message.findViewById(188293);
        // The message page was loaded as data with a base URL; its HTML is read back from the
        // shadow.
        String html = shadowOf(page).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("Up to 25% off"));
        // The first double-quoted href in the HTML is the message's link.
        Matcher link = Pattern.compile("href=\"([^\"]+)\"").matcher(html);
        // Hands the link to the page's WebViewClient as a click would; true means the app handled
        // it instead of the page loading it.
        assertTrue(link.find() && shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, link.group(1)));
        assertTrue(message.isFinishing());
        Activity sale = StartTest.next(message, ProductListingActivity.class);
        StartTest.waitForText(sale, "Embroidered Open Abaya");
    }

    /** On a later start (the full-screen message shown), home shows the list's banner; a tap opens the product it names. */
    @Test
    public void inAppBannerShowsOnHomeAndOpensItsProduct() throws Exception {
        // The first start shows the full-screen message, so the second start shows the banner
        // instead.
        started(StartTest.start(new Intent(Intent.ACTION_MAIN), false));
        Activity home = StartTest.start(new Intent(Intent.ACTION_MAIN), false);
        StartTest.waitForText(home, "Just in: Silk Printed Kaftan");
        ((RecyclerView) home.findViewById(R.id.notificationBannerRecyclerView)).getChildAt(0).performClick();
        Activity product = StartTest.next(home, ProductDetailActivity.class);
        StartTest.waitForText(product, "Silk Printed Kaftan");
    }

    /** A failed load leaves the stored messages as they are: the banner stored by an earlier start shows. */
    @Test
    public void inAppMessagesStayWhenTheLoadFails() throws Exception {
        started(StartTest.start(new Intent(Intent.ACTION_MAIN), false));
        // The next start's message load fails, since port 1 has no listener.
        new SharedPreferencesManager(mContext).setServerIp("http://127.0.0.1:1/api/v1/");
        Activity home = StartTest.start(new Intent(Intent.ACTION_MAIN), false);
        StartTest.waitForText(home, "Just in: Silk Printed Kaftan");
    }

    /** Each push type opens its screen with the push's extras; drop types reach it in canonical case; other senders open nothing. */
    @Test
    public void eachNotificationTypeOpensItsScreen() throws Exception {
        Activity home = StartTest.start(new Intent(Intent.ACTION_MAIN));
        // Each entry is type=screen class name; anything_else stands for an unknown type, which
        // falls back to home.
        String[] routes = {"ProductListing=ProductListingActivity", "Cart=CartActivity", "Web=WebViewActivity",
                "quantity_dropped_cart=PriceDropActivity", "Quantity_Dropped_Wishlist=PriceDropActivity", "Rate_Dropped_Cart=CartActivity",
                "Rate_Dropped_Wishlist=WishlistActivity", "OrderDispatched=OrdersNotificationsActivity", "Rate&Review=OrdersNotificationsActivity",
                "new_coupons=CouponsActivity", "expiring_coupons=CouponsActivity", "new_uploads=DesignerProductsActivity",
                "hot_selling=WeeklyHotSellingProductsActivity", "Designer Page=DesignerActivity", "Designers List=DesignersListActivity",
                "referral_money_credited=MyWalletActivity", "referral_money_debit=MyWalletActivity", "refund_money_credited=MyWalletActivity",
                "refer_and_earn_notification=ReferAndEarnInfoActivity", "SubCategory=SubCategoryActivity", "NPS_FeedBack=NpsFeedbackActivity",
                "OrderDetail=OrderInformationActivity", "mostLikelyToBuyProduct=ProductDetailActivity", "mostLikelyToBuyCategory=ProductListingActivity",
                "mostLikelyToBuyDesigner=DesignerActivity", "mostLikelyToBuyDesignerList=DesignersListActivity", "anything_else=TabbedHomeActivity"};
        for (String route : routes) {
            String[] typeAndScreen = route.split("=");
            Bundle push = new Bundle();
            push.putString("bundleFrom", "Clevertap");
            push.putString("type", typeAndScreen[0]);
            push.putString("productId", "1001");
            // Routed straight through parseNotificationData with home as the caller, so each start
            // is recorded on home's shadow and taken off in turn.
            new NotificationsManager().parseNotificationData(push, home);
            Intent opened = shadowOf(home).getNextStartedActivity();
            assertEquals(route, "com.synera.android.ui.activities." + typeAndScreen[1], opened.getComponent().getClassName());
            // The home fallback carries no productId, so only the other types check it.
            if (!route.startsWith("anything")) assertEquals(route, "1001", opened.getStringExtra("productId"));
            // The lower-case quantity_dropped_cart reaches the screen as Quantity_Dropped_Cart.
            if (route.startsWith("quantity")) assertEquals("Quantity_Dropped_Cart", opened.getStringExtra("type"));
        }
        Bundle push = new Bundle();
        push.putString("bundleFrom", "another sender");
        push.putString("type", "Cart");
        // Same type from another sender tag: nothing is started, so the next started activity is
        // null.
        new NotificationsManager().parseNotificationData(push, home);
        assertEquals(null, shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void deepLinksOpenTheirScreens() throws Exception {
        // A custom-scheme link with a productId query: home stays the launched screen and starts
        // the product with 7.
        Activity home = StartTest.start(new Intent(Intent.ACTION_VIEW, Uri.parse("synera://page/ProductDetail?productId=7")));
        assertEquals(TabbedHomeActivity.class, home.getClass());
        Intent product = shadowOf(home).getNextStartedActivity();
        assertEquals(ProductDetailActivity.class.getName(), product.getComponent().getClassName());
        assertEquals("7", product.getStringExtra("productId"));
        // The cart page in lower case still opens the cart.
        home = StartTest.start(new Intent(Intent.ACTION_VIEW, Uri.parse("synera://page/cart")));
        assertEquals(CartActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // A web address is passed on whole as the webLink extra.
        home = StartTest.start(new Intent(Intent.ACTION_VIEW, Uri.parse("https://m.store.example/designers/asha")));
        Intent web = shadowOf(home).getNextStartedActivity(); // a web address opens the web screen
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://m.store.example/designers/asha", web.getStringExtra("webLink"));
    }

    /** Account tab → notification settings: loaded from the server, a switch saved, and pushes of that kind not shown. */
    @Test
    public void notificationSettingsAreSavedAndFilterPushes() throws Exception {
        Activity signedOut = Robolectric.buildActivity(NotificationSettingsActivity.class).setup().get();
        // Signed out, the load is refused and the error text shows.
        StartTest.waitForText(signedOut, "Something went wrong, please try again later"); // 401: the stored switches stay

        StartTest.signIn("demo@example.com");
        SharedPreferencesManager preferences = new SharedPreferencesManager(mContext);
        // The target extra opens home on the account tab; the one-second idle lets its views exist
        // before the tap.
        Activity account = StartTest.start(new Intent(Intent.ACTION_MAIN).putExtra("target", "account"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        tapRipple((RippleView) account.findViewById(R.id.myAccountMySettingsTextView));
        Activity settings = StartTest.next(account, NotificationSettingsActivity.class);
        StartTest.waitForText(settings, "Price drops in my cart");
        // The load has finished once the progress wheel is gone.
        waitUntilGone(settings.findViewById(R.id.progressWheelLL));
        SwitchCompat priceDropCart = (SwitchCompat) settings.findViewById(R.id.priceDropCartSwitch);
        // The server's setting for price drops in the cart is on.
        assertTrue(priceDropCart.isChecked());
        // Turned off, then saved.
        priceDropCart.performClick();
        settings.findViewById(R.id.saveSettingsButton).performClick();
        StartTest.waitForText(settings, "Notification settings saved");

        preferences.setNotificationSettings(""); // the screen shows what the server kept
        Activity again = Robolectric.buildActivity(settings.getClass()).setup().get();
        waitUntilGone(again.findViewById(R.id.progressWheelLL));
        assertFalse(((SwitchCompat) again.findViewById(R.id.priceDropCartSwitch)).isChecked());
        // Only the switch that was flipped changed; the wishlist price-drop switch is still on.
        assertTrue(((SwitchCompat) again.findViewById(R.id.priceDropWishlistSwitch)).isChecked());

        push("Price_Dropped_Cart", "Price down"); // stored, but its kind is switched off: not shown
        assertEquals(1, new NotificationsManager().getCount());
        NotificationManager manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(manager).getAllNotifications().size());

        HttpServer emptyAnswer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0); // 200 with {}: the stored switches stay
        emptyAnswer.createContext("/", exchange -> {
            // Length 2 matches the two bytes of {}; close ends the exchange.
            exchange.sendResponseHeaders(200, 2);
            exchange.getResponseBody().write("{}".getBytes());
            exchange.close();
        });
        emptyAnswer.start();
        preferences.setServerIp("http://127.0.0.1:" + emptyAnswer.getAddress().getPort() + "/api/v1/");
        Activity kept = Robolectric.buildActivity(settings.getClass()).setup().get();
        waitUntilGone(kept.findViewById(R.id.progressWheelLL));
        // Stopped after the load; the switch still shows off, taken from the stored settings.
        emptyAnswer.stop(0);
        assertFalse(((SwitchCompat) kept.findViewById(R.id.priceDropCartSwitch)).isChecked());

        preferences.setServerIp("http://127.0.0.1:1/api/v1/"); // no connection: the no-internet view
        Activity offline = Robolectric.buildActivity(settings.getClass()).setup().get();
        waitUntilGone(offline.findViewById(R.id.progressWheelLL));
        assertTrue(offline.findViewById(R.id.noInternetLL).isShown());
    }

    /**
     * Advances the looper clock by millis and then sleeps as long, so delayed main-looper work and
     * replies from other threads get the same span.
     */
    private static void waitFor(long millis) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        Thread.sleep(millis);
    }

    private static void waitUntilGone(View view) throws InterruptedException {
        // Polls every 50 ms for up to 200 rounds, about 10 s; an INVISIBLE view also ends the loop
        // but fails the assertion, which requires GONE.
        for (int i = 0; i < 200 && view.getVisibility() == View.VISIBLE; i++) waitFor(50);
        assertEquals(View.GONE, view.getVisibility());
    }
}
