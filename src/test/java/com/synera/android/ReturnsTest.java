/*
 * Drives the app's return and refund screens under Robolectric against an in-process backend that
 * each test starts on its own port, with the app's preferences pointed at it. Tests seed state
 * through the same REST calls the app makes (call), then read and change the backend's private
 * data by reflection (field, user, savedBankAccount, moveReturn). UI steps use helpers that pump
 * the main looper in 50 ms rounds until a text, toast, view holder or spinner entry appears. Every
 * test first builds a delivered order with deliveredOrder, and StartTest supplies sign-in,
 * launching, next-activity lookup and text search. Assertions check both what the screens show and
 * what the backend stored.
 */
package com.synera.android;

import static com.synera.android.StartTest.next;
import static com.synera.android.StartTest.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.Adapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.andexert.library.RippleView;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.synera.android.Utils.SharedPreferencesManager;
import com.synera.android.network.ApiClient;
import com.synera.android.network.Headers;
import com.synera.android.network.Request;
import com.synera.android.network.Response;
import com.synera.android.ui.activities.OrderInformationActivity;
import com.synera.android.ui.activities.OrdersActivity;
import com.synera.android.ui.activities.ReturnProductsDetailActivity;
import com.synera.android.ui.activities.ReturnSelectionActivity;
import com.synera.android.ui.activities.ReturnSuccessActivity;
import com.synera.android.ui.adapters.ReturnSelectionAdapter;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import backend.Backend;

/** Returns and refunds from a delivered order, against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class ReturnsTest {

    /**
     * Prefix joined to each relative path passed to call, such as "user/returns".
     */
    private static final String API = "https://api.store.example/api/v1/";
    /**
     * Started fresh for every test in setUp and stopped in tearDown, so no test sees another's
     * orders or returns.
     */
    private Backend mBackend;
    /**
     * Preferences of the Robolectric application; tests change its server IP mid-run to make
     * requests fail and then restore it.
     */
    private SharedPreferencesManager mPreferences;

    @Before
    public void setUp() throws Exception {
        // Port 0 asks the system for any free port; port() reports the one actually bound, and
        // that value goes into the server IP below.
        mBackend = Backend.start(0);
        mPreferences = new SharedPreferencesManager(RuntimeEnvironment.getApplication());
        // Turning on the staging test flag together with the server IP below points the app's
        // requests at the local backend's /api/v1/ root.
        mPreferences.setStagingApkTest(true);
        mPreferences.setServerIp("http://127.0.0.1:" + mBackend.port() + "/api/v1/");
    }

    @After
    public void tearDown() {
        // Runs after every test, whether it passed or failed, so the port is released.
        mBackend.stop();
    }

    // ---------------------------------------------------------------- the shopper and the backend

    private static Response call(String path, Request.RequestTypeEnum method, String json) throws Exception {
        // Uses the app's own request headers, so these seeding calls act for whoever the app is
        // signed in as; the sign-out call later ends that same session for the app.
        Request.RequestBuilder request = new Request.RequestBuilder(API + path, method).setHeaders(Headers.getRequestHeaders());
        // A null body is used for the GET and DELETE calls.
        if (json != null) request.setBodyJson(new JSONObject(json));
        // The response carries the status code and body; callers assert the code, for example 201
        // for a created address or return.
        return new ApiClient().execute(request.build());
    }

    /** A field of a backend object (the backend's classes are package-private). */
    @SuppressWarnings("unchecked")
    private static <T> T field(Object of, String name) throws Exception {
        // getDeclaredField looks only at the object's own class, not its superclasses, and throws
        // NoSuchFieldException for an unknown name.
        Field f = of.getClass().getDeclaredField(name);
        // Needed because these fields are not public.
        f.setAccessible(true);
        // The cast is unchecked, so a wrong T surfaces only at the caller's assignment as a
        // ClassCastException.
        return (T) f.get(of);
    }

    /** The demo user on the backend (Data.User). */
    private Object user() throws Exception {
        // The backend keeps its users in data.usersByUid, keyed by the sign-in identifier used in
        // deliveredOrder.
        Map<String, Object> users = field(field(mBackend, "data"), "usersByUid");
        // This is null until that user has signed in, so call it only after deliveredOrder.
        return users.get("demo@example.com");
    }

    /** Signed in as the login sheet leaves it, with a delivered order of the design; the order's JSON on the backend. */
    private JsonObject deliveredOrder(int designId) throws Exception {
        // Sign in first, because the address, cart and order calls below run with the app's
        // session headers.
        StartTest.signIn("demo@example.com");
        // 201 means the address was created; the orders call below needs its id.
        assertEquals(201, call("user/addresses", Request.RequestTypeEnum.POST, "{\"address\":{\"name\":\"Amina Khan\",\"street_address_line_1\":"
                + "\"12 Palm Road\",\"city\":\"Mumbai\",\"state\":\"Maharashtra\",\"country\":\"India\",\"pincode\":\"400001\",\"phone\":\"9876543210\"}}").getResponseCode());
        // Takes the first address the backend lists; with one address added in a fresh backend,
        // that is the one just created.
        String address = new JSONObject(call("user/addresses", Request.RequestTypeEnum.GET, null).getBody()).getJSONArray("addresses").getJSONObject(0).getString("id");
        // One unit of the given design goes into the cart, which the order call below turns into
        // an order.
        assertEquals(200, call("user/cart/line_item", Request.RequestTypeEnum.POST,
                "{\"line_items\":[{\"design_id\":" + designId + ",\"quantity\":1}]}").getResponseCode());
        // The same address serves for billing and shipping; a status other than 200 fails the test
        // here rather than later in the UI.
        assertEquals(200, call("user/orders", Request.RequestTypeEnum.POST, "{\"order\":{\"billing_address\":\"" + address
                + "\",\"shipping_address\":\"" + address + "\",\"pay_type\":\"Bank Deposit\"}}").getResponseCode());
        // The live list held by the backend: the last entry is the order just placed, for example
        // index 1 when the help-centre test places its second order.
        List<JsonObject> orders = field(user(), "orders");
        JsonObject order = orders.get(orders.size() - 1), designerOrder = order.getAsJsonArray("designer_orders").get(0).getAsJsonObject();
        // Changing this JsonObject changes the backend's stored order itself, because field
        // returned the backend's own list rather than a copy.
        designerOrder.addProperty("state", "completed"); // the courier delivered it
        // Delivery time is set to now, in epoch milliseconds.
        designerOrder.addProperty("completed_at", System.currentTimeMillis());
        // Returned as the live object, so later reads of number, id or line items match what the
        // backend serves.
        return order;
    }

    /** A return of the order's first product, requested as the refund pager sends it; its id. */
    private static int requestReturn(JsonObject order, String type) throws Exception {
        // The first line item of the first designer order; each test order holds one designer
        // order with one line item.
        JsonObject line = order.getAsJsonArray("designer_orders").get(0).getAsJsonObject().getAsJsonArray("line_items").get(0).getAsJsonObject();
        // The body has a return with the order id and a reason, plus one designer entry returning
        // one unit of that line item; type is "Refund" or "Wallet" in these tests.
        Response created = call("user/returns", Request.RequestTypeEnum.POST, "{\"return\":{\"notes\":\"\",\"reason\":\"Changed my mind\",\"order_id\":\""
                + order.get("id").getAsString() + "\"},\"return_designer_order\":{\"return_type\":\"" + type + "\",\"rdo_attributes\":[{\"designer_id\":\""
                + line.get("designer_id").getAsString() + "\",\"line_items_attributes\":[{\"id\":" + line.get("line_item_id").getAsString()
                + ",\"return_quantity\":1,\"return_reason\":\"Changed my mind\"}]}]}}");
        // The response body becomes the failure message, so a rejected request shows the server's
        // reason.
        assertEquals(created.getBody(), 201, created.getResponseCode());
        // The new return's id, which the bank-form test compares with the stored return.
        return new JSONObject(created.getBody()).getInt("id");
    }

    /** The warehouse moves the return's designer order on. */
    private void moveReturn(int index, String state) throws Exception {
        // The user's returns list is live, so the state set below is what the app's next returns
        // request sees.
        List<JsonObject> returns = field(user(), "returns");
        // Only the first designer order's state changes; values used here are "approved",
        // "pending" and "completed".
        returns.get(index).getAsJsonArray("designer_orders").get(0).getAsJsonObject().addProperty("state", state);
    }

    /** Launcher with target=pending_returns, as the return screens and pushes open it: the orders screen on that tab. */
    private static Activity pendingReturns() throws Exception {
        // The target extra makes the launcher route straight on to the orders screen instead of
        // the home tabs.
        Activity home = StartTest.start(new Intent(Intent.ACTION_MAIN).putExtra("target", "pending_returns"));
        Activity orders = next(home, OrdersActivity.class);
        // Four rounds give the pager time to settle on the requested tab.
        idle(4);
        // Tab 3 holds pending returns; tab 1 holds confirmed orders and tab 4 completed returns.
        assertEquals(3, ((ViewPager) orders.findViewById(R.id.orderTabsViewPager)).getCurrentItem());
        return orders;
    }

    /**
     * Both return pages, pending and completed, list their rows in orderReturnRecyclerView.
     */
    private static View row(View page, int position) throws InterruptedException {
        return row(page, R.id.orderReturnRecyclerView, position);
    }

    /**
     * Rows appear only after the page's network response has arrived and the list has been laid
     * out, so the loop polls up to 100 rounds.
     */
    private static View row(View page, int listId, int position) throws InterruptedException {
        RecyclerView list = (RecyclerView) page.findViewById(listId);
        for (int i = 0; i < 100 && list.findViewHolderForAdapterPosition(position) == null; i++) idle(1);
        // Returns the row's itemView; position 0 is the first return in the list.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    // ---------------------------------------------------------------- taps and screens

    private static void idle(int rounds) throws InterruptedException {
        // Each round advances the main looper by 50 ms and also sleeps 50 ms of real time, so
        // network threads can answer. For example, idle(4) gives 200 ms of looper time and 200 ms
        // of wall time.
        for (int i = 0; i < rounds; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }

    /** A tap on a RippleView: the ripple runs to its end, which calls its listener. */
    private static void tap(View ripple) throws InterruptedException {
        ((RippleView) ripple).animateRipple(1, 1);
        // A 4x4 bitmap is only a target to draw on; each draw advances the ripple animation by one
        // frame.
        Canvas canvas = new Canvas(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        // Two hundred frames are enough for the ripple to reach its end, where it calls its click
        // listener.
        for (int i = 0; i < 200; i++) ripple.draw(canvas);
        // Lets the main looper run whatever the listener posted, such as starting the next
        // activity.
        idle(2);
    }

    /** Runs the main looper until the view shows the text, or fails after ten seconds. */
    private static void waitIn(View view, String text) throws InterruptedException {
        // At most 100 rounds of roughly 100 ms each, which is the ten seconds stated above.
        for (int i = 0; i < 100 && !StartTest.texts(view).contains(text); i++) idle(1);
        // On failure, the message lists every text found in the view, which shows what the screen
        // held instead.
        assertTrue(text + " not in " + StartTest.texts(view), StartTest.texts(view).contains(text));
    }

    /** Runs the main looper until the spinner offers the entry, then picks it as a tap in its list does. */
    private static void pick(Spinner spinner, String entry) throws InterruptedException {
        // The entries usually arrive from a network call, for example the branch list after a bank
        // is picked, so each round looks again.
        for (int round = 0; round < 100; round++) {
            Adapter adapter = spinner.getAdapter();
            // The adapter can be null or empty until loaded; entries are compared through
            // String.valueOf of each item.
            for (int i = 0; adapter != null && i < adapter.getCount(); i++)
                if (entry.equals(String.valueOf(adapter.getItem(i)))) {
                    spinner.setSelection(i, false); // reported to the listener by the next layout, as on a device
                    // Gives the layout pass time to report the pick and lets any request it
                    // starts, such as loading branches, get under way.
                    idle(4);
                    return;
                }
            idle(1);
        }
        // Reached after 100 rounds without the entry appearing.
        throw new AssertionError(entry + " never offered");
    }

    private static void waitForToast(String text) throws InterruptedException {
        // Only the latest toast counts, so an earlier toast with the same text would already be
        // replaced by any later one.
        for (int i = 0; i < 100 && !text.equals(ShadowToast.getTextOfLatestToast()); i++) idle(1);
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    /** The page of the orders screen's tab, shown as a tap on the tab shows it. */
    private static View tab(Activity orders, int tab) throws InterruptedException {
        ((TabLayout) orders.findViewById(R.id.orderTabs)).getTabAt(tab).select();
        // Four rounds let the pager switch and the page fragment load or refresh its list.
        idle(4);
        // The page is read through the pager's adapter by the same tab index.
        return ((FragmentPagerAdapter) ((ViewPager) orders.findViewById(R.id.orderTabsViewPager)).getAdapter()).getItem(tab).getView();
    }

    /** Launcher, Account tab, My Account, My Orders, the order among the confirmed ones, its details. */
    private static Activity orderDetails(String number) throws Exception {
        // A plain main intent carries no target, so the launcher stays on its home tabs.
        Activity home = StartTest.start(new Intent(Intent.ACTION_MAIN));
        ((TabLayout) home.findViewById(R.id.bottomTabLayout)).getTabAt(3).select();
        // Bottom tab 3 is the Account tab that holds the My Orders entry.
        idle(4);
        tap(home.findViewById(R.id.myAccountMyOrdersTextView));
        Activity orders = next(home, OrdersActivity.class);
        // Tab 1 lists confirmed orders, which is where a delivered order appears.
        View confirmed = tab(orders, 1);
        waitIn(confirmed, "Order number: " + number);
        // Taps the first row; the test orders are placed in a fresh backend, so the wanted order
        // is expected there.
        tap(((RecyclerView) confirmed.findViewById(R.id.recycler_view_orders)).getChildAt(0));
        Activity details = next(orders, OrderInformationActivity.class);
        // The details screen loads the order itself, so this waits until its number shows.
        waitForText(details, "Order number: " + number);
        return details;
    }

    // ---------------------------------------------------------------- a return item by item, refunded to a bank account

    /** Order details, Return, the product with a reason, Next: the refund page of the return pager, Refund chosen. */
    private static Activity refundToTheBank(JsonObject order) throws Exception {
        Activity details = orderDetails(order.get("number").getAsString());
        // The Return button on the details screen opens product selection for that order.
        details.findViewById(R.id.returnButton).performClick();
        Activity selection = next(details, ReturnSelectionActivity.class);
        idle(4);
        // Lists the order's returnable products; the tests' orders have one, at child 0.
        RecyclerView products = (RecyclerView) selection.findViewById(R.id.orderDetailsReturnRecyclerView);
        CheckBox box = (CheckBox) products.getChildAt(0).findViewById(R.id.selectProductRadioButton);
        products.getChildAt(0).findViewById(R.id.imgProduct).performClick(); // a tap on the product's picture ticks it
        // The picture tap ticks the row's box, checked here before the toggle below.
        assertTrue(box.isChecked());
        // The static call untoggles the row just picked, so the click after it must tick the box
        // again before Next.
        ReturnSelectionAdapter.onButtonClicked(); // toggles the row picked last
        assertFalse(box.isChecked());
        // A direct click on the box ends the sequence with the product selected.
        box.performClick();
        // Next carries the selected products into the return pager.
        tap(selection.findViewById(R.id.returnProductRippleView));
        Activity returnFlow = next(selection, ReturnProductsDetailActivity.class);
        idle(4);
        // The pager's adapter is a static field of the activity; page 0 takes the reason and
        // comment for each product.
        View page = ReturnProductsDetailActivity.mReturnsViewPagerAdapter.getItem(0).getView();
        // Waits until the page shows the product's details, which arrive over the network.
        waitIn(page, "Title: Chiffon Everyday Hijab");
        pick((Spinner) page.findViewById(R.id.orderCancelReasonSpinner), "Size does not fit");
        ((EditText) page.findViewById(R.id.orderCancelCommentEditText)).setText("Too short for me");
        // Next on the reasons page moves the pager to the refund page.
        tap(page.findViewById(R.id.next_ripple_view));
        idle(6);
        // Page index 1 is the refund page.
        assertEquals(1, ReturnProductsDetailActivity.getCurrentPage());
        View refund = refundPage();
        // The text Wallet shows that the refund options have loaded.
        waitIn(refund, "Wallet");
        ((RadioGroup) refund.findViewById(R.id.refundTypeRadioGroup)).getChildAt(0).performClick(); // Refund
        // Lets the Refund choice reveal the bank fields that the callers fill in.
        idle(4);
        return returnFlow;
    }

    private static View refundPage() {
        // Page 1 of the static pager adapter, the same page refundToTheBank moved to.
        return ReturnProductsDetailActivity.mReturnsViewPagerAdapter.getItem(1).getView();
    }

    @Test
    public void returnProductsOfADeliveredOrderWithARefundToTheBank() throws Exception {
        // Design 1003 is the product shown as the hijab in the screens, with a price of ₹ 499.
        JsonObject order = deliveredOrder(1003);
        Activity returnFlow = refundToTheBank(order);
        View refund = refundPage();
        // Picking the bank makes the page load that bank's branches, which pick then waits for.
        pick((Spinner) refund.findViewById(R.id.bankNameSearchableSpinner), "HDFC Bank");
        pick((Spinner) refund.findViewById(R.id.branchNameSearchableSpinner), "Bandra West");
        EditText ifsc = (EditText) refund.findViewById(R.id.ifscCodeEditText);
        // The IFSC field is filled from the picked branch after a round trip, so this polls until
        // it is no longer empty.
        for (int i = 0; i < 100 && ifsc.getText().length() == 0; i++) idle(1);
        assertEquals("HDFC0000456", ifsc.getText().toString());
        ((EditText) refund.findViewById(R.id.accountNumberEditText)).setText("50100012345678");
        ((EditText) refund.findViewById(R.id.accountHolderNameEditText)).setText("Amina Khan");
        tap(refund.findViewById(R.id.next_ripple_view));
        Activity success = next(returnFlow, ReturnSuccessActivity.class);
        // The account ending is the number's last four digits: 50100012345678 gives 5678; ₹ 499 is
        // the one unit of design 1003.
        waitForText(success, "The refund of \u20B9 499 goes to account ending 5678 once the products reach us.\n");
        // The backend kept one return, with the refund type and the bank account from the form.
        List<JsonObject> returns = field(user(), "returns");
        assertEquals(1, returns.size());
        assertEquals("Refund", returns.get(0).get("return_type").getAsString());
        assertEquals("50100012345678", returns.get(0).getAsJsonObject("bank").get("account_number").getAsString());
        // The bank details are also saved on the user, which the saved-account tests below rely
        // on.
        assertEquals("HDFC0000456", ((JsonObject) field(user(), "bankDetail")).get("ifsc_code").getAsString());
        // The pending-returns button on the success screen starts the orders screen on its pending
        // tab.
        tap(success.findViewById(R.id.pending_returns_ripple_view));
        // Only the started intent is checked; Robolectric does not launch it.
        Intent pending = shadowOf(success).getNextStartedActivity();
        assertEquals(OrdersActivity.class.getName(), pending.getComponent().getClassName());
        assertEquals("pending_returns", pending.getStringExtra("target"));
    }

    /** The refund account the user saved earlier, as the backend keeps it (key, value, ...). */
    private void savedBankAccount(String... keysAndValues) throws Exception {
        // Arguments come in key and value pairs: ("bank_name", "A", "branch", "B") gives two
        // properties. An odd count throws ArrayIndexOutOfBoundsException at the last key.
        JsonObject account = new JsonObject();
        for (int i = 0; i < keysAndValues.length; i += 2) account.addProperty(keysAndValues[i], keysAndValues[i + 1]);
        Field saved = user().getClass().getDeclaredField("bankDetail");
        saved.setAccessible(true);
        // Replaces the whole saved object, so any key left out is absent rather than kept from
        // before.
        saved.set(user(), account);
    }

    @Test
    public void savedAccountWithoutANumberLoadsAllBanksAndTakesTheNumber() throws Exception {
        JsonObject order = deliveredOrder(1003);
        // The saved account has every field except account_number.
        savedBankAccount("bank_name", "HDFC Bank", "branch", "Bandra West", "ifsc_code", "HDFC0000456", "account_holder_name", "Amina Khan");
        Activity returnFlow = refundToTheBank(order);
        View refund = refundPage();
        Spinner banks = (Spinner) refund.findViewById(R.id.bankNameSearchableSpinner);
        waitIn(refund, "Load More"); // the saved bank is not offered without its account number
        banks.setAdapter(banks.getAdapter()); // the library picker sets its adapter again on a first pick, so even the shown entry is reported
        banks.setSelection(0, false); // a tap on Load More
        // Lets the Load More pick start the request for the full list of banks.
        idle(4);
        pick(banks, "HDFC Bank"); // the full list has come
        EditText ifsc = (EditText) refund.findViewById(R.id.ifscCodeEditText);
        // Picking the saved bank fills the IFSC from the saved branch, which arrives after a round
        // trip.
        for (int i = 0; i < 100 && ifsc.getText().length() == 0; i++) idle(1);
        assertEquals("HDFC0000456", ifsc.getText().toString());
        // The holder name comes from the saved account as well.
        assertEquals("Amina Khan", ((EditText) refund.findViewById(R.id.accountHolderNameEditText)).getText().toString());
        ((EditText) refund.findViewById(R.id.accountNumberEditText)).setText("50100087654321");
        tap(refund.findViewById(R.id.next_ripple_view));
        Activity success = next(returnFlow, ReturnSuccessActivity.class);
        // The new number 50100087654321 ends in 4321, so the screen quotes that ending.
        waitForText(success, "The refund of \u20B9 499 goes to account ending 4321 once the products reach us.\n");
        // The backend updated the saved account with the number typed in this return.
        assertEquals("50100087654321", ((JsonObject) field(user(), "bankDetail")).get("account_number").getAsString());
    }

    @Test
    public void changingOnlyTheHolderNameOfTheSavedAccountRefundsToTheNewName() throws Exception {
        JsonObject order = deliveredOrder(1003);
        // This time the saved account has a number, so the refund page is filled in completely.
        savedBankAccount("bank_name", "HDFC Bank", "branch", "Bandra West", "ifsc_code", "HDFC0000456", "account_holder_name", "Amina Khan",
                "account_number", "50100012345678");
        Activity returnFlow = refundToTheBank(order);
        View refund = refundPage();
        EditText holder = (EditText) refund.findViewById(R.id.accountHolderNameEditText);
        // Polls until the saved account has been filled into the form.
        for (int i = 0; i < 100 && holder.getText().length() == 0; i++) idle(1);
        assertEquals("Amina Khan", holder.getText().toString());
        // The saved number is shown unchanged and is not edited below.
        assertEquals("50100012345678", ((EditText) refund.findViewById(R.id.accountNumberEditText)).getText().toString());
        holder.setText("Amina Shaikh");
        tap(refund.findViewById(R.id.next_ripple_view));
        Activity success = next(returnFlow, ReturnSuccessActivity.class);
        // The number is unchanged, so the ending stays 5678 from 50100012345678.
        waitForText(success, "The refund of \u20B9 499 goes to account ending 5678 once the products reach us.\n");
        List<JsonObject> returns = field(user(), "returns");
        // The new holder name went into the return's bank details and into the saved account
        // alike.
        assertEquals("Amina Shaikh", returns.get(0).getAsJsonObject("bank").get("account_holder_name").getAsString());
        assertEquals("Amina Shaikh", ((JsonObject) field(user(), "bankDetail")).get("account_holder_name").getAsString());
    }

    // ---------------------------------------------------------------- the bank account of a pending refund

    @Test
    public void addTheBankAccountOfAPendingRefundAndSeeWrongDetailsRejected() throws Exception {
        JsonObject order = deliveredOrder(1003);
        // A Refund return starts in the waiting-for-approval state and offers the add-bank-details
        // button.
        int returnId = requestReturn(order, "Refund");
        Activity orders = pendingReturns();
        View pending = tab(orders, 3);
        // The pending tab lists the return under its order's number once loaded.
        waitIn(pending, "Order Number : " + order.get("number").getAsString());
        waitIn(pending, "Waiting for Approval");
        // The button on the first row opens the bank form for that return.
        row(pending, 0).findViewById(R.id.add_bank_details_button).performClick();
        Activity form = next(orders, com.synera.android.ui.activities.BankFormActivity.class);
        pick((Spinner) form.findViewById(R.id.bankNameSearchableSpinner), "State Bank of India");
        pick((Spinner) form.findViewById(R.id.branchNameSearchableSpinner), "Hazratganj");
        EditText ifsc = (EditText) form.findViewById(R.id.ifscCodeEditText);
        for (int i = 0; i < 100 && ifsc.getText().length() == 0; i++) idle(1);
        // The branch pick fills the IFSC; the test then swaps it for a mismatching code.
        assertEquals("SBIN0000125", ifsc.getText().toString());
        ifsc.setText("SBIN0001234"); // the code of another branch
        ((EditText) form.findViewById(R.id.accountNumberEditText)).setText("30912345678");
        ((EditText) form.findViewById(R.id.accountHolderNameEditText)).setText("Amina Khan");
        // Submitting sends the bank, branch and changed IFSC together.
        tap(form.findViewById(R.id.submit_rippleview));
        // A mismatched code is rejected with a toast naming the bank and branch, and the form
        // stays open for correction.
        waitForToast("IFSC code SBIN0001234 is not the code of State Bank of India, Hazratganj");
        assertTrue(!form.isFinishing());
        // The branch's own code is put back before submitting again.
        ifsc.setText("SBIN0000125");
        tap(form.findViewById(R.id.submit_rippleview));
        // Success closes the form; polls until it is finishing.
        for (int i = 0; i < 100 && !form.isFinishing(); i++) idle(1);
        // The form reports success through its result code, for the orders screen to act on.
        assertEquals(com.synera.android.ui.activities.BankFormActivity.BANK_DETAIL_UPDATE_SUCCESS, shadowOf(form).getResultCode());
        List<JsonObject> returns = field(user(), "returns");
        // The details were attached to the return created above, not to a new one.
        assertEquals(returnId, returns.get(0).get("id").getAsInt());
        assertEquals("SBIN0000125", returns.get(0).getAsJsonObject("bank").get("ifsc_code").getAsString());
    }

    // ---------------------------------------------------------------- track my returns

    @Test
    public void trackAPendingReturnThenSeeItCompleted() throws Exception {
        JsonObject order = deliveredOrder(1003);
        // A Wallet return, so the completed tab later shows the wallet refund text.
        requestReturn(order, "Wallet");
        // Approval makes the row offer the courier and tracking fields.
        moveReturn(0, "approved");
        Activity orders = pendingReturns();
        View pending = tab(orders, 3);
        waitIn(pending, "Approved: please send the products back and save the courier details");
        View row = row(pending, 0);
        ((EditText) row.findViewById(R.id.courierCompanyEditText)).setText("Blue Dart");
        ((EditText) row.findViewById(R.id.trackingNumberEditText)).setText("BD998877");
        // Saving sends the courier company and tracking number for this return.
        row.findViewById(R.id.saveInformationButton).performClick();
        waitForToast("Return request updated successfully");
        // The row's status text changes once the save succeeds and the list refreshes.
        waitIn(pending, "Sent back with Blue Dart, waiting for the products to reach us");
        // The products ripple opens the list of products in this return.
        tap(row(pending, 0).findViewById(R.id.products_rippleview));
        Activity products = next(orders, com.synera.android.ui.activities.ProductsListActivity.class);
        waitForText(products, "Chiffon Everyday Hijab");
        // The refund amount is the one unit of design 1003.
        waitForText(products, "Refund Amount: \u20B9 499");
        moveReturn(0, "completed"); // the products reached the warehouse
        // Moving to tab 4 loads completed returns, which now include this one.
        View completed = tab(orders, 4);
        waitIn(completed, "Order Number : " + order.get("number").getAsString());
        waitIn(completed, "Refunded to your wallet");
    }

    // ---------------------------------------------------------------- a return from the delivered-order notification

    /** The push the server sends when an order is delivered, as CustomPushReceiver hands it to the launcher. */
    private static Intent deliveredPush(JsonObject order) {
        // d is the first designer order and l its first line item; the push data is built from
        // them.
        JsonObject d = order.getAsJsonArray("designer_orders").get(0).getAsJsonObject(), l = d.getAsJsonArray("line_items").get(0).getAsJsonObject();
        JsonObject line = new JsonObject();
        // Each pair maps a push key to the line item's key; only the title is renamed, from title
        // to design_title.
        for (String[] k : new String[][]{{"line_item_id", "line_item_id"}, {"design_id", "design_id"}, {"design_title", "title"}, {"designer_id", "designer_id"},
                {"designer_name", "designer_name"}, {"quantity", "quantity"}, {"price", "price"}, {"total", "total"}})
            line.addProperty(k[0], l.get(k[1]).getAsString());
        // The image comes from the line item's sizes object, key small_m.
        line.addProperty("design_image", l.getAsJsonObject("sizes").get("small_m").getAsString());
        // These extras mimic the push as the receiver hands it on; type Rate&Review with state
        // completed sends the launcher to the order status screen.
        return new Intent(Intent.ACTION_MAIN).putExtra("bundleFrom", "localytics").putExtra("type", "Rate&Review")
                .putExtra("id", order.get("number").getAsString()).putExtra("state", "completed")
                .putExtra("created_at", order.get("created_at").getAsString()).putExtra("total", order.get("total").getAsString())
                .putExtra("hex_symbol", order.get("hex_symbol").getAsString()).putExtra("currency_symbol", order.get("currency_symbol").getAsString())
                .putExtra("courier_company", "").putExtra("tracking_number", "").putExtra("line_items", "[" + line + "]");
    }

    @Test
    public void returnADeliveredProductWithAReasonAndAPhotoFromItsNotification() throws Exception {
        JsonObject order = deliveredOrder(1003);
        Activity home = StartTest.start(deliveredPush(order));
        Activity status = next(home, com.synera.android.ui.activities.OrdersNotificationsActivity.class);
        // The return button is added and shown only after a server answer, so this polls for both.
        for (int i = 0; i < 100 && (status.findViewById(R.id.returnButtonRippleView) == null || !status.findViewById(R.id.returnButtonRippleView).isShown()); i++) idle(1);
        tap(status.findViewById(R.id.returnButtonRippleView)); // shown once the server says the product is returnable
        Activity form = next(status, com.synera.android.ui.activities.ReturnReasonsActivity.class);
        waitForText(form, "Chiffon Everyday Hijab");
        waitForText(form, "Amount: \u20B9 "); // the order's currency, carried to the design
        // Position 1 of the reasons list is the product row, and position 2 holds the return
        // method.
        View product = row(form.findViewById(R.id.mainRLL), R.id.ReturnReasonRecyclerView, 1);
        Spinner reasons = (Spinner) product.findViewById(R.id.orderCancelReasonSpinner);
        reasons.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0)); // a finger on it
        // The damaged-product reason is chosen, which the check below ties to the photo upload.
        pick(reasons, "Received a damaged product");
        // This reason reveals the photo upload area for the product.
        assertTrue(product.findViewById(R.id.improperProductImageLayout).isShown());
        ((RecyclerView) form.findViewById(R.id.ReturnReasonRecyclerView)).scrollToPosition(2); // down to the return method
        // Refund is chosen as the return method on row 2.
        row(form.findViewById(R.id.mainRLL), R.id.ReturnReasonRecyclerView, 2).findViewById(R.id.refundRadioButton).performClick();
        tap(form.findViewById(R.id.cancelOrderRippleView));
        // Submitting without a photo is refused with this message, so nothing is sent.
        waitIn(form.getWindow().getDecorView(), "Please input image for your product");
        tap(product.findViewById(R.id.improperProductImageUploadRippleView));
        // The upload tap starts a chooser for a result; its intent is kept to answer it below.
        Intent chooser = shadowOf(form).getNextStartedActivityForResult().intent;
        android.net.Uri photo = android.net.Uri.parse("content://media/external/images/media/42");
        // A 40x60 bitmap compressed to JPEG at quality 90 gives the app real image bytes to read.
        Bitmap picture = Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888);
        java.io.ByteArrayOutputStream jpeg = new java.io.ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        // The content resolver serves those bytes for the photo's URI, as a gallery pick would.
        shadowOf(form.getContentResolver()).registerInputStream(photo, new java.io.ByteArrayInputStream(jpeg.toByteArray()));
        // Hands the URI back as the chooser's result, as if the user had picked that photo.
        shadowOf(form).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(photo));
        idle(2);
        tap(form.findViewById(R.id.cancelOrderRippleView));
        // Success is shown in a dialog, so the test waits for the latest dialog instead of a text
        // on the screen.
        for (int i = 0; i < 100 && org.robolectric.shadows.ShadowDialog.getLatestDialog() == null; i++) idle(1);
        waitIn(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Return Success");
        List<JsonObject> returns = field(user(), "returns");
        JsonObject returned = returns.get(0).getAsJsonArray("designer_orders").get(0).getAsJsonObject().getAsJsonArray("line_items").get(0).getAsJsonObject();
        assertEquals("Received a damaged product", returned.get("return_reason").getAsString());
        // The backend stored the photo under this name, ending in 42.jpg like the picked URI.
        assertEquals("42.jpg", returned.get("image").getAsString());
        // The return type follows the Refund radio button chosen above.
        assertEquals("Refund", returns.get(0).get("return_type").getAsString());
    }

    // ---------------------------------------------------------------- returns of an order in the help centre

    @Test
    public void helpCentreLinkListsTheReturnsOfAnOrderWithTheTicketBar() throws Exception {
        JsonObject order = deliveredOrder(1003);
        // Only the first order gets a return; the second, placed below, has none.
        requestReturn(order, "Wallet");
        JsonObject other = deliveredOrder(1004);
        // The deep link names the order by number and opens the returns page for that order.
        Activity home = StartTest.start(new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("synera://page/returns?orderNumber=" + order.get("number").getAsString())));
        Activity help = next(home, com.synera.android.ui.activities.RefundDetailActivity.class);
        waitForText(help, "Order Number : " + order.get("number").getAsString());
        // A return exists, so the bar offering further help is shown.
        waitForText(help, "Still need help with a return?\n");
        home = StartTest.start(new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("synera://page/returns?orderNumber=" + other.get("number").getAsString())));
        help = next(home, com.synera.android.ui.activities.RefundDetailActivity.class);
        // The second order has no returns, so the empty message shows.
        waitForText(help, "No Returns for this order!!");
        // The ticketLL bar stays hidden when the order has no returns.
        assertTrue(!help.findViewById(R.id.ticketLL).isShown());
    }

    // ---------------------------------------------------------------- error paths of the returns lists and updates

    @Test
    public void returnsListsShowNoInternetEmptyAndRejectedStates() throws Exception {
        JsonObject order = deliveredOrder(1003);
        // Kept so the working address can be restored after the failed load.
        String serverIp = mPreferences.getServerIp();
        Activity home = StartTest.start(new Intent(Intent.ACTION_MAIN));
        ((TabLayout) home.findViewById(R.id.bottomTabLayout)).getTabAt(3).select();
        idle(4);
        // Port 1 on the loopback address normally has no listener, so requests fail without a
        // response.
        mPreferences.setServerIp("http://127.0.0.1:1/api/v1/"); // the connection drops
        tap(home.findViewById(R.id.myAccountMyOrdersTextView));
        Activity orders = next(home, OrdersActivity.class);
        View pending = tab(orders, 3);
        waitIn(pending, RuntimeEnvironment.getApplication().getString(R.string.check_connection)); // code 0
        // Restored before the retry, so the retry reaches the backend.
        mPreferences.setServerIp(serverIp);
        // The retry button reloads the pending returns with the restored address.
        tap(pending.findViewById(R.id.retry_button_ripple_container));
        waitIn(pending, "You have no pending returns"); // 204
        requestReturn(order, "Wallet");
        moveReturn(0, "approved");
        // Leaving the tab first makes the return to tab 3 trigger a fresh load.
        tab(orders, 2);
        pending = tab(orders, 3); // back on the tab, the empty list loads again
        // The approved return's row now offers the courier fields.
        View row = row(pending, 0);
        ((EditText) row.findViewById(R.id.courierCompanyEditText)).setText("Blue Dart");
        ((EditText) row.findViewById(R.id.trackingNumberEditText)).setText("BD998877");
        moveReturn(0, "pending"); // approval withdrawn meanwhile
        // The save is sent while the return is pending again, so the server refuses it.
        row.findViewById(R.id.saveInformationButton).performClick();
        waitIn(orders.getWindow().getDecorView(), "You can fill details after approval"); // 422, the server's error
        // Waits up to 200 rounds for the error to clear, so the next wait cannot match this old
        // message.
        for (int i = 0; i < 200 && StartTest.texts(orders.getWindow().getDecorView()).contains("You can fill details after approval"); i++) idle(1);
        assertEquals(200, call("account/sign_out", Request.RequestTypeEnum.DELETE, null).getResponseCode()); // signed out elsewhere
        // Approval is restored, so the next failure comes from the ended session and not from the
        // return's state.
        moveReturn(0, "approved");
        row.findViewById(R.id.saveInformationButton).performClick();
        // With the session ended, the same save gets the token error.
        waitIn(orders.getWindow().getDecorView(), "Token Invalid"); // 401
        View completed = tab(orders, 4);
        // A 401 on the completed list shows the same connection message as a failed request.
        waitIn(completed, RuntimeEnvironment.getApplication().getString(R.string.check_connection)); // 401 on the list
    }
}
