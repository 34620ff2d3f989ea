/*
 * Exercises the orders screens under Robolectric: the order list by state tab, an order's details,
 * and the order-status screen a push opens. Each test starts a Backend, points the app at it,
 * signs in, adds an address and places orders with the same API calls as checkout. Order records
 * are then edited in the backend's data by reflection, to make them cancelled, dispatched,
 * delivered or unreadable. Screens are driven by tapping RippleViews and selecting tabs, polling
 * the main looper with real sleeps, and their visible text is compared with exact multi-line
 * strings. Errors come from port 1, records with a field removed, or a server-side sign-out.
 */
package com.synera.android;

import static com.synera.android.StartTest.next;
import static com.synera.android.StartTest.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;


import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.andexert.library.RippleView;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.synera.android.Utils.SharedPreferencesManager;
import com.synera.android.network.ApiClient;
import com.synera.android.network.Headers;
import com.synera.android.network.Request;
import com.synera.android.network.Response;
import com.synera.android.ui.activities.OrderInformationActivity;
import com.synera.android.ui.activities.OrdersActivity;
import com.synera.android.ui.activities.OrdersNotificationsActivity;
import com.synera.android.ui.activities.ReturnReasonsActivity;
import com.synera.android.ui.activities.ReturnSelectionActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import backend.Backend;

/** My orders, an order's details and the order-status screen of a notification, against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class OrdersTest {

    /**
     * Base of the URLs call builds; paths such as user/orders are appended to it.
     */
    private static final String API = "https://api.store.example/api/v1/";
    private Backend mBackend;
    private SharedPreferencesManager mPreferences;
    /**
     * Id of the address signIn creates; order uses it for billing and shipping, so signIn must run
     * first.
     */
    private String mAddressId;

    @Before
    public void setUp() throws Exception {
        mBackend = Backend.start(0);
        mPreferences = new SharedPreferencesManager(RuntimeEnvironment.getApplication());
        mPreferences.setStagingApkTest(true);
        mPreferences.setServerIp("http://127.0.0.1:" + mBackend.port() + "/api/v1/");
    }

    @After
    public void tearDown() {
        mBackend.stop();
    }

    // ---------------------------------------------------------------- the shopper and the backend

    private static Response call(String path, Request.RequestTypeEnum method, String json) throws Exception {
        Request.RequestBuilder request = new Request.RequestBuilder(API + path, method).setHeaders(Headers.getRequestHeaders());
        // A null json sends no body, as the GET and DELETE calls do.
        if (json != null) request.setBodyJson(new JSONObject(json));
        return new ApiClient().execute(request.build());
    }

    /** Signed in as the login sheet leaves it, with an address to ship to. */
    private void signIn() throws Exception {
        StartTest.signIn("demo@example.com");
        Response address = call("user/addresses", Request.RequestTypeEnum.POST, "{\"address\":{\"name\":\"Amina Khan\",\"street_address_line_1\":"
                + "\"12 Palm Road\",\"city\":\"Mumbai\",\"state\":\"Maharashtra\",\"country\":\"India\",\"pincode\":\"400001\",\"phone\":\"9876543210\"}}");
        // 201 means the address was created.
        assertEquals(201, address.getResponseCode());
        // Index 0 is the one address signIn added.
        mAddressId = new JSONObject(call("user/addresses", Request.RequestTypeEnum.GET, null).getBody())
                .getJSONArray("addresses").getJSONObject(0).getString("id");
    }

    /** Checkout as the payment screen does it: the design in the cart, then the order posted; its number. */
    private String order(String payType, int designId) throws Exception {
        // Each order first puts one unit of the design in the cart, so the placed order holds that
        // design and whatever was already there.
        assertEquals(200, call("user/cart/line_item", Request.RequestTypeEnum.POST,
                "{\"line_items\":[{\"design_id\":" + designId + ",\"quantity\":1}]}").getResponseCode());
        // Credit Card orders show under Pending and Bank Deposit ones under Confirmed, as the
        // listing test checks.
        Response placed = call("user/orders", Request.RequestTypeEnum.POST, "{\"order\":{\"billing_address\":\"" + mAddressId
                + "\",\"shipping_address\":\"" + mAddressId + "\",\"pay_type\":\"" + payType + "\"}}");
        // The reply body serves as the failure message.
        assertEquals(placed.getBody(), 200, placed.getResponseCode());
        return new JSONObject(placed.getBody()).getString("number");
    }

    /** The demo user's orders on the backend (Data.User.orders), oldest first. */
    @SuppressWarnings("unchecked")
    private List<JsonObject> orders() throws Exception {
        // Follows the private data field to the signed-in user's entry in usersByUid and returns
        // its orders list.
        Field data = Backend.class.getDeclaredField("data");
        data.setAccessible(true);
        Object store = data.get(mBackend);
        Field users = store.getClass().getDeclaredField("usersByUid");
        users.setAccessible(true);
        Object user = ((Map<String, Object>) users.get(store)).get("demo@example.com");
        Field orders = user.getClass().getDeclaredField("orders");
        orders.setAccessible(true);
        // The list is returned as is, and later requests reflect edits made to it, which move and
        // the error tests rely on.
        return (List<JsonObject>) orders.get(user);
    }

    // ---------------------------------------------------------------- taps and screens

    private static void idle(int rounds) throws InterruptedException {
        // Each round advances the looper 50 ms and sleeps 50 ms, so idle(20) covers about a second
        // of each.
        for (int i = 0; i < rounds; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }

    private static String texts(Activity activity) {
        return StartTest.texts(activity.getWindow().getDecorView());
    }

    /** A tap on a RippleView: the ripple runs to its end, which calls its listener. */
    private static void tap(View ripple) throws InterruptedException {
        ((RippleView) ripple).animateRipple(1, 1);
        Canvas canvas = new Canvas(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        // 200 draws step the ripple to its end; idle(2) then runs the completion it posted.
        for (int i = 0; i < 200; i++) ripple.draw(canvas);
        idle(2);
    }

    private static View viewWithText(View view, String text) {
        // Only shown TextViews whose text is exactly equal match; the search is depth first and
        // returns the first match in child order.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().equals(text)) return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = viewWithText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    /** Taps the RippleView around the text shown in the view. */
    private static void tapText(View root, String text) throws InterruptedException {
        View view = viewWithText(root, text);
        assertNotNull(text + " not in " + StartTest.texts(root), view);
        while (!(view instanceof RippleView)) view = (View) view.getParent();
        tap(view);
    }

    /** Launcher, then the Account tab (My Account). */
    private static Activity account() throws Exception {
        Activity home = StartTest.start(new Intent(Intent.ACTION_MAIN));
        ((TabLayout) home.findViewById(R.id.bottomTabLayout)).getTabAt(3).select();
        idle(4);
        return home;
    }

    /** My Orders on the Account tab. */
    private static Activity myOrders(Activity home) throws Exception {
        // The My Orders ripple on the account tab starts OrdersActivity.
        tap(home.findViewById(R.id.myAccountMyOrdersTextView));
        return next(home, OrdersActivity.class);
    }

    private static Activity myOrders() throws Exception {
        return myOrders(account());
    }

    /** The page of the tab, shown as a tap on the tab shows it. */
    private static View showTab(Activity orders, int tab) throws InterruptedException {
        ((TabLayout) orders.findViewById(R.id.orderTabs)).getTabAt(tab).select();
        idle(4);
        // The page's view is taken from the pager adapter's item at the same index.
        return ((FragmentPagerAdapter) ((ViewPager) orders.findViewById(R.id.orderTabsViewPager)).getAdapter()).getItem(tab).getView();
    }

    /** Runs the main looper until the view shows the text, or fails after ten seconds. */
    private static void waitIn(View view, String text) throws InterruptedException {
        // Up to 100 rounds of idle(1), then asserts, listing all shown text on failure.
        for (int i = 0; i < 100 && !StartTest.texts(view).contains(text); i++) idle(1);
        assertTrue(text + " not in " + StartTest.texts(view), StartTest.texts(view).contains(text));
    }

    /** Scrolls the tab's list to its last row, as a swipe up to the end does. */
    private static void scrollToEnd(View page) throws InterruptedException {
        RecyclerView list = (RecyclerView) page.findViewById(R.id.recycler_view_orders);
        // A scroll to the last row brings the next page, e.g. with four rows loaded it goes to
        // index 3.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        idle(2);
    }

    // ---------------------------------------------------------------- my orders

    @Test
    public void myOrdersListsPlacedOrdersByStatePagedAndOpensOne() throws Exception {
        signIn();
        // The card order waits for its payment, so it stays pending.
        String unpaid = order("Credit Card", 1003);
        String[] placed = new String[6];
        // Six Bank Deposit orders, indexes 1 to 6 in the backend list after the unpaid one at 0.
        for (int i = 0; i < placed.length; i++) placed[i] = order("Bank Deposit", 1004);
        // Index 1 is placed[0], now cancelled, which leaves placed[1] to placed[5] confirmed.
        orders().get(1).addProperty("state", "canceled");
        Activity orders = myOrders();
        TabLayout tabs = (TabLayout) orders.findViewById(R.id.orderTabs);
        String[] titles = {"Pending", "Confirmed", "Cancelled", "Pending Returns", "Completed Returns"};
        for (int i = 0; i < titles.length; i++) assertEquals(titles[i], tabs.getTabAt(i).getText().toString());
        // Pending: the order waiting for its card payment.
        View pending = showTab(orders, 0);
        waitIn(pending, "Order number: " + unpaid + "\nPayment type: Credit Card\nPayment state: pending\n");
        assertFalse(StartTest.texts(pending).contains(placed[2]));
        // Confirmed: the five placed ones, newest first, four a page; the fifth comes at the end of the list.
        View confirmed = showTab(orders, 1);
        // Newest first: placed[5] heads the first page, and neither the unpaid nor the cancelled
        // order shows.
        waitIn(confirmed, "Order number: " + placed[5] + "\nPayment type: Bank Deposit\n");
        assertFalse(StartTest.texts(confirmed).contains(unpaid) || StartTest.texts(confirmed).contains(placed[0]));
        scrollToEnd(confirmed);
        // With four a page, placed[5] to placed[2] fill the first page, and placed[1] only comes
        // after the scroll.
        waitIn(confirmed, "Order number: " + placed[1]);
        // Cancelled: the cancelled one.
        View cancelled = showTab(orders, 2);
        waitIn(cancelled, "Order number: " + placed[0]);
        assertFalse(StartTest.texts(cancelled).contains(placed[1]));
        // A tap opens the order's details.
        tapText(cancelled, "Order number: " + placed[0]);
        Intent details = shadowOf(orders).getNextStartedActivity();
        assertEquals(OrderInformationActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(placed[0], details.getStringExtra("orderNumber"));
        // orderId is the backend's record id of the cancelled order, not its number.
        assertEquals(orders().get(1).get("id").getAsString(), details.getStringExtra("orderId"));
    }

    @Test
    public void orderTabsShowEmptyNoInternetAndServerStates() throws Exception {
        signIn();
        // Kept so that each myOrders below reopens from the same account tab.
        Activity home = account();
        // 204: nothing placed yet.
        Activity orders = myOrders(home);
        // Nothing placed yet: every tab shows its empty text.
        waitIn(showTab(orders, 0), "No pending orders");
        waitIn(showTab(orders, 1), "No confirmed orders");
        waitIn(showTab(orders, 2), "No cancelled orders");
        // 0: no answer; Retry once the network is back loads the list.
        String number = order("Credit Card", 1003);
        // Port 1: the list load cannot connect.
        mPreferences.setServerIp("http://127.0.0.1:1/api/v1/");
        orders = myOrders(home);
        View pending = showTab(orders, 0);
        idle(20);
        assertTrue(pending.findViewById(R.id.noInternetLL).isShown());
        // Restored before Retry, so the retried load reaches the backend.
        mPreferences.setServerIp("http://127.0.0.1:" + mBackend.port() + "/api/v1/");
        tap(pending.findViewById(R.id.retry_button_ripple_container));
        waitIn(pending, "Order number: " + number);
        // 500: an order record the server cannot read.
        orders().get(0).remove("total");
        showTab(myOrders(home), 0);
        idle(20);
        // The toast holds the 500 case's text.
        assertEquals("Server error", ShadowToast.getTextOfLatestToast());
        // 401: the session ended on the server.
        assertEquals(200, call("account/sign_out", Request.RequestTypeEnum.DELETE, null).getResponseCode());
        showTab(myOrders(home), 0);
        idle(20);
        assertEquals("Problem loading Orders", ShadowToast.getTextOfLatestToast());
    }

    // ---------------------------------------------------------------- order details

    /** Moves the designer order of the order (indexes in Data.User.orders) to the state, as the warehouse would, that many days ago. */
    private void move(int order, int designerOrder, String state, String trackingNumber, int daysAgo) throws Exception {
        // Order and designer-order indexes follow placement order in the stored lists.
        JsonObject d = orders().get(order).getAsJsonArray("designer_orders").get(designerOrder).getAsJsonObject();
        d.addProperty("state", state);
        // The time key is the state plus _at, e.g. completed_at, in epoch milliseconds; daysAgo 2
        // gives now minus 172,800,000.
        d.addProperty(state + "_at", System.currentTimeMillis() - daysAgo * 86_400_000L);
        // Only a tracking number adds the courier and tracking fields.
        if (trackingNumber != null) {
            d.addProperty("courier_company", "Blue Dart");
            d.addProperty("tracking_number", trackingNumber);
        }
    }

    @Test
    public void orderDetailsShowStagesAndProductsAndStartAReturnOfDeliveredOnes() throws Exception {
        signIn();
        // Design 1001 with variant 10012 goes in before order adds 1003, so the order has two
        // designer orders.
        assertEquals(200, call("user/cart/line_item", Request.RequestTypeEnum.POST,
                "{\"line_items\":[{\"design_id\":1001,\"variant_id\":10012,\"quantity\":1}]}").getResponseCode());
        String number = order("Bank Deposit", 1003);
        // Designer order 1 is delivered two days ago with a tracking number; designer order 0
        // stays as placed.
        move(0, 1, "completed", "BD123456", 2);
        Activity orders = myOrders();
        View confirmed = showTab(orders, 1);
        waitIn(confirmed, "Order number: " + number);
        tapText(confirmed, "Order number: " + number);
        Activity details = next(orders, OrderInformationActivity.class);
        String today = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH).format(new Date());
        // The delivered date is two days back, matching the move above, in the same dd MMM yyyy
        // format.
        String delivered = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH).format(new Date(System.currentTimeMillis() - 2 * 86_400_000L));
        waitForText(details, "Order number: " + number);
        String shown = texts(details);
        // The unmoved designer order shows only its placed date.
        assertTrue(shown, shown.contains("Noor Atelier\nOrder placed: " + today + "\nClassic Black Nida Abaya\nQuantity: 1   Total: \u20B9 2399"));
        assertTrue(shown, shown.contains("Zahra Studio\nOrder placed: " + today + "\nOrder confirmed: " + today + "\nPicked up: " + today
                + "\nDispatched: " + today + "\nDelivered: " + delivered + "\nChiffon Everyday Hijab\nQuantity: 1   Total: \u20B9 499"));
        // Only the delivered designer order offers a return; it loads the reasons and opens the product selection.
        LinearLayout blocks = (LinearLayout) details.findViewById(R.id.designerOrdersLL);
        // No return on the block that has not been delivered.
        assertFalse(blocks.getChildAt(0).findViewById(R.id.returnButton).isShown());
        blocks.getChildAt(1).findViewById(R.id.returnButton).performClick();
        // Polls until the return reasons have loaded and the selection screen has been started.
        for (int i = 0; i < 100 && shadowOf(details).peekNextStartedActivity() == null; i++) idle(1);
        Intent selection = shadowOf(details).getNextStartedActivity();
        assertEquals(ReturnSelectionActivity.class.getName(), selection.getComponent().getClassName());
        // One returnable product, the delivered line.
        assertEquals(1, selection.getIntExtra("Returnable Products Count", 0));
        assertTrue(((HashMap<?, ?>) selection.getSerializableExtra("Return Reasons")).containsKey("Size does not fit"));
        assertEquals(orders().get(0).get("id").getAsString(), selection.getStringExtra("orderId"));
        // The designer order is passed as JSON text containing its line's title.
        assertTrue(selection.getStringExtra("designerOrder").contains("\"title\":\"Chiffon Everyday Hijab\""));
    }

    @Test
    public void orderDetailsFromANotificationShowNotFoundNoInternetSignInAndServerErrors() throws Exception {
        signIn();
        String number = order("Bank Deposit", 1003);
        // An order of someone else (or none): 404.
        Activity home = StartTest.start(new Intent(Intent.ACTION_MAIN).putExtra("bundleFrom", "localytics").putExtra("type", "OrderDetail")
                .putExtra("orderId", "999"));
        Activity details = next(home, OrderInformationActivity.class);
        waitForText(details, "Order not found");
        // Copy of the launch intent with the user's real order id, reused for each later screen.
        Intent own = new Intent(details.getIntent()).putExtra("orderId", orders().get(0).get("id").getAsString());
        // 0: no answer; Retry once the network is back shows the order.
        mPreferences.setServerIp("http://127.0.0.1:1/api/v1/");
        // Port 1: the order load cannot connect.
        details = Robolectric.buildActivity(OrderInformationActivity.class, own).setup().get();
        idle(20);
        assertTrue(details.findViewById(R.id.noInternetLL).isShown());
        mPreferences.setServerIp("http://127.0.0.1:" + mBackend.port() + "/api/v1/");
        tap(details.findViewById(R.id.retry_button_ripple_container));
        // Retry after the address is restored shows the order.
        waitForText(details, "Order number: " + number);
        // 500: an order record the server cannot read.
        orders().get(0).remove("designer_orders");
        // The record without designer_orders is read again, and the server fails on it.
        details = Robolectric.buildActivity(OrderInformationActivity.class, own).setup().get();
        waitForText(details, "Server error, please try again later");
        // 401: the session ended on the server.
        assertEquals(200, call("account/sign_out", Request.RequestTypeEnum.DELETE, null).getResponseCode());
        // After the server-side sign-out, the same load asks the user to log in.
        details = Robolectric.buildActivity(OrderInformationActivity.class, own).setup().get();
        waitForText(details, "Please log in to see this order");
    }

    // ---------------------------------------------------------------- the order-status screen of a notification

    /** The push the server sends when a designer order moves on, as the notification tap hands it to the launcher. */
    private Intent push(String type, int order, int designerOrder) throws Exception {
        // Builds the push from the stored order and one of its designer orders, shaped as the
        // order-status screen reads it.
        JsonObject o = orders().get(order), d = o.getAsJsonArray("designer_orders").get(designerOrder).getAsJsonObject();
        JsonArray lines = new JsonArray();
        double itemTotal = 0;
        for (JsonElement e : d.getAsJsonArray("line_items")) {
            JsonObject l = e.getAsJsonObject(), line = new JsonObject();
            // Each pair maps a push key to the cart-line key it copies, e.g. design_title from
            // title.
            for (String[] key : new String[][]{{"line_item_id", "line_item_id"}, {"design_id", "design_id"}, {"design_title", "title"},
                    {"designer_id", "designer_id"}, {"designer_name", "designer_name"}, {"quantity", "quantity"}, {"price", "price"}, {"total", "total"}})
                line.addProperty(key[0], l.get(key[1]).getAsString());
            // The image is the line's small_m size.
            line.addProperty("design_image", l.getAsJsonObject("sizes").get("small_m").getAsString());
            line.add("design_add_ons", new JsonArray());
            JsonObject variant = new JsonObject();
            // A line without a variant object holding option_type_values gets an empty list.
            boolean sized = l.get("variant").isJsonObject() && l.getAsJsonObject("variant").has("option_type_values");
            variant.add("option_type_values", sized ? l.getAsJsonObject("variant").get("option_type_values") : new JsonArray());
            line.add("design_variants", variant);
            // itemTotal sums the line totals, e.g. totals 499 and 2399 give 2898.0.
            itemTotal += l.get("total").getAsDouble();
            lines.add(line);
        }
        JsonObject details = o.getAsJsonObject("order_details");
        return new Intent(Intent.ACTION_MAIN).putExtra("bundleFrom", "localytics").putExtra("type", type)
                .putExtra("id", o.get("number").getAsString()).putExtra("state", d.get("state").getAsString())
                .putExtra("created_at", o.get("created_at").getAsString().replace('T', ' ').replaceFirst("([+-]\\d{4})$", " $1"))
                .putExtra("item_total", String.valueOf(itemTotal)).putExtra("shipping", details.get("shipping").getAsString())
                .putExtra("cod", details.get("cod_charges").getAsString()).putExtra("total", o.get("total").getAsString())
                .putExtra("hex_symbol", o.get("hex_symbol").getAsString()).putExtra("currency_symbol", o.get("currency_symbol").getAsString())
                .putExtra("courier_company", d.has("courier_company") ? d.get("courier_company").getAsString() : "")
                .putExtra("tracking_number", d.has("tracking_number") ? d.get("tracking_number").getAsString() : "")
                .putExtra("line_items", lines.toString());
    }

    @Test
    public void dispatchedOrderScreenShowsTheShipmentAndCopiesItsTrackingNumber() throws Exception {
        signIn();
        order("Bank Deposit", 1004);
        // Dispatched one day ago, with a tracking number.
        move(0, 0, "dispatched", "BD123456", 1);
        Activity home = StartTest.start(push("OrderDispatched", 0, 0));
        Activity status = next(home, OrdersNotificationsActivity.class);
        waitForText(status, "Jersey Instant Hijab");
        // The screen's title follows the push type.
        assertEquals("Products Dispatched", status.getTitle().toString());
        String shown = texts(status);
        assertTrue(shown, shown.contains("State: dispatched\nCourier company: Blue Dart\nTracking number: BD123456\n"));
        assertTrue(shown, shown.contains("Jersey Instant Hijab\nBy Zahra Studio\nQuantity: 1\nPrice: \u20B9 594"));
        // A tap on the tracking line copies the number.
        tapText(status.getWindow().getDecorView(), "Tracking number: BD123456");
        ClipboardManager clipboard = (ClipboardManager) status.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("BD123456", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Copied Tracking Number to clipboard", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deliveredOrderScreenOffersItsReturnAndRatesTheApp() throws Exception {
        signIn();
        order("Bank Deposit", 1004);
        // Delivered three days ago, still inside the return window.
        move(0, 0, "completed", "BD123456", 3);
        Activity home = StartTest.start(push("Rate&Review", 0, 0));
        Activity status = next(home, OrdersNotificationsActivity.class);
        waitForText(status, "Rate this product");
        assertEquals("Products Delivered", status.getTitle().toString());
        View decor = status.getWindow().getDecorView();
        // Returnable (delivered three days ago): Return opens the return reasons for the product.
        tapText(decor, "Return");
        Intent returning = shadowOf(status).getNextStartedActivity();
        assertEquals(ReturnReasonsActivity.class.getName(), returning.getComponent().getClassName());
        assertEquals(orders().get(0).get("number").getAsString(), returning.getStringExtra("orderId"));
        // The line is passed as the push's own JSON text.
        assertTrue(returning.getStringExtra("lineItem").contains("\"design_title\":\"Jersey Instant Hijab\""));
        // Rate the app: five stars go to the store.
        RecyclerView list = (RecyclerView) status.findViewById(R.id.ordersNotificationRecyclerView);
        // Scrolls to the last row so the Rate the app row is laid out before the search.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        idle(2);
        tapText(decor, "Rate the app");
        // The rating dialog was added with an empty tag.
        android.app.DialogFragment rate = (android.app.DialogFragment) status.getFragmentManager().findFragmentByTag("");
        ((RatingBar) rate.getView().findViewById(R.id.rate_us)).setRating(5);
        tap(rate.getView().findViewById(R.id.submit_ripple_container));
        // Five stars open the store's market details URI for this package.
        assertEquals("market://details?id=" + status.getPackageName(), shadowOf(status).getNextStartedActivity().getDataString());
    }

    @Test
    public void deliveredOrderScreenOffersNoReturnAfterTheWindowAndRetriesWithoutNetwork() throws Exception {
        signIn();
        order("Bank Deposit", 1004);
        // Delivered sixteen days ago, past the return window.
        move(0, 0, "completed", "BD123456", 16);
        Intent push = push("Rate&Review", 0, 0);
        // Port 1 is set before the screen is built, so its first load cannot connect.
        mPreferences.setServerIp("http://127.0.0.1:1/api/v1/");
        Activity status = Robolectric.buildActivity(OrdersNotificationsActivity.class, push).setup().get();
        idle(20);
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
        assertTrue(status.findViewById(R.id.noInternetLL).isShown());
        mPreferences.setServerIp("http://127.0.0.1:" + mBackend.port() + "/api/v1/");
        tap(status.findViewById(R.id.retry_button_ripple_container));
        waitForText(status, "Rate this product");
        // After the retry, no Return line shows, since the window has passed.
        assertFalse(texts(status).contains("Return\n"));
    }
}
