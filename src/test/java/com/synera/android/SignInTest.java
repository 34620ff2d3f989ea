/*
 * Drives login, sign-up and logout end to end under Robolectric against a local Backend. Each test
 * starts the Backend, points the app's staging server address at its port, and clears static
 * singletons before and after it runs. A test opens home through StartTest.start and the login
 * sheet from the drawer, then types into the sheet or feeds back a simulated Facebook SDK result.
 * It then polls the main looper until a toast or a preference change shows that the server's
 * answer arrived on the main thread.
 */
package com.synera.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.facebook.AccessToken;
import com.synera.android.Utils.SharedPreferencesManager;
import com.synera.android.network.ApiClient;
import com.synera.android.network.Headers;
import com.synera.android.network.Request;
import com.synera.android.ui.activities.RegisterActivity;
import com.synera.android.ui.fragments.LoginDialogFragment;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;
import java.util.Map;

import backend.Backend;

/**
 * Log in, sign up and log out as a user reaches them: the home screen's drawer entry opens the
 * login sheet (BaseMenuActivity.showLoginFragment), against the stand-in backend.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    /**
     * The tests expect the Backend to accept this pair and to report the user name "Demo Shopper".
     */
    private static final String DEMO = "demo@example.com", DEMO_PASSWORD = "password123";

    private Backend mBackend;
    private SharedPreferencesManager mPreferences;

    @Before
    public void setUp() throws Exception {
        // Backend.start gets 0 and the test reads the real port back through port(), so only
        // port() gives the address to use.
        mBackend = Backend.start(0);
        mPreferences = new SharedPreferencesManager(RuntimeEnvironment.getApplication());
        mPreferences.setStagingApkTest(true);
        mPreferences.setServerIp("http://127.0.0.1:" + mBackend.port() + "/api/v1/");
        // The reset runs after the staging settings are written, so they are already in the stored
        // preferences when the next SharedPreferencesManager is created.
        forgetEarlierTests();
    }

    @After
    public void tearDown() throws Exception {
        // Clearing the singletons again keeps this test's receivers and preferences from reaching
        // whatever runs next in the same process.
        mBackend.stop();
        forgetEarlierTests();
    }

    /**
     * Robolectric keeps the app's classes between tests: the SharedPreferencesManager singleton
     * would keep an earlier test's preferences, and the LocalBroadcastManager singleton the
     * receivers of its screens, which answer a login change by pointing every
     * SharedPreferencesManager (their preferences field is static) at that test's preferences.
     */
    static void forgetEarlierTests() throws Exception {
        // The static fields are set to null rather than emptied, so each singleton is built anew
        // on its next use.
        Field preferences = SharedPreferencesManager.class.getDeclaredField("sharedPreferencesManager");
        preferences.setAccessible(true);
        preferences.set(null, null);
        Field broadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
        broadcasts.setAccessible(true);
        broadcasts.set(null, null);
        // A snackbar left current by an earlier test holds back the next one, which is only weakly held.
        Field snackbars = Class.forName("com.google.android.material.snackbar.SnackbarManager").getDeclaredField("snackbarManager");
        snackbars.setAccessible(true);
        snackbars.set(null, null);
    }

    /**
     * Each round advances the looper's clock by 50 ms and also sleeps 50 ms of real time, so
     * background threads can post their results; for example, idle(4) gives about 200 ms of each.
     */
    private static void idle(int rounds) throws InterruptedException {
        for (int i = 0; i < rounds; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }

    /** The home screen, from the launcher, with the login sheet opened from the drawer's Login entry. */
    private static FragmentActivity homeWithSheet() throws InterruptedException {
        // The cast assumes the splash hands over to a FragmentActivity, which the sheet needs for
        // its fragment manager.
        FragmentActivity home = (FragmentActivity) StartTest.start(new Intent(Intent.ACTION_MAIN));
        drawer(home, "Login");
        assertNotNull(sheet(home));
        return home;
    }

    private static void drawer(Activity home, String entry) {
        ListView list = (ListView) home.findViewById(R.id.drawerListView);
        // Items are compared with equals against the label, so the adapter must hold the label
        // strings themselves; the first match is clicked with a null view and both position and id
        // equal to its index.
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (entry.equals(list.getAdapter().getItem(i))) {
                list.performItemClick(null, i, i);
                return;
            }
        throw new AssertionError(entry + " not in the drawer");
    }

    private static DialogFragment sheet(FragmentActivity home) throws InterruptedException {
        // Two rounds let a pending fragment transaction commit first; null means no fragment with
        // the sheet's tag is attached, which the tests read as the sheet being closed.
        idle(2);
        return (DialogFragment) home.getSupportFragmentManager().findFragmentByTag(LoginDialogFragment.TAG);
    }

    /** Runs the looper until the toast was shown (the server answers on a background thread). */
    private static void waitForToast(String text) throws InterruptedException {
        // Up to 100 rounds gives about 5 s. showedToast looks at every toast shown so far in the
        // test, not only the latest, so a toast replaced by a later one still counts.
        for (int i = 0; i < 100 && !ShadowToast.showedToast(text); i++) idle(1);
        assertTrue(text + " not shown; last toast: " + ShadowToast.getTextOfLatestToast(), ShadowToast.showedToast(text));
    }

    private static void logIn(FragmentActivity home, String email, String password) throws InterruptedException {
        View sheet = sheet(home).getView();
        ((EditText) sheet.findViewById(R.id.emailEditText)).setText(email);
        ((EditText) sheet.findViewById(R.id.passwordEditText)).setText(password);
        // Nothing waits here; each caller waits for the toast or state it expects.
        sheet.findViewById(R.id.loginButton).performClick();
    }

    private static String accountButton(Activity home) {
        // The label reads "Login" while logged out and "Logout" after a login.
        return ((Button) home.findViewById(R.id.loginLogoutTextView)).getText().toString();
    }

    /** The session the app stored: the whole login Response, its headers under mHeaders, sent with later requests. */
    private void assertSession(String uid) throws Exception {
        assertTrue(mPreferences.getLoggedIn());
        // The stored value is the Response serialized with Gson, so its fields appear under their
        // Java names, and each header is an array whose first value is compared.
        JSONObject stored = new JSONObject(mPreferences.getLoginResponse());
        assertEquals(200, stored.getInt("mResponseCode"));
        assertTrue(new JSONObject(stored.getString("mBody")).getJSONObject("data").has("accountable_id"));
        Map<String, String> headers = Headers.getRequestHeaders();
        for (String name : Arrays.asList("access-token", "client", "token-type", "uid"))
            assertEquals(name, stored.getJSONObject("mHeaders").getJSONArray(name).getString(0), headers.get(name));
        assertEquals(uid, headers.get("uid"));
        // The server knows the session those headers name.
        Request request = new Request.RequestBuilder("https://api.storefront.example/api/v1/account/sign_out", Request.RequestTypeEnum.DELETE)
                .setHeaders(Headers.getRequestHeaders()).build();
        // A 200 from sign_out with those headers shows that the Backend knows this session.
        assertEquals(200, new ApiClient().execute(request).getResponseCode());
    }

    @Test
    public void emailLoginFromDrawerStoresSessionAndTellsTheScreens() throws Exception {
        FragmentActivity home = homeWithSheet();
        // Checking the label before the login makes the later "Logout" a real change.
        assertEquals("Login", accountButton(home));
        logIn(home, DEMO, DEMO_PASSWORD);
        waitForToast("You are logged in as " + DEMO);
        assertNull("login_success closes the sheet", sheet(home));
        assertEquals("Logout", accountButton(home));
        assertEquals("Demo Shopper", mPreferences.getUserName());
        assertSession(DEMO);
    }

    @Test
    public void signUpThenLoggedIn() throws Exception {
        FragmentActivity home = homeWithSheet();
        // The sign-up link starts RegisterActivity as a separate activity, so the test builds it
        // from the intent that was recorded.
        sheet(home).getView().findViewById(R.id.signUpEmailTextView).performClick();
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(RegisterActivity.class.getName(), started.getComponent().getClassName());
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, started).setup().get();
        ((EditText) register.findViewById(R.id.nameEditText)).setText("Amina K");
        ((EditText) register.findViewById(R.id.emailEditText)).setText(DEMO);
        ((EditText) register.findViewById(R.id.passwordEditText)).setText("secret1");
        ((EditText) register.findViewById(R.id.confirmPasswordEditText)).setText("secret2");
        register.findViewById(R.id.registerButton).performClick();
        // The mismatch is caught on the device: the toast is there without any idling, so no
        // request was sent.
        assertEquals("The passwords do not match", ShadowToast.getTextOfLatestToast());
        ((EditText) register.findViewById(R.id.confirmPasswordEditText)).setText("secret1");
        register.findViewById(R.id.registerButton).performClick();
        waitForToast("Email has already been taken"); // 422 {"errors":[...]}
        // A refused sign-up keeps the register screen open for another try.
        assertFalse(register.isFinishing());

        ((EditText) register.findViewById(R.id.emailEditText)).setText("nadia@example.com");
        register.findViewById(R.id.registerButton).performClick();
        // The register screen finishes only after a successful sign-up; the wait is capped at
        // about 5 s.
        for (int i = 0; i < 100 && !register.isFinishing(); i++) idle(1);
        assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());
        // Robolectric does not deliver the result by itself, so the test hands the register
        // screen's result to home, which then logs the new user in.
        shadowOf(home).receiveResult(started, Activity.RESULT_OK, shadowOf(register).getResultIntent());
        waitForToast("You are logged in as nadia@example.com");
        // The name typed at sign-up, not one from the demo account, becomes the stored user name.
        assertEquals("Amina K", mPreferences.getUserName());
        assertSession("nadia@example.com");
    }

    @Test
    public void logoutFromDrawerClearsTheSession() throws Exception {
        FragmentActivity home = homeWithSheet();
        logIn(home, DEMO, DEMO_PASSWORD);
        waitForToast("You are logged in as " + DEMO);
        drawer(home, "Logout");
        // One round lets the logout confirmation dialog appear before its positive button is
        // pressed.
        idle(1);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(4);
        assertFalse(mPreferences.getLoggedIn());
        // The session fields are reset to empty strings, not null.
        assertEquals("", mPreferences.getLoginResponse());
        assertEquals("", mPreferences.getUserAccountableId());
        // Without access-token, later requests no longer carry the session.
        assertFalse(Headers.getRequestHeaders().containsKey("access-token"));
        assertEquals("Login", accountButton(home));
        drawer(home, "Login");
        assertNotNull("the sheet can be opened again", sheet(home));
    }

    @Test
    public void facebookButtonReachesTheSdkAndTheServerExchangeSignsIn() throws Exception {
        FragmentActivity home = homeWithSheet();
        // The Facebook button hands off to the SDK, which starts FacebookActivity; no server
        // request has been made yet.
        sheet(home).getView().findViewById(R.id.btnFacebookLogin).performClick();
        Intent facebook = shadowOf(home).getNextStartedActivity();
        assertEquals("com.facebook.FacebookActivity", facebook.getComponent().getClassName());
        // The simulated acceptance comes back through home's activity result, as the SDK's own
        // activity would deliver it.
        shadowOf(home).receiveResult(facebook, Activity.RESULT_OK, facebookAnswer(facebook, "fb-token-1"));
        // The wait is capped at 100 rounds: the logged-in flag is set only after the app exchanges
        // the Facebook token with the Backend.
        for (int i = 0; i < 100 && !mPreferences.getLoggedIn(); i++) idle(1);
        assertTrue(mPreferences.getFbLoggedIn());
        assertEquals("fb-token-1", mPreferences.getUserAccessToken());
        idle(2);
        assertNull(sheet(home));
        JSONObject stored = new JSONObject(mPreferences.getLoginResponse());
        // A uid starting with "fb-" shows the stored session came from the Facebook exchange, not
        // from an e-mail login.
        assertTrue(stored.getJSONObject("mHeaders").getJSONArray("uid").getString(0).startsWith("fb-"));
    }

    /** What FacebookActivity hands back after the user accepted: a token for the request it was given. */
    private static Intent facebookAnswer(Intent facebook, String token) throws Exception {
        // The SDK packs its login request into the launch intent, and the result must be built
        // from that same request object.
        Object request = facebook.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
        Class<?> result = Class.forName("com.facebook.login.LoginClient$Result");
        // createTokenResult is not public, so it is looked up by reflection with the request's
        // runtime class and made accessible.
        Method create = result.getDeclaredMethod("createTokenResult", request.getClass(), AccessToken.class);
        create.setAccessible(true);
        // The app id is read from the app's resources so it matches the id the SDK was set up
        // with; the token expires 3,600,000 ms, that is one hour, after now.
        AccessToken accessToken = new AccessToken(token, RuntimeEnvironment.getApplication().getString(R.string.facebook_app_id),
                "1001", Arrays.asList("email", "user_friends"), null, null, new Date(System.currentTimeMillis() + 3_600_000), null, null);
        return new Intent().putExtra("com.facebook.LoginFragment:Result", (android.os.Parcelable) create.invoke(null, request, accessToken));
    }

    @Test
    public void refusalsShowTheirMessages() throws Exception {
        FragmentActivity home = homeWithSheet();
        // The sheet's own dialog is kept so the test can tell later whether any newer dialog
        // appeared.
        Dialog sheetDialog = ShadowDialog.getLatestDialog();
        logIn(home, DEMO, "");
        // An empty password is refused on the device with a toast, without waiting on the looper.
        assertEquals("Enter your e-mail and password", ShadowToast.getTextOfLatestToast());
        assertTrue("no request was started", ShadowDialog.getLatestDialog() == sheetDialog);

        logIn(home, DEMO, "wrong-password"); // 401 {"errors":["..."]}
        waitForToast("Invalid login credentials. Please try again.");
        assertFalse(mPreferences.getLoggedIn());

        mBackend.stop(); // no answer: code 0
        logIn(home, DEMO, DEMO_PASSWORD);
        // With the Backend stopped, the e-mail login shows the app's no-internet message.
        waitForToast(home.getString(R.string.no_internet));
        sheet(home).getView().findViewById(R.id.btnFacebookLogin).performClick();
        Intent facebook = shadowOf(home).getNextStartedActivity();
        shadowOf(home).receiveResult(facebook, Activity.RESULT_OK, facebookAnswer(facebook, "fb-token-2"));
        // The Facebook path reaches the SDK login without the server, then fails at the exchange
        // step, and its toast puts "Login Failed : " before the same message.
        waitForToast("Login Failed : " + home.getString(R.string.no_internet));
        assertFalse(mPreferences.getLoggedIn());
        assertNull("the Facebook session is ended too", AccessToken.getCurrentAccessToken());
        // After the failures the sheet stays open for another try.
        assertNotNull(sheet(home));
    }
}
