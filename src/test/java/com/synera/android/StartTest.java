package com.synera.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;
import android.widget.TextView;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.Gson;
import com.synera.android.Utils.LoginManager;
import com.synera.android.Utils.SharedPreferencesManager;
import com.synera.android.inapp.CustomInAppAPI;
import com.synera.android.inapp.InAppActivityLifecycleCallback;
import com.synera.android.inapp.InAppNotificationManager;
import com.synera.android.managers.EventManager;
import com.synera.android.models.notifications.CustomerPanelNotification;
import com.synera.android.models.notifications.Notification;
import com.synera.android.network.ApiClient;
import com.synera.android.network.FirebaseRemoteConfigSingleton;
import com.synera.android.network.Headers;
import com.synera.android.network.Request;
import com.synera.android.network.Response;
import com.synera.android.ui.activities.AppIntroActivity;
import com.synera.android.ui.activities.ProductDetailActivity;
import com.synera.android.ui.activities.SplashActivity;
import com.synera.android.ui.activities.SubCategoryActivity;
import com.synera.android.ui.activities.TabbedHomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.List;
import java.util.concurrent.locks.LockSupport;
import java.util.ArrayList;
import java.lang.reflect.Field;

import backend.Backend;

/** The app's start: launcher, splash hand-over, and the home tab against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private Backend mBackend;

    @Before
    public void setUp() throws Exception {
        mBackend = Backend.start(0);
        SharedPreferencesManager preferences = new SharedPreferencesManager(RuntimeEnvironment.getApplication());
        preferences.setStagingApkTest(true);
        preferences.setServerIp("http://127.0.0.1:" + mBackend.port() + "/api/v1/");
    }

    @After
    public void tearDown() {
        mBackend.stop();
    }

    /** Runs the main looper until the activity shows the text, or fails after ten seconds. */
    static void waitForText(Activity activity, String text) throws InterruptedException {
        waitForText(activity, text, 200);
    }

    static void waitForText(Activity activity, String text, int rounds) throws InterruptedException {
        for (int i = 0; i < rounds && (i == 0 || !texts(activity.getWindow().getDecorView()).contains(text)); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        assertTrue(text + " not in " + texts(activity.getWindow().getDecorView()),
                texts(activity.getWindow().getDecorView()).contains(text));
    }

    static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view instanceof TextView && view.isShown()) out.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.append(texts(((ViewGroup) view).getChildAt(i)));
        return out.toString();
    }

    /**
     * Starts the launcher activity as a returning user, who has seen the intro (splashStarts runs a first start) and
     * dismissed the server's in-app messages, and follows the splash to the activity it opens.
     */
    static Activity start(Intent launch) {
        return start(launch, true);
    }

    /** The same start; the in-app messages show on home unless seenInApp. */
    static Activity start(Intent launch, boolean seenInApp) {
        new SharedPreferencesManager(RuntimeEnvironment.getApplication()).setAppIntroShown(true);
        trackActivities();
        if (seenInApp) dismissInAppMessages();
        // Snackbars without their slide, as with spoken feedback on: one queued behind another is held
        // only weakly by the snackbar manager and may be collected while the other slides out.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(AccessibilityManager.class))
                .setEnabledAccessibilityServiceList(Collections.singletonList(new AccessibilityServiceInfo()));
        Intent next = shadowOf(splash(launch)).getNextStartedActivity();
        return Robolectric.buildActivity(shadowOf(next).getIntentClass().asSubclass(Activity.class), next).setup().get();
    }

    /** The splash hands on from its own thread (Branch's answer, or its 2 s wait, then 3 s on the main thread). */
    private static Activity splash(Intent launch) {
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        for (int i = 0; i < 300 && shadowOf(splash).peekNextStartedActivity() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            LockSupport.parkNanos(10_000_000);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // and a second more, as the splash had before
        return splash;
    }

    /**
     * The app registers its in-app tracker of the activity in front once per process (Synera.onCreate), and each test
     * has a new application: registered again for this one, so in-app messages show on its home screen.
     */
    private static void trackActivities() {
        Application app = RuntimeEnvironment.getApplication();
        try {
            Field context = CustomInAppAPI.class.getDeclaredField("context");
            context.setAccessible(true);
            if (context.get(CustomInAppAPI.getInstance(app)) == app.getApplicationContext()) return;
            for (String[] field : new String[][]{{"InAppActivityLifecycleCallback", "registered"}, {"CustomInAppAPI", "ourInstance"}}) {
                Field f = Class.forName("com.synera.android.inapp." + field[0]).getDeclaredField(field[1]);
                f.setAccessible(true);
                f.set(null, f.getType() == boolean.class ? (Object) false : null);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        InAppActivityLifecycleCallback.register(app);
    }

    /** Dismisses each in-app message the server has for this user, as the close button of its banner does. */
    private static void dismissInAppMessages() {
        try {
            CustomerPanelNotification messages = new Gson().fromJson(new ApiClient().execute(new Request.RequestBuilder(
                    "https://api.shop.example/api/v1/customer_panel_notifications", Request.RequestTypeEnum.GET)
                    .setHeaders(Headers.getRequestHeaders()).build()).getBody(), CustomerPanelNotification.class);
            if (messages != null && messages.getCustomerPanelNotification() != null) // none on a server error
                for (Notification message : messages.getCustomerPanelNotification())
                    InAppNotificationManager.didDismiss(RuntimeEnvironment.getApplication(), message);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Signs in with the e-mail as the login sheet does after a 200, keeping the login response; the response. */
    static Response signIn(String email) throws Exception {
        HashMap<String, String> body = new HashMap<>();
        body.put("email", email);
        body.put("password", "password123");
        Response response = new ApiClient().execute(new Request.RequestBuilder("https://api.storefront.example/api/v1/account/sign_in",
                Request.RequestTypeEnum.POST).setHeaders(Headers.getRequestHeaders()).setBody(body).build());
        assertEquals(200, response.getResponseCode());
        new SharedPreferencesManager(RuntimeEnvironment.getApplication()).setLoginResponse(new Gson().toJson(response));
        new LoginManager(RuntimeEnvironment.getApplication()).onEmailLogin(email, "Test");
        return response;
    }

    @Test
    public void launcherOpensHomeWithBannersAndTags() throws Exception {
        Activity home = start(new Intent(Intent.ACTION_MAIN));
        assertEquals(TabbedHomeActivity.class, home.getClass());
        waitForText(home, "Eid");
    }

    /** Runs the main looper until the screen has started an activity, which must be of that class; it, opened. */
    static Activity next(Activity from, Class<?> expected) throws InterruptedException {
        for (int i = 0; i < 100 && shadowOf(from).peekNextStartedActivity() == null; i++) waitForText(from, "", 1);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from.getClass().getSimpleName(), intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(shadowOf(intent).getIntentClass().asSubclass(Activity.class), intent).setup().get();
    }

    /** A product page link opens the product screen with that product; a landing page link its landing screen. */
    @Test
    public void webLinksOpenTheProductOrLandingScreen() throws Exception {
        Activity home = start(new Intent(Intent.ACTION_VIEW, Uri.parse("https://m.store.example/designers/zahra-studio/designs/chiffon-everyday-hijab")));
        waitForText(next(home, ProductDetailActivity.class), "Chiffon Everyday Hijab");
        home = start(new Intent(Intent.ACTION_VIEW, Uri.parse("https://m.store.example/lp/categories")));
        waitForText(next(home, SubCategoryActivity.class), "Kaftans");
    }

    /** A shared product's Branch path ("product?productId=..."), which the splash hands to home, opens that product. */
    @Test
    public void sharedProductPathOpensTheProduct() throws Exception {
        Activity home = start(new Intent(Intent.ACTION_MAIN).putExtra("deepLinkPath", "product?productId=1005&listingType=deepLink"));
        waitForText(next(home, ProductDetailActivity.class), "Silk Printed Kaftan");
    }

    /** Sets a remote-config value as if fetched; the stand-in otherwise serves only the XML defaults. */
    @SuppressWarnings("unchecked")
    static String remoteValue(String key, String value) throws Exception {
        Field values = FirebaseRemoteConfig.class.getDeclaredField("mDefaults");
        values.setAccessible(true);
        return ((Map<String, String>) values.get(FirebaseRemoteConfigSingleton.getInstance())).put(key, value);
    }

    /** Runs the launcher to its hand-over and returns the intents it started, in order. */
    private static List<Intent> splashStarts() {
        Activity splash = splash(new Intent(Intent.ACTION_MAIN));
        List<Intent> started = new ArrayList<>();
        for (Intent next; (next = shadowOf(splash).getNextStartedActivity()) != null; ) started.add(0, next); // latest first
        return started;
    }

    private static String classOf(Intent intent) {
        return intent.getComponent().getClassName();
    }

    @Test
    public void firstRunGoesThroughTheIntroToHome() throws Exception {
        List<Intent> started = splashStarts(); // the remote flag as its default has it
        assertEquals(TabbedHomeActivity.class.getName(), classOf(started.get(0)));
        assertEquals(AppIntroActivity.class.getName(), classOf(started.get(1))); // on top of home
        Activity intro = Robolectric.buildActivity(AppIntroActivity.class, started.get(1)).setup().get();
        waitForText(intro, "Welcome to Synera", 20);
        View done = intro.findViewById(R.id.done);
        assertFalse(done.isShown());
        for (int page = 0; page < 4; page++) intro.findViewById(R.id.next).performClick();
        assertFalse(intro.findViewById(R.id.skip).isShown());
        done.performClick();
        assertTrue(new SharedPreferencesManager(intro).getAppIntroShown());
        Intent next = shadowOf(intro).getNextStartedActivity();
        Activity home = Robolectric.buildActivity(TabbedHomeActivity.class, next).setup().get();
        waitForText(home, "Eid");
    }

    @Test
    public void introOnlyOnFirstRunWithTheRemoteFlag() throws Exception {
        SharedPreferencesManager preferences = new SharedPreferencesManager(RuntimeEnvironment.getApplication());
        String flag = remoteValue(EventManager.APP_INTRO, "false");
        try {
            assertEquals(1, splashStarts().size()); // flag off: home only, and the intro counts as shown
            assertTrue(preferences.getAppIntroShown());
            remoteValue(EventManager.APP_INTRO, "true");
            assertEquals(1, splashStarts().size()); // not the first run any more
            preferences.setAppIntroShown(false);
            Activity intro = Robolectric.buildActivity(AppIntroActivity.class, splashStarts().get(1)).setup().get();
            intro.findViewById(R.id.skip).performClick();
            assertEquals(TabbedHomeActivity.class.getName(), classOf(shadowOf(intro).getNextStartedActivity()));
            assertTrue(preferences.getAppIntroShown());
        } finally {
            remoteValue(EventManager.APP_INTRO, flag);
        }
    }
}
