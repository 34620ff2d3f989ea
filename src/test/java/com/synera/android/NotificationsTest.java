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
import android.os.Looper;
import android.view.View;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.andexert.library.RippleView;
import com.google.gson.Gson;
import com.synera.android.inapp.InAppActivityLifecycleCallback;
import com.synera.android.inapp.InAppNotificationManager;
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
import com.synera.android.ui.activities.SplashActivity;
import com.synera.android.ui.activities.TabbedHomeActivity;
import com.synera.android.ui.activities.WebViewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;

import backend.Backend;

/** Pushes stored and shown, the notifications tab with its badge, row taps and deep links. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    private Backend mBackend;
    private final Context mContext = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        mBackend = Backend.start(0);
        SharedPreferencesManager preferences = new SharedPreferencesManager(mContext);
        preferences.setStagingApkTest(true);
        preferences.setServerIp("http://127.0.0.1:" + mBackend.port() + "/api/v1/");
        new NotificationsManager().clearTable();
    }

    @After
    public void tearDown() {
        mBackend.stop();
    }

    /** Delivers a push as the platform does: the broadcast intent with the sender's extras. */
    private void push(String type, String title, String... more) {
        Intent intent = new Intent("com.synera.android.PUSH")
                .putExtra("bundleFrom", "Clevertap").putExtra("type", type)
                .putExtra("notificationMainTitle", title).putExtra("message", "Only today")
                .putExtra("productId", "1001");
        for (int i = 0; i < more.length; i += 2) intent.putExtra(more[i], more[i + 1]);
        new CustomPushReceiver().onReceive(mContext, intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Activity follow(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(shadowOf(next).getIntentClass().asSubclass(Activity.class), next).setup().get();
    }

    /** A row tap: the ripple runs its frames (drawn here, as the screen would) and then reports completion. */
    private static void tapRipple(RippleView row) {
        row.animateRipple(1, 1);
        Canvas canvas = new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
        for (int frame = 0; frame < 100; frame++) {
            row.draw(canvas);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(row.getFrameRate()));
        }
    }

    @Test
    public void pushIsStoredShownListedAndOpensItsProduct() throws Exception {
        push("ProductDetail", "Sarees on sale");
        push("ProductDetail", "Sarees on sale"); // a repeat within 20 s is dropped
        push("rate5StarsToShow", "Rate us"); // a flag type: preference only
        assertEquals(1, new NotificationsManager().getCount());
        assertTrue(new SharedPreferencesManager(mContext).getRate5StarsToShow());
        NotificationManager manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        android.app.Notification shown = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Sarees on sale", shadowOf(shown).getContentTitle().toString());

        Activity home = StartTest.start(new Intent(Intent.ACTION_MAIN));
        StartTest.waitForText(home, "Notifications (1)", 40); // the unread badge

        // The status-bar tap opens the splash, which hands the push to home, which opens the product.
        PendingIntent tap = shown.contentIntent;
        Intent splash = shadowOf(tap).getSavedIntents()[shadowOf(tap).getSavedIntents().length - 1];
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        Activity tapped = StartTest.start(splash);
        Intent product = shadowOf(tapped).getNextStartedActivity();
        assertEquals(ProductDetailActivity.class.getName(), product.getComponent().getClassName());
        assertEquals("1001", product.getStringExtra("productId"));

        // The notifications tab lists it, marks it seen (badge cleared), and a row tap opens the product.
        Activity tab = StartTest.start(new Intent(Intent.ACTION_MAIN).putExtra("target", "notifications"));
        StartTest.waitForText(tab, "Sarees on sale");
        assertFalse(StartTest.texts(tab.getWindow().getDecorView()).contains("Notifications (1)"));
        assertEquals(0, new NotificationsManager().getUnseenCount());
        tapRipple((RippleView) tab.findViewById(R.id.notification_ripple_container));
        Intent opened = shadowOf(tab).getNextStartedActivity();
        assertEquals(ProductDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("1001", opened.getStringExtra("productId"));

        LoginManager.onServerLogout(); // logout clears the table: the empty state shows
        StartTest.waitForText(tab, "No notifications yet");
        assertEquals(0, new NotificationsManager().getCount());
    }

    /** A wishlist price-drop push, tapped in the status bar, opens the price-drop screen with the item. */
    @Test
    public void priceDropPushOpensThePriceDropScreen() throws Exception {
        push("Price_Dropped_Wishlist", "Price drop in your wishlist", "title", "Silk saree", "designer", "Asha",
                "design_id", "1001", "price", "1200", "discount_price", "999", "actual_price", "1200", "stock", "5");
        NotificationManager manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        PendingIntent tap = shadowOf(manager).getAllNotifications().get(0).contentIntent;
        Activity home = StartTest.start(shadowOf(tap).getSavedIntents()[shadowOf(tap).getSavedIntents().length - 1]);
        Activity priceDrop = follow(home);
        assertEquals(PriceDropActivity.class, priceDrop.getClass());
        StartTest.waitForText(priceDrop, "Silk saree");
        StartTest.waitForText(priceDrop, "By Asha");
    }

    /**
     * In-app banners: nothing in the app fetches them (processResponseAsync has no caller), so the
     * test hands the answer to the manager as its fetch would; home shows the banner, a tap redirects.
     */
    @Test
    public void inAppBannerShowsOnHomeAndRedirects() throws Exception {
        // The app registers its activity tracker once per process; each test has a new application.
        for (String[] field : new String[][]{{"InAppActivityLifecycleCallback", "registered"}, {"CustomInAppAPI", "ourInstance"}}) {
            Field f = Class.forName("com.synera.android.inapp." + field[0]).getDeclaredField(field[1]);
            f.setAccessible(true);
            f.set(null, f.getType() == boolean.class ? (Object) false : null);
        }
        InAppActivityLifecycleCallback.register(RuntimeEnvironment.getApplication());
        Activity home = StartTest.start(new Intent(Intent.ACTION_MAIN));
        InAppNotificationManager.processResponseAsync("{\"customer_panel_notification\":[{\"id\":5,\"title\":\"Festive sale\","
                + "\"msg\":\"Up to half off\",\"priority\":2,\"update_key\":1,\"active\":true,"
                + "\"redirect_to\":\"synera://page/cart\"}]}", mContext);
        StartTest.waitForText(home, "Festive sale");
        RecyclerView banners = (RecyclerView) home.findViewById(R.id.notificationBannerRecyclerView);
        banners.getChildAt(0).performClick();
        assertEquals(CartActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void deepLinksOpenTheirScreens() throws Exception {
        Activity home = StartTest.start(new Intent(Intent.ACTION_VIEW, Uri.parse("synera://page/ProductDetail?productId=7")));
        assertEquals(TabbedHomeActivity.class, home.getClass());
        Intent product = shadowOf(home).getNextStartedActivity();
        assertEquals(ProductDetailActivity.class.getName(), product.getComponent().getClassName());
        assertEquals("7", product.getStringExtra("productId"));
        home = StartTest.start(new Intent(Intent.ACTION_VIEW, Uri.parse("synera://page/cart")));
        assertEquals(CartActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        home = StartTest.start(new Intent(Intent.ACTION_VIEW, Uri.parse("https://m.store.example/designers/asha")));
        Intent web = shadowOf(home).getNextStartedActivity(); // a web address opens the web screen
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://m.store.example/designers/asha", web.getStringExtra("webLink"));
    }

    /** Account tab → notification settings: loaded from the server, a switch saved, and pushes of that kind not shown. */
    @Test
    public void notificationSettingsAreSavedAndFilterPushes() throws Exception {
        Activity signedOut = Robolectric.buildActivity(NotificationSettingsActivity.class).setup().get();
        StartTest.waitForText(signedOut, "Something went wrong, please try again later"); // 401: the stored switches stay

        HashMap<String, String> body = new HashMap<>();
        body.put("email", "demo@example.com");
        body.put("password", "password123");
        SharedPreferencesManager preferences = new SharedPreferencesManager(mContext);
        preferences.setLoginResponse(new Gson().toJson(new ApiClient().execute(new Request.RequestBuilder(
                "https://api.storefront.example/api/v1/account/sign_in", Request.RequestTypeEnum.POST)
                .setHeaders(Headers.getRequestHeaders()).setBody(body).build())));
        new LoginManager(mContext).onEmailLogin("demo@example.com", "Test");

        Activity account = StartTest.start(new Intent(Intent.ACTION_MAIN).putExtra("target", "account"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        tapRipple((RippleView) account.findViewById(R.id.myAccountMySettingsTextView));
        Activity settings = follow(account);
        StartTest.waitForText(settings, "Price drops in my cart");
        waitUntilGone(settings.findViewById(R.id.progressWheelLL));
        SwitchCompat priceDropCart = (SwitchCompat) settings.findViewById(R.id.priceDropCartSwitch);
        assertTrue(priceDropCart.isChecked());
        priceDropCart.performClick();
        settings.findViewById(R.id.saveSettingsButton).performClick();
        StartTest.waitForText(settings, "Notification settings saved");

        preferences.setNotificationSettings(""); // the screen shows what the server kept
        Activity again = Robolectric.buildActivity(settings.getClass()).setup().get();
        waitUntilGone(again.findViewById(R.id.progressWheelLL));
        assertFalse(((SwitchCompat) again.findViewById(R.id.priceDropCartSwitch)).isChecked());
        assertTrue(((SwitchCompat) again.findViewById(R.id.priceDropWishlistSwitch)).isChecked());

        push("Price_Dropped_Cart", "Price down"); // stored, but its kind is switched off: not shown
        assertEquals(1, new NotificationsManager().getCount());
        NotificationManager manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(manager).getAllNotifications().size());

        preferences.setServerIp("http://127.0.0.1:1/api/v1/"); // no connection: the no-internet view
        Activity offline = Robolectric.buildActivity(settings.getClass()).setup().get();
        waitUntilGone(offline.findViewById(R.id.progressWheelLL));
        assertTrue(offline.findViewById(R.id.noInternetLL).isShown());
    }

    private static void waitUntilGone(View view) throws InterruptedException {
        for (int i = 0; i < 200 && view.getVisibility() == View.VISIBLE; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        assertEquals(View.GONE, view.getVisibility());
    }
}
