package com.synera.android;

import static com.synera.android.StartTest.texts;
import static com.synera.android.StartTest.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RatingBar;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.andexert.library.RippleView;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.synera.android.Utils.LoginManager;
import com.synera.android.Utils.SharedPreferencesManager;
import com.synera.android.network.ApiClient;
import com.synera.android.network.Headers;
import com.synera.android.network.Request;
import com.synera.android.network.Response;
import com.synera.android.ui.activities.HowItWorksActivity;
import com.synera.android.ui.activities.LineItemReviewActivity;
import com.synera.android.ui.activities.MyWalletActivity;
import com.synera.android.ui.activities.NpsFeedbackActivity;
import com.synera.android.ui.activities.ReferAndEarnInfoActivity;
import com.synera.android.ui.activities.WebViewActivity;
import com.synera.android.ui.fragments.ReferralShareDialogFragment;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.HashMap;

import backend.Backend;

/** The wallet, refer and earn, and settings, reached from the app's start against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {

    private Backend mBackend;
    private SharedPreferencesManager mPreferences;

    @Before
    public void setUp() throws Exception {
        mBackend = Backend.start(0);
        mPreferences = new SharedPreferencesManager(RuntimeEnvironment.getApplication());
        mPreferences.setStagingApkTest(true);
        online(true);
    }

    @After
    public void tearDown() {
        mBackend.stop();
    }

    /** Server Ip at the backend, or at a closed port (no connection: code 0). */
    private void online(boolean online) {
        mPreferences.setServerIp("http://127.0.0.1:" + (online ? mBackend.port() : 1) + "/api/v1/");
    }

    /** Signed in as the login sheet leaves it. */
    private void signIn() throws Exception {
        HashMap<String, String> body = new HashMap<>();
        body.put("email", "demo@example.com");
        body.put("password", "password123");
        mPreferences.setLoginResponse(new Gson().toJson(new ApiClient().execute(new Request.RequestBuilder(
                "https://api.storefront.example/api/v1/account/sign_in", Request.RequestTypeEnum.POST)
                .setHeaders(Headers.getRequestHeaders()).setBody(body).build())));
        new LoginManager(RuntimeEnvironment.getApplication()).onEmailLogin("demo@example.com", "Test");
    }

    private static void idle(int rounds) throws InterruptedException {
        for (int i = 0; i < rounds; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }

    /** A tap on a RippleView: the ripple runs to its end, which calls its listener. */
    private static void tap(View ripple) throws InterruptedException {
        ((RippleView) ripple).animateRipple(1, 1);
        Canvas canvas = new Canvas(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 200; i++) ripple.draw(canvas);
        idle(2);
    }

    private static Activity next(Activity from, Class<?> expected) throws InterruptedException {
        for (int i = 0; i < 100 && shadowOf(from).peekNextStartedActivity() == null; i++) idle(1);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from.getClass().getSimpleName(), intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(shadowOf(intent).getIntentClass().asSubclass(Activity.class), intent).setup().get();
    }

    /** Launcher, then the Account tab (My Account). */
    private static Activity account() throws Exception {
        Activity home = StartTest.start(new Intent(Intent.ACTION_MAIN));
        ((TabLayout) home.findViewById(R.id.bottomTabLayout)).getTabAt(3).select();
        idle(4);
        return home;
    }

    // ---------------------------------------------------------------- J67 my wallet

    @Test
    public void myWalletShowsTheBalancesAndRetriesWithoutConnection() throws Exception {
        signIn();
        Activity home = account();
        online(false);
        tap(home.findViewById(R.id.myWalletRippleView));
        Activity wallet = next(home, MyWalletActivity.class);
        waitForText(wallet, "No internet connection"); // code 0
        online(true);
        tap(wallet.findViewById(R.id.retry_button_ripple_container));
        waitForText(wallet, "\u20B9 300.0"); // referral money
        String shown = texts(wallet.getWindow().getDecorView());
        assertTrue(shown, shown.contains("\u20B9 450.0\n") && shown.contains("\u20B9 750.0\n"));
        tap(wallet.findViewById(R.id.termsAndConditionRippleView)); // listens only while referral money can be used
        assertEquals(null, shadowOf(wallet).getNextStartedActivity());
    }

    // ---------------------------------------------------------------- J68 refer and earn

    @Test
    public void referAndEarnShowsTheRewardAndHowItWorks() throws Exception {
        signIn();
        mPreferences.setReferralStatus(true); // the stored "referral active" flag (nothing in the app sets it)
        Activity home = account();
        tap(home.findViewById(R.id.referAndEarnRippleView));
        Activity refer = next(home, ReferAndEarnInfoActivity.class);
        waitForText(refer, "Earn \u20B9250");
        waitForText(refer, "Invite friends and you both get \u20B9250", 1);
        tap(refer.findViewById(R.id.howItWorksRippleView));
        Activity how = next(refer, HowItWorksActivity.class);
        waitForText(how, "Referral money pays up to 10% of the items of any order; you have \u20B9300 now", 1);
        tap(refer.findViewById(R.id.inviteRippleView)); // J69: the share sheet with the invite link
        Fragment sheet = null;
        for (int i = 0; i < 100 && sheet == null; i++, idle(1))
            for (Fragment f : ((FragmentActivity) refer).getSupportFragmentManager().getFragments())
                if (f instanceof ReferralShareDialogFragment) sheet = f;
        assertNotNull(sheet);
        assertTrue(sheet.getView().findViewById(R.id.googleOptionsShare) instanceof android.widget.Button);
    }

    @Test
    public void referAndEarnWithoutProgrammeOrConnection() throws Exception {
        Activity refer = Robolectric.buildActivity(ReferAndEarnInfoActivity.class).setup().get(); // as the home banner opens it
        waitForText(refer, "No referral running", 1);
        mPreferences.setReferralStatus(true);
        online(false);
        refer = Robolectric.buildActivity(ReferAndEarnInfoActivity.class).setup().get();
        waitForText(refer, "No internet connection");
        assertFalse(refer.findViewById(R.id.inviteViewRL).isShown());
        online(true);
        tap(refer.findViewById(R.id.retry_button_ripple_container));
        waitForText(refer, "Earn \u20B9250"); // signed out: the programme for anyone
    }

    // ---------------------------------------------------------------- J73 settings

    /** Launcher, then the drawer's Settings entry. */
    private static Activity settings() throws Exception {
        Activity home = StartTest.start(new Intent(Intent.ACTION_MAIN));
        ListView drawer = (ListView) home.findViewById(R.id.drawerListView);
        assertEquals("Settings", drawer.getAdapter().getItem(6));
        drawer.performItemClick(null, 6, 6);
        idle(4);
        waitForText(home, "1.7.4", 1);
        return home;
    }

    @Test
    public void settingsFromTheDrawerOpensPagesAndFeedback() throws Exception {
        Activity home = settings();
        tap(home.findViewById(R.id.privacyPolicyRippleView));
        Activity page = next(home, WebViewActivity.class);
        assertTrue(page.getIntent().getStringExtra("url").startsWith("http"));
        tap(home.findViewById(R.id.feedbackRippleView));
        android.app.AlertDialog subjects = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ListView list = subjects.getListView();
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        idle(2);
        Intent mail = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("App feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("mailto", mail.getData().getScheme());
        tap(home.findViewById(R.id.showNotificationRippleView)); // the show-notifications switch, on by default
        assertFalse(mPreferences.getShowNotifications() || ((CheckBox) home.findViewById(R.id.showNotificationCheckBox)).isChecked());
    }

    // ---------------------------------------------------------------- J71 rate the app (Settings "Rate us")

    /** Rates in the dialog that Settings' "Rate us" opens and submits; the intent started. */
    private static Intent rate(Activity home, float stars) throws Exception {
        tap(home.findViewById(R.id.rateUsRippleView));
        android.app.DialogFragment dialog = (android.app.DialogFragment) home.getFragmentManager().findFragmentByTag("");
        ((RatingBar) dialog.getView().findViewById(R.id.rate_us)).setRating(stars);
        tap(dialog.getView().findViewById(R.id.submit_ripple_container));
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void fourStarsOrMoreGoToTheStoreFewerToFeedbackMail() throws Exception {
        Activity home = settings();
        assertEquals("market://details?id=" + home.getPackageName(), rate(home, 4).getData().toString());
        Intent mail = rate(home, 3).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:feedback@shop.example", mail.getData().toString());
        assertEquals("App Feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    // ---------------------------------------------------------------- J72 the NPS survey from its push

    private static Response call(String path, Request.RequestTypeEnum method, String json) throws Exception {
        Request.RequestBuilder request = new Request.RequestBuilder("https://api.storefront.example/api/v1/" + path, method)
                .setHeaders(Headers.getRequestHeaders());
        if (json != null) request.setBodyJson(new JSONObject(json));
        return new ApiClient().execute(request.build());
    }

    /** The survey screen as the NPS_FeedBack notification opens it (NotificationsManager passes the push extras on). */
    private static Activity survey(String number, String token) {
        Intent push = new Intent(RuntimeEnvironment.getApplication(), NpsFeedbackActivity.class).putExtra("type", "NPS_FeedBack")
                .putExtra("order_number", number).putExtra("user_email", "demo@example.com").putExtra("token", token);
        return Robolectric.buildActivity(NpsFeedbackActivity.class, push).setup().get();
    }

    @Test
    public void npsSurveyOfAnOrderThenItsItemReviews() throws Exception {
        signIn();
        assertEquals(201, call("user/addresses", Request.RequestTypeEnum.POST, "{\"address\":{\"name\":\"Amina Khan\","
                + "\"street_address_line_1\":\"12 Palm Road\",\"city\":\"Mumbai\",\"state\":\"Maharashtra\",\"country\":\"India\","
                + "\"pincode\":\"400001\",\"phone\":\"9876543210\"}}").getResponseCode());
        String id = new JSONObject(call("user/addresses", Request.RequestTypeEnum.GET, null).getBody()).getJSONArray("addresses").getJSONObject(0).getString("id");
        call("user/cart/line_item", Request.RequestTypeEnum.POST, "{\"line_items\":[{\"design_id\":1003,\"quantity\":1}]}");
        String number = new JSONObject(call("user/orders", Request.RequestTypeEnum.POST, "{\"order\":{\"billing_address\":\"" + id
                + "\",\"shipping_address\":\"" + id + "\",\"pay_type\":\"Bank Deposit\"}}").getBody()).getString("number");
        java.lang.reflect.Method token = Class.forName("backend.WalletApi").getDeclaredMethod("surveyToken", String.class, String.class);
        token.setAccessible(true);
        waitForText(survey(number, "forged"), "Unauthorized"); // 401
        waitForText(survey("SY999999", (String) token.invoke(null, "SY999999", "demo@example.com")), "Order not found"); // 400
        Activity nps = survey(number, (String) token.invoke(null, number, "demo@example.com"));
        waitForText(nps, "How likely are you to recommend us to a friend?");
        ((RadioButton) nps.findViewById(R.id.bg_radioButton9)).setChecked(true);
        nps.findViewById(R.id.submit_button).performClick();
        for (int i = 0; i < 100 && shadowOf(nps).peekNextStartedActivity() == null; i++) idle(1);
        Intent items = shadowOf(nps).getNextStartedActivity(); // after the thank-you toast: the order's items to review
        assertEquals(LineItemReviewActivity.class.getName(), items.getComponent().getClassName());
        assertTrue(items.getStringExtra("RESPONSE").contains("Chiffon Everyday Hijab"));
        waitForText(survey(number, (String) token.invoke(null, number, "demo@example.com")), "Feedback done"); // answered once
    }
}
