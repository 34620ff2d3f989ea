/*
 * Takes a signed-in shopper from the Cart tab through PaymentActivity and each way to pay, against
 * a local Backend started per test, and checks both what the screens show and the order records
 * the backend keeps. shopper seeds the account with the app's own ApiClient: sign-in, one address,
 * then cart lines; checkout opens the Cart tab and taps Place Order. Robolectric does not launch
 * the activities the app starts, so next and awaitNext build each started intent by hand, and
 * results of startActivityForResult are handed back with receiveResult. Records with no API, such
 * as orders, texts and wallet money, are read or set by reflection on the backend's private
 * fields.
 */
package com.synera.android;

import static com.synera.android.StartTest.texts;
import static com.synera.android.StartTest.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.andexert.library.RippleView;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.synera.android.Utils.SharedPreferencesManager;
import com.synera.android.network.ApiClient;
import com.synera.android.network.Headers;
import com.synera.android.network.Request;
import com.synera.android.network.Response;
import com.synera.android.ui.activities.OrderInformationActivity;
import com.synera.android.ui.activities.PaymentActivity;
import com.synera.android.ui.activities.PaypalCreditcardWebview;
import com.synera.android.ui.activities.QuickCodActivity;
import com.synera.android.ui.activities.TabbedHomeActivity;
import com.synera.android.ui.activities.ThankYouActivity;
import com.synera.android.ui.activities.VerifyOtpActivity;
import com.payu.payuui.Activity.PaymentsActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;
import java.net.URL;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import backend.Backend;

/** Checkout from the start: payment options, each way to pay, quick COD with its OTP, and the order result. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class CheckoutTest {

    /**
     * Base of every request this class sends itself; only the path after it varies, and the
     * assertions on backend state after each send show the requests reach the local backend.
     */
    private static final String API = "https://api.shop.example/api/v1/";
    /**
     * One abaya, variant and quantity given as numbers.
     */
    private static final String ABAYA = "{\"design_id\":1001,\"variant_id\":10012,\"quantity\":1}";
    private Backend mBackend;
    private SharedPreferencesManager mPreferences;

    @Before
    public void setUp() throws Exception {
        SignInTest.forgetEarlierTests();
        mBackend = Backend.start(0);
        mPreferences = new SharedPreferencesManager(RuntimeEnvironment.getApplication());
        mPreferences.setStagingApkTest(true);
        // No offline switch here: tests that need a lost connection stop the backend instead.
        mPreferences.setServerIp("http://127.0.0.1:" + mBackend.port() + "/api/v1/");
    }

    @After
    public void tearDown() {
        mBackend.stop();
    }

    // ---------------------------------------------------------------- the shopper before checkout

    /** The demo user's record on the backend (Data.User). */
    @SuppressWarnings("unchecked")
    private Object demoUser() throws Exception {
        // The record is looked up again on every call, so a user created or replaced by sign-in is
        // always the one read.
        Field data = Backend.class.getDeclaredField("data");
        data.setAccessible(true);
        Object store = data.get(mBackend);
        Field users = store.getClass().getDeclaredField("usersByUid");
        users.setAccessible(true);
        // Keyed by uid; without a record for this uid the result is null and slotField then
        // throws.
        return ((Map<String, Object>) users.get(store)).get("demo@example.com");
    }

    /** A field of the demo user's record, such as "orders", "texts" or "refundMoney". */
    private Field slotField(String name) throws Exception {
        // The field is found on the record's runtime class, so any name the record declares works,
        // of any type.
        Field field = demoUser().getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    @SuppressWarnings("unchecked")
    private <T> T slot(String name) throws Exception {
        // Each call reads the live value at that moment. For lists, the returned object is the
        // backend's own list, so later server changes show through it.
        return (T) slotField(name).get(demoUser());
    }

    private static Response send(String path, Request.RequestTypeEnum type, String json) throws Exception {
        // A null json sends no body, as for GET and DELETE.
        Request.RequestBuilder builder = new Request.RequestBuilder(API + path, type).setHeaders(Headers.getRequestHeaders());
        if (json != null) builder.setBodyJson(new JSONObject(json));
        return new ApiClient().execute(builder.build());
    }

    /**
     * The shopper before checkout: signed in as the login sheet leaves it, an address saved (and listed in preferences as the
     * account screen keeps it), and the designs put in the cart as the product page does.
     */
    private void shopper(String pincode, String phone, String... lineItems) throws Exception {
        // Signing in first makes the address and cart calls carry the signed-in headers, so they
        // reach the demo user's records.
        Response response = StartTest.signIn("demo@example.com");
        // 201 is the created status the address POST answers with.
        assertEquals(201, send("user/addresses", Request.RequestTypeEnum.POST, "{\"address\":{\"name\":\"Amina Khan\",\"street_address_line_1\":"
                + "\"12 Palm Road\",\"city\":\"Mumbai\",\"state\":\"Maharashtra\",\"country\":\"India\",\"pincode\":\"" + pincode
                + "\",\"phone\":\"" + phone + "\"}}").getResponseCode());
        // The address list is copied into preferences because the screens read saved addresses
        // there; the payment screen's address line comes from it.
        mPreferences.setAddresses(send("user/addresses", Request.RequestTypeEnum.GET, null).getBody());
        // The varargs are joined into one line_items array, so a single POST adds every design.
        response = send("user/cart/line_item", Request.RequestTypeEnum.POST, "{\"line_items\":[" + String.join(",", lineItems) + "]}");
        assertEquals(response.getBody(), 200, response.getResponseCode());
    }

    // ---------------------------------------------------------------- taps and screens

    /** Lets the background tasks answer and the main looper run, for about rounds x 100 ms. */
    private static void idle(int rounds) throws InterruptedException {
        // Each round is 50 ms of looper time plus 50 ms of real sleep, enough for background
        // requests to post their answers.
        for (int i = 0; i < rounds; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }

    private static View viewWithText(View view, String text) {
        // Only an exact match of the whole text counts, and only on a shown view.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()) && view.isShown()) return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = viewWithText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    /** Taps what shows the text: the RippleView around it runs its ripple to completion, else its nearest clickable parent is clicked. */
    private static void tap(Activity activity, String text) throws InterruptedException {
        View view = viewWithText(activity.getWindow().getDecorView(), text);
        assertTrue(text + " not in " + texts(activity.getWindow().getDecorView()), view != null);
        // Two climbs start from the same matched view: one looks for a RippleView, the other for
        // the nearest clickable view.
        View ripple = view;
        while (!(ripple instanceof RippleView) && ripple.getParent() instanceof View) ripple = (View) ripple.getParent();
        while (!view.isClickable() && view.getParent() instanceof View) view = (View) view.getParent();
        // A RippleView ancestor wins even when a clickable view lies between it and the text.
        if (ripple instanceof RippleView) {
            ((RippleView) ripple).animateRipple(1, 1);
            Canvas canvas = new Canvas(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
            // 200 draws on a small bitmap step the ripple's frames until it reports the click;
            // nothing is clicked directly.
            for (int i = 0; i < 200; i++) ripple.draw(canvas);
        } else {
            view.performClick();
        }
        // Two rounds after every tap let the click's first effects run before the caller checks
        // the screen.
        idle(2);
    }

    private static void waitForToast(String text) throws InterruptedException {
        // Up to 200 rounds, about twenty seconds; only the latest toast is compared, so an earlier
        // toast with the same text would not count once replaced.
        for (int i = 0; i < 200 && !text.equals(ShadowToast.getTextOfLatestToast()); i++) idle(1);
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    /** The activity that the screen started last, created with the intent it was given. */
    private static Activity next(Activity from) {
        // getNextStartedActivity removes the intent from the queue, so a second call sees the next
        // one.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("nothing started from " + from.getClass().getSimpleName(), intent != null);
        // The class comes from the intent's component; setup runs create, start and resume on the
        // built activity.
        return Robolectric.buildActivity(shadowOf(intent).getIntentClass().asSubclass(Activity.class), intent).setup().get();
    }

    /** From the launcher to the Cart tab, then "Place Order": the payment screen. */
    private static Activity checkout() throws Exception {
        Activity home = StartTest.start(new Intent(Intent.ACTION_MAIN));
        TabLayout tabs = (TabLayout) home.findViewById(R.id.bottomTabLayout);
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(1).performClick();
        // The button label includes the amount, so it is matched by prefix through waitForText.
        waitForText(home, "Place Order for", 200);
        // The button's current label is read and tapped as it stands, whatever amount it shows.
        tap(home, ((TextView) home.findViewById(R.id.placeOrderButton)).getText().toString());
        Activity payment = next(home);
        assertEquals(PaymentActivity.class, payment.getClass());
        return payment;
    }

    // ---------------------------------------------------------------- the payment screen

    @Test
    public void paymentScreenShowsSummaryAddressAndOptions() throws Exception {
        // Three pieces in all: one abaya and two hijabs.
        shopper("400001", "9876543210", ABAYA, "{\"design_id\":1003,\"quantity\":2}");
        Activity payment = checkout();
        // 2399 + 2 × 499 = 3397, with no shipping charge at this amount.
        waitForText(payment, "\u20B93397");
        String shown = texts(payment.getWindow().getDecorView());
        assertTrue(shown, shown.contains("3 Items") && shown.contains("Amina Khan") && shown.contains("Maharashtra - 400001"));
        assertTrue(shown, shown.contains("Credit / Debit Card") && shown.contains("Net Banking") && shown.contains("Paytm") && shown.contains("Bank Deposit"));
    }

    // ---------------------------------------------------------------- bank deposit, the order result

    /** Runs the looper until the screen starts another, then that one. */
    private static Activity awaitNext(Activity from) throws InterruptedException {
        // peekNextStartedActivity leaves the intent queued, so next can still take it.
        for (int i = 0; i < 100 && shadowOf(from).peekNextStartedActivity() == null; i++) idle(1);
        return next(from);
    }

    @Test
    public void bankDepositPlacesTheOrderAndThankYouShowsIt() throws Exception {
        shopper("400001", "9876543210", ABAYA);
        Activity payment = checkout();
        waitForText(payment, "Bank Deposit");
        tap(payment, "Bank Deposit");
        // The deposit terms appear only once Bank Deposit is chosen.
        waitForText(payment, "Deposit the amount in our bank account within 3 days; the order ships once it arrives.");
        tap(payment, "Place Order");
        Activity thanks = awaitNext(payment);
        assertEquals(ThankYouActivity.class, thanks.getClass());
        // The payment screen finishes itself after starting the thank-you screen.
        assertTrue(payment.isFinishing());
        String shown = texts(thanks.getWindow().getDecorView());
        // SY100001 is the first order number on a fresh backend.
        assertTrue(shown, shown.contains("Order Placed Successfully") && shown.contains(" SY100001"));
        List<JsonObject> orders = slot("orders");
        assertEquals("Bank Deposit", orders.get(0).get("pay_type").getAsString());
        assertEquals("new", orders.get(0).get("state").getAsString());
        // Placing the order emptied the server cart.
        assertTrue(this.<List<JsonObject>>slot("cart").isEmpty());

        tap(thanks, "View Order");
        Intent view = shadowOf(thanks).getNextStartedActivity();
        assertEquals(OrderInformationActivity.class.getName(), view.getComponent().getClassName());
        // The order id and number go over as string extras, "1" being the first order's id.
        assertEquals("1", view.getStringExtra("orderId"));
        assertEquals("SY100001", view.getStringExtra("orderNumber"));
    }

    // ---------------------------------------------------------------- the gateways

    /** The card form as a shopper fills it; the expiry comes from the month/year picker (this month). */
    private static void fillCard(Activity payment) throws InterruptedException {
        ((EditText) payment.findViewById(R.id.nameOnCardEditText)).setText("Amina Khan");
        // Digits are appended one at a time, as typing would enter them, so any listener on the
        // field sees each key.
        for (char digit : "5123456789012346".toCharArray()) ((EditText) payment.findViewById(R.id.cardNumberEditText)).append(String.valueOf(digit));
        ((EditText) payment.findViewById(R.id.cvvEditText)).setText("123");
        // The expiry field opens a month and year picker; its positive button accepts what the
        // picker shows.
        payment.findViewById(R.id.expiryMonthEditText).performClick();
        idle(2);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(2);
    }

    /** PayU's payment screen as the card form starts it (request 100); its answer goes back to the payment screen. */
    private static void payAtPayU(Activity payment) throws InterruptedException {
        ShadowActivity.IntentForResult started;
        // Intents started for a result are drained until PayU's PaymentsActivity comes up; any
        // other started intent is dropped.
        do started = shadowOf(payment).getNextStartedActivityForResult();
        while (started != null && !PaymentsActivity.class.getName().equals(started.intent.getComponent().getClassName()));
        assertTrue("PayU not started", started != null);
        // 100 is the request code the card form uses for PayU.
        assertEquals(100, started.requestCode);
        // The PayU screen is only created, never used, so whatever result it holds after setup is
        // what goes back.
        Activity payu = Robolectric.buildActivity(PaymentsActivity.class, started.intent).setup().get();
        // receiveResult runs the payment screen's onActivityResult with PayU's code and data.
        shadowOf(payment).receiveResult(started.intent, shadowOf(payu).getResultCode(), shadowOf(payu).getResultIntent());
        idle(2);
    }

    /** The order waits for its gateway: unpaid, and the cart keeps its lines for another try. */
    private void assertAwaitingPayment(String payType) throws Exception {
        // Exactly one order exists, still pending payment, and the cart keeps its one line.
        List<JsonObject> orders = slot("orders");
        assertEquals(1, orders.size());
        assertEquals(payType, orders.get(0).get("pay_type").getAsString());
        assertEquals("pending", orders.get(0).get("payment_state").getAsString());
        assertEquals(1, this.<List<JsonObject>>slot("cart").size());
    }

    @Test
    public void newCardCreatesTheOrderAndPayUUnpaidShowsTheFailure() throws Exception {
        shopper("400001", "9876543210", ABAYA);
        Activity payment = checkout();
        waitForText(payment, "Credit / Debit Card");
        tap(payment, "Credit / Debit Card");
        tap(payment, "Pay Now");
        // The card form's fragment appears once Pay Now was tapped; the order already exists at
        // that point, before any card details are typed.
        for (int i = 0; i < 100 && ((FragmentActivity) payment).getSupportFragmentManager().findFragmentByTag("CardDetailFragment") == null; i++) idle(1);
        assertAwaitingPayment("Credit Card");
        fillCard(payment);
        tap(payment, "Pay Now");
        payAtPayU(payment);
        // The failure screen is the next activity the payment screen started after PayU's answer.
        Activity result = next(payment);
        assertTrue(texts(result.getWindow().getDecorView()).contains("Order could not be placed"));
        assertEquals("Order Failed", ((AppCompatActivity) result).getSupportActionBar().getTitle());
        assertAwaitingPayment("Credit Card");
        // The post goes straight to the server with no app headers, as a gateway's own call would.
        HashMap<String, String> payuPost = new HashMap<>(); // a "success" post without the reverse hash made with the server's salt
        payuPost.put("txnid", "SY100001");
        payuPost.put("status", "success");
        payuPost.put("hash", "0");
        Response answer = new ApiClient().execute(new Request.RequestBuilder(API + "orders/payu_response", Request.RequestTypeEnum.POST)
                .setHeaders(new HashMap<String, String>()).setBody(payuPost).build());
        // The server answers failure despite the success status, and the order's payment_state
        // turns from pending to failed.
        assertTrue(answer.getBody(), answer.getBody().contains("\"status\":\"failure\""));
        assertEquals("failed", this.<List<JsonObject>>slot("orders").get(0).get("payment_state").getAsString());
    }

    @Test
    public void savedCardsNeedPayUSoANewCardIsUsed() throws Exception {
        shopper("400001", "9876543210", ABAYA);
        Activity payment = checkout();
        waitForText(payment, "Saved Cards");
        tap(payment, "Saved Cards");
        waitForToast("Error Loading Saved Cards");
        // 300 rounds, about thirty seconds, outlast the fetch's watchdog.
        waitForText(payment, "Pay with a New Card", 300); // after the fetch's 15 s watchdog
        assertTrue(texts(payment.getWindow().getDecorView()).contains("No saved cards"));
        tap(payment, "Pay with a New Card");
        // Same card flow as a new card: the order is created as soon as the card form opens.
        for (int i = 0; i < 100 && ((FragmentActivity) payment).getSupportFragmentManager().findFragmentByTag("CardDetailFragment") == null; i++) idle(1);
        assertAwaitingPayment("Credit Card");
        fillCard(payment);
        tap(payment, "Pay Now");
        payAtPayU(payment);
        assertTrue(texts(next(payment).getWindow().getDecorView()).contains("Order could not be placed"));
    }

    @Test
    public void netBankingNeedsPayUsBankListFirst() throws Exception {
        shopper("400001", "9876543210", ABAYA);
        Activity payment = checkout();
        waitForText(payment, "Net Banking");
        tap(payment, "Net Banking");
        tap(payment, "Pay Now");
        // The bank list comes from PayU before anything else, so its failure leaves the button as
        // Get Banks List and no order is created.
        waitForToast("Unable to fetch Banks List");
        assertTrue(texts(payment.getWindow().getDecorView()).contains("Get Banks List"));
        assertTrue(this.<List<JsonObject>>slot("orders").isEmpty());
    }

    @Test
    public void paytmCreatesTheOrderAndItsUnpaidAnswerIsShown() throws Exception {
        shopper("400001", "9876543210", ABAYA);
        Activity payment = checkout();
        waitForText(payment, "Paytm");
        tap(payment, "Paytm");
        tap(payment, "Pay with Paytm");
        // The Paytm step reports it is unavailable, yet the order was already created and waits
        // unpaid.
        waitForText(payment, "Paytm is not available in this build");
        assertAwaitingPayment("Paytm");
    }

    @Test
    public void payPalPageAnswersUnpaidAndTheFailureIsShown() throws Exception {
        shopper("400001", "9876543210", ABAYA);
        // The address's id is read from the backend's record so the PUT changes that same address.
        int address = this.<List<JsonObject>>slot("addresses").get(0).get("id").getAsInt(); // the shopper moved to Dubai: PayPal is offered
        assertEquals(200, send("user/addresses/" + address, Request.RequestTypeEnum.PUT, "{\"address\":{\"city\":\"Dubai\",\"state\":\"Dubai\","
                + "\"country\":\"United Arab Emirates\",\"pincode\":\"00000\"}}").getResponseCode());
        // Preferences are refreshed so the payment screen reads the new country.
        mPreferences.setAddresses(send("user/addresses", Request.RequestTypeEnum.GET, null).getBody());
        Activity payment = checkout();
        waitForText(payment, "PayPal");
        tap(payment, "PayPal");
        ShadowActivity.IntentForResult started = null;
        // Tapping PayPal starts the web page for a result; this polls up to 100 rounds for it.
        for (int i = 0; i < 100 && (started = shadowOf(payment).getNextStartedActivityForResult()) == null; i++) idle(1);
        assertEquals(PaypalCreditcardWebview.REQUEST_PAYPAL_CC, started.requestCode);
        assertAwaitingPayment("PayPal");
        Activity page = Robolectric.buildActivity(PaypalCreditcardWebview.class, started.intent).setup().get();
        ShadowWebView web = shadowOf((WebView) page.findViewById(R.id.webView));
        // ShadowWebView does not run pages, so the HTML it was asked to load is fetched directly;
        // the \A delimiter reads the whole stream as one token.
        String html = new Scanner(new URL(web.getLastLoadedUrl()).openStream(), "UTF-8").useDelimiter("\\A").next();
        assertTrue(html, html.contains("SY100001 is not paid"));
        // Captures the method name and the single-quoted argument of the first PayPal.name('...')
        // call in the page.
        Matcher call = Pattern.compile("PayPal\\.(\\w+)\\('(.*?)'\\)").matcher(html); // what the page tells the app's PayPal bridge
        assertTrue(html, call.find());
        // The object the page registered under the name PayPal; its method is invoked with the
        // captured argument, as the page's script would call it.
        Object bridge = web.getJavascriptInterface("PayPal");
        bridge.getClass().getMethod(call.group(1), String.class).invoke(bridge, call.group(2));
        idle(2);
        // The bridge call made the web page finish itself with a result.
        assertTrue(page.isFinishing());
        shadowOf(payment).receiveResult(started.intent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        Activity result = next(payment);
        assertTrue(texts(result.getWindow().getDecorView()).contains("Order could not be placed"));
        assertAwaitingPayment("PayPal");
    }

    // ---------------------------------------------------------------- a free order, and the options' failures

    @Test
    public void aZeroTotalOrderIsPlacedAtOnce() throws Exception {
        // One hijab: 499 plus 99 shipping, 598 to pay.
        shopper("400001", "9876543210", "{\"design_id\":1003}");
        // The refund money is set straight on the demo user's record, 1000, more than the 598
        // order.
        slotField("refundMoney").set(demoUser(), 1000.0); // refund money from an earlier return, applied in the cart
        // Applying the refund money in the cart covers the whole total, leaving zero to pay.
        assertEquals(200, send("user/cart/apply_refund_money", Request.RequestTypeEnum.PUT, null).getResponseCode());
        Activity payment = checkout();
        // No option is tapped: with nothing to pay, the payment screen goes straight to the
        // thank-you screen.
        Activity thanks = awaitNext(payment);
        assertTrue(texts(thanks.getWindow().getDecorView()).contains("Order Placed Successfully"));
        JsonObject order = this.<List<JsonObject>>slot("orders").get(0);
        assertEquals("paid", order.get("payment_state").getAsString());
        // 1000 - 598 = 402 is left as refund money.
        assertEquals(1000.0 - 598, (Double) slot("refundMoney"), 0.001);
    }

    @Test
    public void paymentFailuresShowWhatTheCodeShows() throws Exception {
        shopper("400001", "9876543210", ABAYA);
        Activity payment = checkout();
        waitForText(payment, "Bank Deposit");
        tap(payment, "Bank Deposit");
        // A copy is iterated because each DELETE removes the line from the live list being read.
        for (JsonObject line : new java.util.ArrayList<>(this.<List<JsonObject>>slot("cart"))) // the cart emptied on another device
            assertEquals(200, send("user/cart/line_item/" + line.get("id").getAsInt(), Request.RequestTypeEnum.DELETE, null).getResponseCode());
        tap(payment, "Place Order");
        // The server refuses with 422; its message is toasted and the home activity is started on
        // the Cart tab.
        waitForToast("Your cart is empty"); // 422: the server's message, then the Cart tab
        Intent cart = shadowOf(payment).getNextStartedActivity();
        assertEquals(TabbedHomeActivity.class.getName(), cart.getComponent().getClassName());
        assertTrue(payment.isFinishing());

        // The session ends on the server while the app still holds its old one.
        assertEquals(200, send("account/sign_out", Request.RequestTypeEnum.DELETE, null).getResponseCode()); // signed out elsewhere: 401
        // A new payment screen with an empty product list "[]"; its loading gets 401, and the
        // screen shows the message and the retry control.
        payment = Robolectric.buildActivity(PaymentActivity.class, new Intent(payment, PaymentActivity.class).putExtra("PRODUCT_DETAILS", "[]")).setup().get();
        waitForText(payment, "No internet connection");
        assertTrue(payment.findViewById(R.id.retry_button_ripple_container).isShown());
        // With the backend stopped, Retry gets code 0, the same message shows, and the scroll view
        // stays hidden.
        mBackend.stop(); // no connection: 0
        tap(payment, "Retry");
        waitForText(payment, "No internet connection");
        assertFalse(payment.findViewById(R.id.scrollView).isShown());
    }

    // ---------------------------------------------------------------- quick cash on delivery

    private static Activity sHome;

    /** The quick COD screen as the product page opens it for a pincode. */
    private static Activity quickCod(String pincode) {
        Activity home = sHome = StartTest.start(new Intent(Intent.ACTION_MAIN));
        // The pincode and source extras are the ones the product page passes.
        Intent intent = new Intent(home, QuickCodActivity.class).putExtra("pincode", pincode).putExtra("Source", "Quick COD");
        return Robolectric.buildActivity(QuickCodActivity.class, intent).setup().get();
    }

    /** "Change Address" in the footer: the address list marks the default address to ship to, and back returns it. */
    private static void chooseAddress(Activity cod) throws Exception {
        tap(cod, "Change Address");
        // The intent is peeked before next takes it, because receiveResult needs the same intent.
        Intent intent = shadowOf(cod).peekNextStartedActivity();
        Activity list = next(cod);
        waitForText(list, "Amina Khan");
        // Going back from the address list sets its result, which is handed to the quick COD
        // screen.
        list.onBackPressed();
        shadowOf(cod).receiveResult(intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        idle(2);
        waitForText(cod, "Place Order for");
    }

    /** The code in the last text message the backend sent to the shopper's phone. */
    private String textedCode() throws Exception {
        // The backend's record of messages sent to the demo user's phone; the last one holds the
        // newest code.
        List<String> texts = slot("texts");
        // The pattern takes the four digits before ": ... is your Synera code" text; a message in
        // another form fails the assertion.
        Matcher code = Pattern.compile(": (\\d{4}) is your Synera code").matcher(texts.get(texts.size() - 1));
        assertTrue(texts.toString(), code.find());
        return code.group(1);
    }

    /** Opens the OTP screen from the quick COD screen, types the code and verifies it; the answer goes back to quick COD. */
    private Activity verify(Activity cod, String code) throws Exception {
        // Peeked first so the same intent can carry the result back.
        Intent otpIntent = shadowOf(cod).peekNextStartedActivity();
        assertEquals(VerifyOtpActivity.class.getName(), otpIntent.getComponent().getClassName());
        Activity otp = next(cod);
        waitForText(otp, "You will receive a Text Message soon");
        ((EditText) otp.findViewById(R.id.otp_edit_text)).setText("0000");
        tap(otp, "Verify");
        waitForText(otp, "OTP not verified, please recheck OTP received");
        ((EditText) otp.findViewById(R.id.otp_edit_text)).setText(code == null ? textedCode() : code);
        tap(otp, "Verify");
        // Verifying finishes the OTP screen; polled up to 100 rounds.
        for (int i = 0; i < 100 && !otp.isFinishing(); i++) idle(1);
        assertEquals(Activity.RESULT_OK, shadowOf(otp).getResultCode());
        // RESULT_OK goes back with no data, as the quick COD screen needs only the code.
        shadowOf(cod).receiveResult(otpIntent, Activity.RESULT_OK, null);
        return otp;
    }

    @Test
    public void quickCodTextsACodeVerifiesItAndPlacesTheCodOrder() throws Exception {
        shopper("400001", "9876543210", ABAYA);
        Activity cod = quickCod("400001");
        // The quick COD total for one abaya is 2448.
        waitForText(cod, "Place Order for \u20B92448");
        String shown = texts(cod.getWindow().getDecorView());
        assertTrue(shown, shown.contains("Classic Black Nida Abaya") && shown.contains("Amina Khan") && shown.contains("\u20B92448.0"));
        chooseAddress(cod);
        // Tapping the order button opens the OTP screen, not the order.
        tap(cod, "Place Order for \u20B92448");
        verify(cod, null);
        Activity thanks = awaitNext(cod);
        assertTrue(texts(thanks.getWindow().getDecorView()).contains("Order Placed Successfully"));
        JsonObject order = this.<List<JsonObject>>slot("orders").get(0);
        assertEquals("Cash On Delivery", order.get("pay_type").getAsString());
        // The order's total matches the 2448 shown on the button.
        assertEquals(2448.0, order.get("total").getAsDouble(), 0.001);
        assertTrue(this.<List<JsonObject>>slot("cart").isEmpty());

        // The home screen's cached cart still holds the abaya from its last load.
        assertTrue(mPreferences.getCartResponseCache().contains("Classic Black Nida Abaya")); // as home last loaded it
        tap(thanks, "Continue Shopping");
        Activity home = next(thanks);
        assertEquals(TabbedHomeActivity.class, home.getClass());
        assertEquals("home", home.getIntent().getStringExtra("target"));
        // Continue Shopping makes home reload the cart, which now answers empty, so the cache
        // clears; polled up to 100 rounds.
        for (int i = 0; i < 100 && !TextUtils.isEmpty(mPreferences.getCartResponseCache()); i++) idle(1);
        assertTrue(TextUtils.isEmpty(mPreferences.getCartResponseCache())); // the cart refreshed: empty
    }

    @Test
    public void quickCodCartChanges() throws Exception {
        // Three lines: the abaya and two hijabs, one piece each.
        shopper("400001", "9876543210", ABAYA, "{\"design_id\":1003}", "{\"design_id\":1004}");
        Activity cod = quickCod("400001");
        waitForText(cod, "Jersey Instant Hijab");
        RecyclerView list = (RecyclerView) cod.findViewById(R.id.quickCodListView);
        // Row 0 is the first line added, the abaya.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.quantitySpinner).performClick(); // quantity 1 -> 2
        idle(2);
        // The quantity list's entry at index 1.
        choose(1);
        waitForText(cod, "Item Updated Successfully");
        // Two abayas at 2399 make 4798.
        waitForText(cod, " \u20B94798");
        TextView count = (TextView) sHome.findViewById(R.id.cartCountTextView);
        // The home's count becomes 4: two abayas plus the two hijabs.
        for (int i = 0; i < 100 && !"4".contentEquals(count.getText()); i++) idle(1);
        assertEquals("4", count.getText().toString()); // the home's cart count follows
        ((EditText) cod.findViewById(R.id.coupon_code_editText)).setText("SAVE99");
        tap(cod, "Apply");
        waitForText(cod, "coupon SAVE99 is invalid");
        ((EditText) cod.findViewById(R.id.coupon_code_editText)).setText("EID10");
        tap(cod, "Apply");
        waitForText(cod, "Applied Discount Coupon - EID10: \u20B9589 off");
        // Choice 0 removes the jersey hijab from the cart.
        removeOrMove(cod, "Jersey Instant Hijab", 0);
        waitForText(cod, "Item deleted Successfully");
        // Choice 1 moves the chiffon hijab to the wishlist.
        removeOrMove(cod, "Chiffon Everyday Hijab", 1);
        waitForText(cod, "Item successfully moved to Wish List");
        // Only the abaya line is left, and the wishlist now holds design 1003.
        assertEquals(1, this.<List<JsonObject>>slot("cart").size());
        assertTrue(this.<Map<Integer, Long>>slot("wishlist").containsKey(1003));

        ListView drawer = (ListView) sHome.findViewById(R.id.drawerListView); // logged out from the home screen's drawer
        // Every drawer entry labelled Logout is clicked; the click passes no view.
        for (int i = 0; i < drawer.getAdapter().getCount(); i++)
            if ("Logout".equals(drawer.getAdapter().getItem(i))) drawer.performItemClick(null, i, i);
        idle(1);
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        for (int i = 0; i < 100 && !cod.isFinishing(); i++) idle(1);
        assertTrue(cod.isFinishing()); // the cart reloads without the session: the server refuses it and the screen closes
    }

    /** Picks an item of the list dialog on screen (the app's androidx dialogs). */
    private static void choose(int item) throws InterruptedException {
        // getChildAt counts only rows already laid out, from the first visible one.
        ListView items = ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        items.performItemClick(items.getChildAt(item), item, item);
        idle(2);
    }

    /** The remove button of the row that shows the title, then "Remove from cart" (0) or "Move to wishlist" (1). */
    private static void removeOrMove(Activity cod, String title, int choice) throws InterruptedException {
        waitForText(cod, title);
        RecyclerView list = (RecyclerView) cod.findViewById(R.id.quickCodListView);
        // Every laid-out row that shows the title gets its remove button clicked.
        for (int i = 0; i < list.getChildCount(); i++)
            if (texts(list.getChildAt(i)).contains(title)) list.getChildAt(i).findViewById(R.id.removeImageButton).performClick();
        idle(2);
        choose(choice);
        idle(2);
    }

    @Test
    public void quickCodFailures() throws Exception {
        shopper("400001", "9876543210", ABAYA);
        Activity cod = quickCod("400001");
        waitForText(cod, "Place Order for \u20B92448");
        chooseAddress(cod);
        tap(cod, "Place Order for \u20B92448");
        // While the code is checked, a design without cash on delivery joins the cart from another screen.
        assertEquals(200, send("user/cart/line_item", Request.RequestTypeEnum.POST, "{\"line_items\":[{\"design_id\":1005,\"variant_id\":10051}]}").getResponseCode());
        verify(cod, null);
        // The server refuses the order with 422; its message is toasted and the cart is shown
        // again.
        waitForToast("Cash on delivery is not available for this order"); // 422: the server's message, then the cart again
        waitForText(cod, "COD not available");
        // No order was created.
        assertTrue(this.<List<JsonObject>>slot("orders").isEmpty());


        // A copy is iterated because each DELETE changes the live list.
        for (JsonObject line : new java.util.ArrayList<>(this.<List<JsonObject>>slot("cart"))) // emptied from another screen: 204 closes it
            assertEquals(200, send("user/cart/line_item/" + line.get("id").getAsInt(), Request.RequestTypeEnum.DELETE, null).getResponseCode());
        // A new quick COD screen with the same intent; the empty cart answers 204 and the screen
        // closes.
        Activity empty = Robolectric.buildActivity(QuickCodActivity.class, cod.getIntent()).setup().get();
        for (int i = 0; i < 100 && !empty.isFinishing(); i++) idle(1);
        assertTrue(empty.isFinishing());

        // The abaya goes back without checking the answer; with the code still verified, no OTP
        // screen comes this time.
        send("user/cart/line_item", Request.RequestTypeEnum.POST, "{\"line_items\":[" + ABAYA + "]}"); // the code stays verified
        Activity again = Robolectric.buildActivity(QuickCodActivity.class, cod.getIntent()).setup().get();
        waitForText(again, "Place Order for \u20B92448");
        assertEquals(200, send("account/sign_out", Request.RequestTypeEnum.DELETE, null).getResponseCode()); // the session ends on the server
        // The order attempt now meets a closed session.
        tap(again, "Place Order for \u20B92448");
        // The 401 answer is toasted and the button is enabled again for another try; still no
        // order exists.
        waitForToast("Some Error Ocurred"); // 401: the button is back to try again
        waitForText(again, "Place Order for \u20B92448");
        assertTrue(again.findViewById(R.id.rippleView).isEnabled());
        assertTrue(this.<List<JsonObject>>slot("orders").isEmpty());
        // A new quick COD screen with the backend stopped gets code 0 and shows the retry control.
        mBackend.stop(); // 0: no connection
        Activity offline = Robolectric.buildActivity(QuickCodActivity.class, cod.getIntent()).setup().get();
        waitForText(offline, "No internet connection");
        assertTrue(offline.findViewById(R.id.retry_button_ripple_container).isShown());
    }
}
