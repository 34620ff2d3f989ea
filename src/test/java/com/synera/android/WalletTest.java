/*
 * Drives the wallet, refer-and-earn, settings, app-rating, NPS survey and support-ticket flows end
 * to end under Robolectric, against a local Backend started fresh for each test. setUp starts the
 * backend, sets the staging-test flag and stores the backend's address as the server IP; tearDown
 * stops it. Tests reach screens as a user would, through StartTest.start and next, and tap
 * RippleViews by running their animation to the end. Backend state is read and changed through
 * reflection on its private fields, for example to mark shipments delivered or end the referral
 * programme. Polling loops alternate main-looper idling with real sleeps so that asynchronous
 * replies can arrive.
 */
package com.synera.android;

import static com.synera.android.StartTest.next;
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
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.andexert.library.RippleView;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.synera.android.Utils.SharedPreferencesManager;
import com.synera.android.network.ApiClient;
import com.synera.android.network.Headers;
import com.synera.android.network.Request;
import com.synera.android.network.Response;
import com.synera.android.receivers.CustomPushReceiver;
import com.synera.android.ui.activities.HowItWorksActivity;
import com.synera.android.ui.activities.LineItemReviewActivity;
import com.synera.android.ui.activities.MyWalletActivity;
import com.synera.android.ui.activities.NpsFeedbackActivity;
import com.synera.android.ui.activities.RefundDetailActivity;
import com.synera.android.ui.activities.ReferAndEarnInfoActivity;
import com.synera.android.ui.activities.RegisterActivity;
import com.synera.android.ui.activities.RewardsInformationActivity;
import com.synera.android.ui.activities.WebViewActivity;
import com.synera.android.ui.fragments.CreateTicketDialogFragment;
import com.synera.android.ui.fragments.FacebookInviteDialogFragment;
import com.synera.android.ui.fragments.ReferralShareDialogFragment;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import backend.Backend;

/** The wallet, refer and earn, and settings, reached from the app's start against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {

    /**
     * Started per test and stopped in tearDown, so no orders, users or flags leak between tests.
     */
    private Backend mBackend;
    private SharedPreferencesManager mPreferences;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the backend take any free port; port() reports the one chosen.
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
        // Port 1 on the loopback is expected to refuse connections, which the app reports as
        // response code 0 and shows as "No internet connection". Switching back rewrites the same
        // preference, so screens pick up the new address on their next call.
        mPreferences.setServerIp("http://127.0.0.1:" + (online ? mBackend.port() : 1) + "/api/v1/");
    }

    /** Signed in as the login sheet leaves it. */
    private void signIn() throws Exception {
        StartTest.signIn("demo@example.com");
    }

    /**
     * Each round advances the main looper by 50 ms and runs due tasks, then sleeps 50 ms of real
     * time so background work can post its result. Four rounds therefore give about 200 ms of
     * each.
     */
    private static void idle(int rounds) throws InterruptedException {
        for (int i = 0; i < rounds; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }

    /** A tap on a RippleView: the ripple runs to its end, which calls its listener. */
    private static void tap(View ripple) throws InterruptedException {
        ((RippleView) ripple).animateRipple(1, 1);
        // A 4x4 bitmap is only there to give draw a canvas; 200 draws step the ripple animation
        // until it finishes and fires its listener.
        Canvas canvas = new Canvas(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 200; i++) ripple.draw(canvas);
        // Lets the work posted by the listener, such as starting an activity, run before the
        // caller checks for it.
        idle(2);
    }

    /** The fragment of this class once the activity shows it. */
    private static <T extends Fragment> T fragment(Activity activity, Class<T> type) throws InterruptedException {
        // Checks the support fragment manager up to 100 times. The comma expression idles only
        // after a pass that found nothing, so a fragment that is already shown returns without
        // waiting; the limit is about 5 s of looper time.
        for (int i = 0; i < 100; i++, idle(1))
            for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments())
                if (type.isInstance(f)) return type.cast(f);
        // Reaching here means the fragment never appeared, and the failure names its class.
        throw new AssertionError(type.getSimpleName() + " not shown");
    }

    /** Launcher, then the Account tab (My Account). */
    private static Activity account() throws Exception {
        // Tab index 3 is taken to be the Account tab; idling afterwards lets its fragment load
        // before the caller taps on it.
        Activity home = StartTest.start(new Intent(Intent.ACTION_MAIN));
        ((TabLayout) home.findViewById(R.id.bottomTabLayout)).getTabAt(3).select();
        idle(4);
        return home;
    }

    // ---------------------------------------------------------------- my wallet

    @Test
    public void myWalletShowsTheBalancesAndRetriesWithoutConnection() throws Exception {
        signIn();
        Activity home = account();
        // Going offline before the tap makes the wallet's first fetch fail with code 0.
        online(false);
        tap(home.findViewById(R.id.myWalletRippleView));
        Activity wallet = next(home, MyWalletActivity.class);
        waitForText(wallet, "No internet connection"); // code 0
        online(true);
        // The retry button repeats the fetch against the restored address.
        tap(wallet.findViewById(R.id.retry_button_ripple_container));
        waitForText(wallet, "\u20B9 300.0"); // referral money
        String shown = texts(wallet.getWindow().getDecorView());
        // The trailing newline ties each amount to the end of its text, so a longer number cannot
        // match. 750.0 is 300 + 450, the total of the two balances.
        assertTrue(shown, shown.contains("\u20B9 450.0\n") && shown.contains("\u20B9 750.0\n"));
        tap(wallet.findViewById(R.id.termsAndConditionRippleView)); // listens only while referral money can be used
        // Without usable referral money the terms link has no listener, so nothing is started.
        assertEquals(null, shadowOf(wallet).getNextStartedActivity());
    }

    // ---------------------------------------------------------------- refer and earn

    /** Launcher, once its reward call has stored whether refer and earn runs (the opposite stored before), then the Account tab. */
    private Activity accountOnceReferralIs(boolean active) throws Exception {
        // Storing the opposite value first lets the loop below tell when home's reward call has
        // written the real status.
        mPreferences.setReferralStatus(!active);
        Activity home = StartTest.start(new Intent(Intent.ACTION_MAIN));
        // Up to 400 rounds (about 20 s of looper time) for the reward reply to land before the
        // Account tab is opened.
        for (int i = 0; i < 400 && mPreferences.isReferralActive() != active; i++) idle(1);
        ((TabLayout) home.findViewById(R.id.bottomTabLayout)).getTabAt(3).select();
        idle(4);
        return home;
    }

    @Test
    public void referAndEarnShowsTheRewardAndHowItWorks() throws Exception {
        signIn();
        Activity home = accountOnceReferralIs(true);
        waitForText(home, "Refer and earn", 1);
        tap(home.findViewById(R.id.referAndEarnRippleView));
        Activity refer = next(home, ReferAndEarnInfoActivity.class);
        waitForText(refer, "Earn \u20B9250");
        waitForText(refer, "Invite friends and you both get \u20B9250", 1);
        tap(refer.findViewById(R.id.howItWorksRippleView));
        Activity how = next(refer, HowItWorksActivity.class);
        // The how-it-works text includes the user's current referral balance of 300.
        waitForText(how, "Referral money pays up to 10% of the items of any order; you have \u20B9300 now", 1);
        // Taps on the refer page, which is still alive behind the how-it-works page.
        tap(refer.findViewById(R.id.inviteRippleView)); // the share sheet with the invite link
        Fragment sheet = fragment(refer, ReferralShareDialogFragment.class);
        assertTrue(sheet.getView().findViewById(R.id.googleOptionsShare) instanceof android.widget.Button);

        // referralProgramme is a private field of backend.Data, reached through the backend's
        // private data object because the backend offers no call to end the programme.
        java.lang.reflect.Field running = Class.forName("backend.Data").getDeclaredField("referralProgramme");
        running.setAccessible(true);
        running.setBoolean(field(mBackend, "data"), false); // the programme ends: the reward call answers 204
        // Returns a fresh home whose reward call has stored false, where the refer-and-earn entry
        // must be hidden.
        assertFalse(accountOnceReferralIs(false).findViewById(R.id.referAndEarnRippleView).isShown());
    }

    /** The invite sheet, recreated with its page (as on rotation), shows again and invites with the same link. */
    @Test
    public void theInviteSheetOutlivesARecreatedPage() throws Exception {
        signIn();
        // The status is stored directly, so the page starts with the programme active and does not
        // wait for a reward call.
        mPreferences.setReferralStatus(true);
        ActivityController<ReferAndEarnInfoActivity> refer = Robolectric.buildActivity(ReferAndEarnInfoActivity.class).setup();
        waitForText(refer.get(), "Earn \u20B9250");
        tap(refer.get().findViewById(R.id.inviteRippleView));
        fragment(refer.get(), ReferralShareDialogFragment.class);
        // Destroys and rebuilds the activity as a configuration change does; the fragment manager
        // is expected to restore the sheet into the new instance.
        refer.recreate();
        // Looks the sheet up again on the new activity, because the old fragment instance belongs
        // to the destroyed one.
        fragment(refer.get(), ReferralShareDialogFragment.class).getView().findViewById(R.id.googleOptionsShare).performClick();
        Intent invite = shadowOf(refer.get()).getNextStartedActivityForResult().intent;
        assertEquals("https://play.google.com/store/apps/details?id=com.synera.android", // the link when Branch gives none
                String.valueOf(invite.getExtras().get("com.google.android.gms.appinvite.DEEP_LINK_URL")));
    }

    // ---------------------------------------------------------------- invite prompt from a campaign push

    @Test
    public void facebookInvitePushPromptsOnHomeThenTheShareSheet() throws Exception {
        signIn();
        // The receiver is called directly with the push's extras before home starts. It is
        // expected to record a pending share prompt, which home reads on start and clears once it
        // is shown.
        new CustomPushReceiver().onReceive(RuntimeEnvironment.getApplication(), new Intent("com.synera.android.PUSH")
                .putExtra("bundleFrom", "Clevertap").putExtra("type", "ShareAppOnFb")
                .putExtra("message", "Invite friends: you both get \u20B9250").putExtra("referral", "true"));
        Activity home = StartTest.start(new Intent(Intent.ACTION_MAIN));
        Fragment prompt = fragment(home, FacebookInviteDialogFragment.class); // once home content is loaded
        assertEquals("Invite friends: you both get \u20B9250", ((TextView) prompt.getView().findViewById(R.id.shareAppTextView)).getText().toString());
        // Tapping the prompt's button opens the same share sheet as the invite button on the refer
        // page.
        tap(prompt.getView().findViewById(R.id.shareAppRippleView));
        assertNotNull(fragment(home, ReferralShareDialogFragment.class).getView());
        assertFalse(mPreferences.getShareAppOnFb()); // prompted once
    }

    // ---------------------------------------------------------------- referral landing

    /** An invite link, as the splash hands its Branch path and data to home: the landing, then e-mail sign-up with the inviter. */
    @Test
    public void anInviteLinkLandsOnSignUpWithTheInviter() throws Exception {
        // The inviter account is created straight through the API; its id comes from data.id of
        // the reply and becomes the link's referrer_id.
        String inviter = new JSONObject(call("account", Request.RequestTypeEnum.POST, "{\"name\":\"Asha\",\"email\":\"asha@example.com\","
                + "\"password\":\"password123\",\"password_confirmation\":\"password123\"}").getBody()).getJSONObject("data").getString("id");
        java.util.HashMap<String, String> link = new java.util.HashMap<>(); // Utils.getReferralData's, with the path
        link.put("$deeplink_path", "rewards");
        link.put("$og_title", "Asha has invited you to Synera");
        link.put("$og_description", "Sign up and earn money on your first order.");
        link.put("userName", "Asha");
        link.put("userImage", "");
        link.put("referrer_id", inviter);
        // Starts with refer and earn off, so the wait below ends only once home's own reward call
        // has turned it on.
        mPreferences.setReferralStatus(false);
        // The path and the data map go in as the extras home expects from the splash.
        Activity home = StartTest.start(new Intent(Intent.ACTION_MAIN).putExtra("deepLinkPath", "rewards").putExtra("deepLinkData", link));
        for (int i = 0; i < 100 && !mPreferences.isReferralActive(); i++) idle(1); // home's reward call
        Activity landing = next(home, RewardsInformationActivity.class);
        waitForText(landing, "Refer and earn \u20B9250");
        waitForText(landing, "Asha has invited you to Synera\nInvite friends and you both get \u20B9250", 1);
        // The e-mail sign-up option opens registration; the referrer from the link is expected to
        // travel with it.
        landing.findViewById(R.id.signUpEmailTextView).performClick();
        Activity register = next(landing, RegisterActivity.class);
        ((EditText) register.findViewById(R.id.nameEditText)).setText("Ravi");
        ((EditText) register.findViewById(R.id.emailEditText)).setText("ravi@example.com");
        ((EditText) register.findViewById(R.id.passwordEditText)).setText("password123");
        ((EditText) register.findViewById(R.id.confirmPasswordEditText)).setText("password123");
        register.findViewById(R.id.registerButton).performClick();
        // Registration finishes its activity once the sign-up reply arrives; the loop gives it up
        // to 100 rounds.
        for (int i = 0; i < 100 && !register.isFinishing(); i++) idle(1);
        Map<String, Object> users = field(field(mBackend, "data"), "usersByUid");
        // The backend stores the referrer as a user record, so the inviter's own record must be
        // the one held as the new user's referrer.
        assertEquals(users.get("asha@example.com"), field(users.get("ravi@example.com"), "referrer"));
    }

    @Test
    public void referAndEarnWithoutProgrammeOrConnection() throws Exception {
        // Built directly, without home's reward call, so no active programme has been stored yet.
        Activity refer = Robolectric.buildActivity(ReferAndEarnInfoActivity.class).setup().get(); // as the home banner opens it
        waitForText(refer, "No referral running", 1);
        mPreferences.setReferralStatus(true);
        online(false);
        refer = Robolectric.buildActivity(ReferAndEarnInfoActivity.class).setup().get();
        waitForText(refer, "No internet connection");
        // While the connection error shows, the invite section stays hidden.
        assertFalse(refer.findViewById(R.id.inviteViewRL).isShown());
        online(true);
        tap(refer.findViewById(R.id.retry_button_ripple_container));
        // After the retry with no one signed in, the page still loads the programme's reward.
        waitForText(refer, "Earn \u20B9250"); // signed out: the programme for anyone
    }

    // ---------------------------------------------------------------- settings

    /** Launcher, then the drawer's Settings entry. */
    private static Activity settings() throws Exception {
        Activity home = StartTest.start(new Intent(Intent.ACTION_MAIN));
        ListView drawer = (ListView) home.findViewById(R.id.drawerListView);
        // Checking the label first makes a reordered drawer fail here instead of opening the wrong
        // entry.
        assertEquals("Settings", drawer.getAdapter().getItem(6));
        // Clicks drawer position 6 with a null view and an id equal to the position.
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
        // performItemClick needs a row view, so the adapter builds the view for position 0, the
        // first subject.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        idle(2);
        // The started intent wraps the mail intent in EXTRA_INTENT, the way a chooser does.
        Intent mail = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("App feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("mailto", mail.getData().getScheme());
        tap(home.findViewById(R.id.showNotificationRippleView)); // the show-notifications switch, on by default
        // One tap must turn off both the stored preference and the visible checkbox.
        assertFalse(mPreferences.getShowNotifications() || ((CheckBox) home.findViewById(R.id.showNotificationCheckBox)).isChecked());
    }

    // ---------------------------------------------------------------- rate the app (Settings "Rate us")

    /** Rates in the dialog that Settings' "Rate us" opens and submits; the intent started. */
    private static Intent rate(Activity home, float stars) throws Exception {
        tap(home.findViewById(R.id.rateUsRippleView));
        android.app.DialogFragment dialog = (android.app.DialogFragment) home.getFragmentManager().findFragmentByTag("");
        ((RatingBar) dialog.getView().findViewById(R.id.rate_us)).setRating(stars);
        tap(dialog.getView().findViewById(R.id.submit_ripple_container));
        // Returns whatever the submit started, so each call of rate must be followed by reading
        // that intent before rating again.
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void fourStarsOrMoreGoToTheStoreFewerToFeedbackMail() throws Exception {
        Activity home = settings();
        // Four stars open the store page for the app's own package.
        assertEquals("market://details?id=" + home.getPackageName(), rate(home, 4).getData().toString());
        // Three stars send the user to a feedback mail instead, wrapped in a chooser.
        Intent mail = rate(home, 3).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:feedback@shop.example", mail.getData().toString());
        assertEquals("App Feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    // ---------------------------------------------------------------- the NPS survey from its push, tickets

    private static Response call(String path, Request.RequestTypeEnum method, String json) throws Exception {
        // The request carries the app's current request headers, so the backend is expected to
        // attribute the call to whoever the app has signed in.
        Request.RequestBuilder request = new Request.RequestBuilder("https://api.storefront.example/api/v1/" + path, method)
                .setHeaders(Headers.getRequestHeaders());
        // GET and DELETE calls pass null and send no body.
        if (json != null) request.setBodyJson(new JSONObject(json));
        return new ApiClient().execute(request.build());
    }

    @SuppressWarnings("unchecked")
    private static <T> T field(Object of, String name) throws Exception {
        // getDeclaredField searches only the object's exact class, not its superclasses. The
        // unchecked cast means a wrong type argument fails with a ClassCastException at the
        // caller's use, not here.
        java.lang.reflect.Field field = of.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(of);
    }

    /** An order of these designs placed with the app's calls, as the stand-in keeps it. */
    private JsonObject order(int... designs) throws Exception {
        assertEquals(201, call("user/addresses", Request.RequestTypeEnum.POST, "{\"address\":{\"name\":\"Amina Khan\","
                + "\"street_address_line_1\":\"12 Palm Road\",\"city\":\"Mumbai\",\"state\":\"Maharashtra\",\"country\":\"India\","
                + "\"pincode\":\"400001\",\"phone\":\"9876543210\"}}").getResponseCode());
        // Takes the first stored address; the same id is then used for both billing and shipping.
        String id = new JSONObject(call("user/addresses", Request.RequestTypeEnum.GET, null).getBody()).getJSONArray("addresses").getJSONObject(0).getString("id");
        // Each design becomes its own line item with quantity 1, so order(1003, 1004) yields two
        // items to review.
        for (int design : designs)
            assertEquals(200, call("user/cart/line_item", Request.RequestTypeEnum.POST, "{\"line_items\":[{\"design_id\":" + design + ",\"quantity\":1}]}").getResponseCode());
        assertEquals(200, call("user/orders", Request.RequestTypeEnum.POST, "{\"order\":{\"billing_address\":\"" + id
                + "\",\"shipping_address\":\"" + id + "\",\"pay_type\":\"Bank Deposit\"}}").getResponseCode());
        Map<String, Object> users = field(field(mBackend, "data"), "usersByUid");
        // The order list is keyed by the signed-in e-mail. The last entry is the order just
        // placed, and it is the backend's own object, so later edits to it change what the backend
        // serves.
        List<JsonObject> orders = field(users.get(mPreferences.getUserEmail()), "orders");
        return orders.get(orders.size() - 1);
    }

    /** The delivered order's first product returned for wallet money. */
    private static void walletReturn(JsonObject order) throws Exception {
        JsonObject shipment = order.getAsJsonArray("designer_orders").get(0).getAsJsonObject();
        JsonObject line = shipment.getAsJsonArray("line_items").get(0).getAsJsonObject();
        // The return needs a delivered shipment, so the live order is edited to completed, with a
        // completion time in epoch milliseconds.
        shipment.addProperty("state", "completed"); // delivered
        shipment.addProperty("completed_at", System.currentTimeMillis());
        // Returns one unit of the first line item with refund type Wallet; the backend answers 201
        // when it accepts the return.
        assertEquals(201, call("user/returns", Request.RequestTypeEnum.POST, "{\"return\":{\"reason\":\"Changed my mind\",\"order_id\":\""
                + order.get("id").getAsString() + "\"},\"return_designer_order\":{\"return_type\":\"Wallet\",\"rdo_attributes\":[{\"designer_id\":\""
                + line.get("designer_id").getAsString() + "\",\"line_items_attributes\":[{\"id\":" + line.get("line_item_id").getAsString()
                + ",\"return_quantity\":1,\"return_reason\":\"Changed my mind\"}]}]}}").getResponseCode());
    }

    @Test
    public void aFriendsFirstOrderByInviteAndACompletedWalletReturnReachMyWallet() throws Exception {
        java.util.HashMap<String, String> signUp = new java.util.HashMap<>(); // as RegisterActivity sends it after the demo user's invite link
        signUp.put("name", "Friend");
        signUp.put("email", "friend@example.com");
        signUp.put("password", "password123");
        signUp.put("password_confirmation", "password123");
        // The referral flag and referrer id 1 mirror what registration sends after following the
        // demo user's invite link.
        signUp.put("referral", "true");
        signUp.put("referrer", "1");
        // The sign-up is sent as a string map through setBody rather than as JSON, as registration
        // sends it.
        assertEquals(200, new ApiClient().execute(new Request.RequestBuilder("https://api.storefront.example/api/v1/account", Request.RequestTypeEnum.POST)
                .setHeaders(Headers.getRequestHeaders()).setBody(signUp).build()).getResponseCode());
        StartTest.signIn("friend@example.com");
        order(1004);
        // A second order by the same friend must not add another reward, so the balances below
        // count 250 once.
        order(1009); // only the first order earns the reward
        signIn();
        JsonObject order = order(1003);
        walletReturn(order);
        Map<String, Object> users = field(field(mBackend, "data"), "usersByUid");
        List<JsonObject> returns = field(users.get("demo@example.com"), "returns");
        // Completing the return's shipment is what lets its refund reach the wallet.
        returns.get(0).getAsJsonArray("designer_orders").get(0).getAsJsonObject().addProperty("state", "completed"); // the warehouse
        Activity home = account();
        tap(home.findViewById(R.id.myWalletRippleView));
        Activity wallet = next(home, MyWalletActivity.class);
        waitForText(wallet, "\u20B9 550.0"); // 300 + 250 referral money
        String shown = texts(wallet.getWindow().getDecorView());
        // 949 is 450 + 499, the refund of design 1003, and 1499 is the total, 550 + 949.
        assertTrue(shown, shown.contains("\u20B9 949.0\n") && shown.contains("\u20B9 1499.0\n")); // 450 + 499 refund money
        Double friend = field(users.get("friend@example.com"), "referralMoney");
        // The invited friend is credited 250 as well.
        assertEquals(250, friend, 0);
    }

    /** The server ends the session (signed out elsewhere) while the app still holds it. */
    private static void endSession() throws Exception {
        // Signs out on the server through the API while the app's stored session stays as it was,
        // so the app's next call is refused.
        assertEquals(200, call("account/sign_out", Request.RequestTypeEnum.DELETE, null).getResponseCode());
    }

    /** The NPS_FeedBack push tapped: the launcher hands its extras to home, which opens the survey. */
    private static Activity survey(String number, boolean forged) throws Exception {
        // surveyToken is a private static method of backend.WalletApi; invoking it yields the
        // token the backend accepts for this order number and user.
        java.lang.reflect.Method token = Class.forName("backend.WalletApi").getDeclaredMethod("surveyToken", String.class, String.class);
        token.setAccessible(true);
        // Builds the launcher intent with the push's extras; forged replaces the token with a
        // value the backend rejects.
        Intent tap = new Intent(Intent.ACTION_MAIN).putExtra("bundleFrom", "Clevertap").putExtra("type", "NPS_FeedBack")
                .putExtra("order_number", number).putExtra("user_email", "demo@example.com")
                .putExtra("token", forged ? "forged" : (String) token.invoke(null, number, "demo@example.com"));
        return next(StartTest.start(tap), NpsFeedbackActivity.class);
    }

    @Test
    public void npsSurveyOfAnOrderThenItsItemReviews() throws Exception {
        signIn();
        JsonObject order = order(1003, 1004);
        String number = order.get("number").getAsString();
        // A forged token gives 401: the page shows "Unauthorized" and a toast with the server's
        // message.
        waitForText(survey(number, true), "Unauthorized"); // 401
        assertEquals("Token Invalid", ShadowToast.getTextOfLatestToast());
        // An unknown order number gives 400 with its own page text and toast.
        waitForText(survey("SY999999", false), "Order not found"); // 400
        assertEquals("Order not Found.", ShadowToast.getTextOfLatestToast());
        Activity nps = survey(number, false);
        waitForText(nps, "How likely are you to recommend us to a friend?");
        ((RadioButton) nps.findViewById(R.id.bg_radioButton9)).setChecked(true);
        nps.findViewById(R.id.submit_button).performClick();
        Activity items = next(nps, LineItemReviewActivity.class); // after the thank-you toast: the order's items
        // "- 1/2 -" marks the first of the order's two items.
        waitForText(items, "- 1/2 -");
        ((RatingBar) items.findViewById(R.id.ratingBarInput)).setRating(4);
        androidx.recyclerview.widget.RecyclerView questions = items.findViewById(R.id.review_questionnaire);
        // Tapping the first question's header records its issue, which the backend then stores as
        // "fit".
        questions.getChildAt(0).findViewById(R.id.header_layout).performClick(); // "Fit" was an issue
        ((EditText) items.findViewById(R.id.review_text)).setText("Soft chiffon, true to the photos");
        items.findViewById(R.id.submit_review).performClick();
        waitForText(items, "- 2/2 -");
        // Reads the review straight from the backend's stored order, because order returned that
        // live object.
        JsonObject stored = order.getAsJsonArray("designer_orders").get(0).getAsJsonObject().getAsJsonArray("line_items").get(0).getAsJsonObject();
        assertEquals("fit", stored.getAsJsonObject("review").get("issue").getAsString());
        JSONObject product = new JSONObject(call("designs/1003/reviews/rating", Request.RequestTypeEnum.GET, null).getBody());
        assertEquals("Soft chiffon, true to the photos", product.getString("user_review")); // the product page shows it
        // Ending the session makes the second item's review fail.
        endSession();
        ((RatingBar) items.findViewById(R.id.ratingBarInput)).setRating(5);
        items.findViewById(R.id.submit_review).performClick();
        // The refused review is expected to close the screen; the loop waits up to 100 rounds.
        for (int i = 0; i < 100 && !items.isFinishing(); i++) idle(1);
        assertEquals("Order does not Exist!!", ShadowToast.getTextOfLatestToast()); // 400: not this session's order
        assertTrue(items.isFinishing());
        // Opening the survey again shows that this order's feedback is recorded.
        waitForText(survey(number, false), "Feedback done"); // answered once
    }

    /** The help centre's "raise a ticket" form, filled and sent. */
    private static void ticket(Activity help, String issue) throws InterruptedException {
        // Opens the ticket dialog, which fragment then finds once it is shown.
        help.findViewById(R.id.raiseTicketButton).performClick();
        View form = fragment(help, CreateTicketDialogFragment.class).getView();
        ((EditText) form.findViewById(R.id.issue_subject)).setText(issue);
        ((EditText) form.findViewById(R.id.message)).setText("The refund has not reached my wallet");
        form.findViewById(R.id.ticket_button).performClick();
        // The send button is expected to stay disabled while the request runs; the loop waits up
        // to 100 rounds for it to be enabled again.
        for (int i = 0; i < 100 && !form.findViewById(R.id.ticket_button).isEnabled(); i++) idle(1);
    }

    @Test
    public void ticketFromTheHelpCentreOfAnOrdersReturns() throws Exception {
        signIn();
        JsonObject order = order(1003);
        walletReturn(order);
        String number = order.get("number").getAsString();
        // A returns deep link with the order number must open the refund detail page for that
        // order.
        Activity help = next(StartTest.start(new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("synera://page/returns?orderNumber=" + number))),
                RefundDetailActivity.class);
        waitForText(help, "Still need help with a return?\n"); // the ticket bar, under the order's returns
        // Sending with the session ended first checks the 401 path before the successful one.
        endSession();
        ticket(help, "Refund Issue");
        assertEquals("Invalid Login", ShadowToast.getTextOfLatestToast()); // 401
        // After signing in again, the same page sends the ticket once more.
        signIn();
        ticket(help, "Refund Issue");
        String shown = "";
        // Polls the latest dialog's text until the confirmation appears, idling only between
        // passes.
        for (int i = 0; i < 100 && !shown.contains("Ticket "); i++, idle(1)) shown = texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        // The ticket id is the order number followed by -1, the first ticket on that order.
        assertTrue(shown, shown.contains("Ticket " + number + "-1 raised: we will write to demo@example.com within a day"));
    }
}
