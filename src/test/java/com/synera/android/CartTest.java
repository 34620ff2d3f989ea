/*
 * Drives the cart screens end to end under Robolectric against a local Backend that each test
 * starts on a free port. setUp points the app's server address at it through
 * SharedPreferencesManager, and addToCart seeds the server cart with the app's own ApiClient and
 * headers. Each test then opens the cart as the home activity's Cart tab or as CartActivity and
 * reads what the list and snackbars show. Every wait alternates advancing the paused main looper
 * with sleeping the test thread, so that answers from the app's background requests can be posted
 * and run. Backend state with no API is read or changed by reflection on its private fields, and
 * the last test checks the SQLite cart table that the thank-you screen rewrites.
 */
package com.synera.android;

import static com.synera.android.StartTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.andexert.library.RippleView;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.synera.android.Utils.SharedPreferencesManager;
import com.synera.android.database.CartManager;
import com.synera.android.database.DatabaseHelper;
import com.synera.android.database.Tables;
import com.synera.android.models.productDetail.ProductDetail;
import com.synera.android.network.ApiClient;
import com.synera.android.network.Headers;
import com.synera.android.network.Request;
import com.synera.android.network.Response;
import com.synera.android.ui.activities.CartActivity;
import com.synera.android.ui.activities.PaymentActivity;
import com.synera.android.ui.activities.ProductListingActivity;
import com.synera.android.ui.activities.ThankYouActivity;
import com.synera.android.ui.fragments.CartFragment;
import com.synera.android.ui.fragments.LoginDialogFragment;
import com.synera.android.ui.fragments.TncDialogFragment;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import backend.Backend;

/**
 * The cart from the start (the Cart tab and CartActivity) and the local cart table, against the
 * stand-in backend. A tall screen keeps the whole cart list (header, items, footer) laid out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class CartTest {

    /**
     * Row titles the tests look for. HIJAB_1 names only the design, so variant and quantity are
     * left to the server; the ITEMS (2) check below shows it counts as one piece.
     */
    private static final String ABAYA = "Classic Black Nida Abaya", HIJAB = "Chiffon Everyday Hijab";
    private static final String ABAYA_M = "{\"design_id\":\"1001\",\"variant_id\":\"10012\",\"quantity\":\"1\"}", HIJAB_1 = "{\"design_id\":\"1003\"}";
    /**
     * A fresh backend per test, so carts, wishlists and users never carry over from one test to
     * the next.
     */
    private Backend mBackend;
    private SharedPreferencesManager mPreferences;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the backend take any free port; online reads the real one back through
        // port().
        mBackend = Backend.start(0);
        mPreferences = new SharedPreferencesManager(RuntimeEnvironment.getApplication());
        mPreferences.setStagingApkTest(true);
        // Every test begins connected; tests that need a lost connection switch later with
        // online(false).
        online(true);
    }

    @After
    public void tearDown() {
        // Stopping here frees the port and ends the server threads before the next test starts its
        // own backend.
        mBackend.stop();
    }

    // ---------------------------------------------------------------- the shopper's state and taps

    /** Server Ip at the backend, or at a closed port (no connection: code 0). */
    private void online(boolean online) {
        // Only the port changes, so going back online reaches the same backend with its data
        // intact. Nothing is expected to listen on port 1 of the loopback address, so the
        // connection is refused.
        mPreferences.setServerIp("http://127.0.0.1:" + (online ? mBackend.port() : 1) + "/api/v1/");
    }

    /** Puts designs in the cart as the product page does (POST user/cart/line_item with the app's headers). */
    private static void addToCart(String... lineItems) throws Exception {
        // Headers.getRequestHeaders() carries the app's identity at the moment of the call, so
        // lines land in the cart the screens load afterwards; after StartTest.signIn they go to
        // the signed-in user's cart.
        Response response = new ApiClient().execute(new Request.RequestBuilder("https://api.store.example/api/v1/user/cart/line_item",
                Request.RequestTypeEnum.POST).setHeaders(Headers.getRequestHeaders())
                .setBodyJson(new JSONObject("{\"line_items\":[" + String.join(",", lineItems) + "]}")).build());
        // The response body is the failure message, so a refused add shows the server's reason.
        assertEquals(response.getBody(), 200, response.getResponseCode());
    }

    /** A field of the stand-in's data (Data) or of the demo user (Data.User). */
    @SuppressWarnings("unchecked")
    private <T> T backend(boolean user, String name) throws Exception {
        // The names given here must match Backend's private declarations, or getDeclaredField
        // throws NoSuchFieldException.
        Field field = Backend.class.getDeclaredField("data");
        field.setAccessible(true);
        Object owner = field.get(mBackend);
        if (user) {
            // With user set, the walk goes one level deeper, into the map of users keyed by uid,
            // and takes the demo user's record; with no such record, owner is null and the next
            // getClass throws.
            field = owner.getClass().getDeclaredField("usersByUid");
            field.setAccessible(true);
            owner = ((Map<String, Object>) field.get(owner)).get("demo@example.com");
        }
        field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        // The cast is unchecked: a wrong T surfaces only where the caller uses the value, as a
        // ClassCastException.
        return (T) field.get(owner);
    }

    /**
     * Each round advances the paused main looper 50 ms of virtual time, then sleeps 50 ms of real
     * time so background threads can finish and post their results; 100 rounds are about ten
     * seconds.
     */
    private static void idle(int rounds) throws InterruptedException {
        for (int i = 0; i < rounds; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }

    private static View find(View view, String text) {
        // Depth-first, first match in child order; only shown TextViews whose whole text equals
        // the argument count, and contentEquals also accepts styled text.
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    /** The view with this id in the cart row (or list header / footer) that shows the text. */
    private static View inRow(Activity activity, String text, int id) {
        View view = find(cart(activity).getView(), text);
        // On failure the message lists every text the cart shows, through StartTest.texts.
        assertNotNull(text + " not in " + texts(cart(activity).getView()), view);
        while (!(view.getParent() instanceof RecyclerView)) view = (View) view.getParent();
        return view.findViewById(id);
    }

    /** Runs the main looper until the cart shows the text (a snackbar counts too), or fails after ten seconds. */
    private static void waitInCart(Activity activity, String text) throws InterruptedException {
        // Up to 100 rounds, rechecking the cart's texts together with any snackbar text each
        // round.
        for (int i = 0; i < 100 && !(texts(cart(activity).getView()) + snackbar(activity)).contains(text); i++) idle(1);
        // The check is repeated after the loop so a timeout fails with everything that was on
        // screen.
        assertTrue(text + " not in " + texts(cart(activity).getView()) + snackbar(activity),
                (texts(cart(activity).getView()) + snackbar(activity)).contains(text));
    }

    private static String snackbar(Activity activity) {
        // No snackbar_text view means no snackbar is shown and adds an empty string; the leading
        // newline keeps a snackbar's text apart from the list's.
        View view = activity.findViewById(com.google.android.material.R.id.snackbar_text);
        return view == null ? "" : "\n" + ((TextView) view).getText();
    }

    /** A tap on a RippleView: its ripple runs frame by frame until it reports completion. */
    private static void tapRipple(View ripple) {
        ((RippleView) ripple).animateRipple(1, 1);
        // The bitmap is only a drawing target. 200 draws are a fixed bound on the frames the
        // ripple gets, and the final idle runs what its completion posted to the main looper.
        Canvas canvas = new Canvas(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 200; i++) ripple.draw(canvas);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks an entry of the list dialog in front (remove / move choice, quantity choice). */
    private static void choose(String entry) throws InterruptedException {
        // Idling first lets the tap that opens the dialog run, so getLatestDialog returns the new
        // dialog and not an older one.
        idle(2);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Both the platform and the androidx AlertDialog are handled; any other dialog type throws
        // ClassCastException.
        ListView list = dialog instanceof AlertDialog ? ((AlertDialog) dialog).getListView() : ((androidx.appcompat.app.AlertDialog) dialog).getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (entry.equals(String.valueOf(list.getAdapter().getItem(i)))) {
                // The row view comes from the adapter and not from the ListView's children, so an
                // entry that has not been laid out can still be picked.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                idle(2);
                return;
            }
        throw new AssertionError(entry + " not offered");
    }

    /** Starts the app and opens its Cart tab. */
    private static Activity cartTab() throws Exception {
        Activity home = StartTest.start(new Intent(Intent.ACTION_MAIN));
        TabLayout tabs = (TabLayout) home.findViewById(R.id.bottomTabLayout);
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(1).performClick();
        return home;
    }

    private static CartFragment cart(Activity host) {
        // The CartFragment exists only after the Cart tab was selected; before that this throws
        // "no cart".
        for (androidx.fragment.app.Fragment f : ((FragmentActivity) host).getSupportFragmentManager().getFragments())
            if (f instanceof CartFragment) return (CartFragment) f;
        throw new AssertionError("no cart");
    }

    // ---------------------------------------------------------------- the cart

    @Test
    public void cartTabShowsItemsTotalsMessagesAndOffers() throws Exception {
        addToCart(ABAYA_M, HIJAB_1);
        Activity home = cartTab();
        waitInCart(home, ABAYA);
        String shown = texts(cart(home).getView());
        // The figures agree with each other: TOTAL 2898 is the abaya's 2399 (its price in
        // orderPlaced) plus one hijab at 499, and the next test's step from one hijab to three
        // adds 998, two more at 499.
        for (String expected : new String[]{HIJAB, "by Noor Atelier", "size: ", "M", "ITEMS (2)", "TOTAL: \u20B92898.0", "Shipping is free on this order",
                "\u25cf Use EID10 for 10% off on items worth \u20B91000 or more", "Delivered in 5 days", "Place Order for \u20B92898.0"})
            assertTrue(expected + " not in " + shown, shown.contains(expected));
        // The abaya's offer: its terms in a sheet, its header opens the listing it names.
        inRow(home, ABAYA, R.id.offer_info).performClick();
        idle(2);
        // The terms sheet is added to the cart fragment's child manager under its class name, not
        // to the activity's manager.
        TncDialogFragment terms = (TncDialogFragment) cart(home).getChildFragmentManager().findFragmentByTag("TncDialogFragment");
        assertTrue(texts(terms.getView()).contains("Valid on Noor Atelier designs tagged eid while stocks last."));
        terms.dismiss();
        inRow(home, ABAYA, R.id.offer_header_text).performClick();
        // The offer header starts ProductListingActivity with key tag and value eid, the tag its
        // terms mention.
        Intent listing = shadowOf(home).getNextStartedActivity();
        assertEquals(ProductListingActivity.class.getName(), listing.getComponent().getClassName());
        assertEquals("tag", listing.getStringExtra("key"));
        assertEquals("eid", listing.getStringExtra("value"));
    }

    @Test
    public void quantityChangeAndRemovalRecomputeTheCart() throws Exception {
        addToCart(ABAYA_M, HIJAB_1);
        Activity home = cartTab();
        waitInCart(home, HIJAB);
        // The spinner click opens a list dialog of quantities, and choose picks the entry "3".
        inRow(home, HIJAB, R.id.quantitySpinner).performClick();
        choose("3");
        // One abaya plus three hijabs makes ITEMS (4); 2399 + 3 × 499 = 3896.
        waitInCart(home, "ITEMS (4)");
        waitInCart(home, "TOTAL: \u20B93896.0");
        inRow(home, ABAYA, R.id.removeImageButton).performClick();
        choose("Remove from cart");
        waitInCart(home, "Item deleted Successfully");
        // Without the abaya, three hijabs are 1497, 3 short of 1500, and TOTAL 1596 is 1497 plus a
        // 99 shipping charge.
        waitInCart(home, "Add items worth \u20B93 more for free shipping");
        assertTrue(texts(cart(home).getView()).contains("TOTAL: \u20B91596.0"));
        assertFalse(texts(cart(home).getView()).contains(ABAYA));
    }

    @Test
    public void moveToWishlistOffersRetryWithoutConnection() throws Exception {
        // Signed in, so the backend keeps a wishlist for the demo user that backend(true, ...) can
        // read at the end.
        StartTest.signIn("demo@example.com");
        addToCart(HIJAB_1);
        Activity home = cartTab();
        waitInCart(home, HIJAB);
        // The connection is cut only after the cart loaded, so only the move request fails.
        online(false);
        inRow(home, HIJAB, R.id.removeImageButton).performClick();
        choose("Move to wishlist");
        DialogFragment retry = null;
        // The retry dialog is added to the activity's fragment manager, not the cart fragment's;
        // it is polled for up to 100 rounds.
        for (int i = 0; i < 100 && retry == null; i++, idle(1))
            retry = (DialogFragment) ((FragmentActivity) home).getSupportFragmentManager().findFragmentByTag("MoveToWishlistNetworkStatusDialogFragment");
        assertEquals("No internet connection\nDo you want to Try again?", ((TextView) retry.getView().findViewById(R.id.status_msg)).getText().toString());
        online(true);
        // Retry sends the move again, now with the backend reachable.
        retry.getView().findViewById(R.id.retryBtn).performClick();
        waitInCart(home, "Item successfully moved to Wish List");
        waitInCart(home, "Your cart is empty");
        // The wishlist map is keyed by design id; 1003 is the design of HIJAB_1.
        assertTrue(this.<Map<Integer, Long>>backend(true, "wishlist").containsKey(1003));
    }

    @Test
    public void couponAndWalletMoney() throws Exception {
        StartTest.signIn("demo@example.com");
        addToCart(ABAYA_M, HIJAB_1);
        Activity home = cartTab();
        // 289 is 10% of 2898 (289.8) rounded down, and it fits within the 300 available.
        waitInCart(home, "Use up to \u20B9289 of your \u20B9300 referral money (10% of the items)");
        // Referral money: applied and taken off again; a coupon is refused while it is applied.
        inRow(home, "Use referral money", R.id.referralMoneyCheckBox).performClick();
        // 2898 - 289 = 2609.
        waitInCart(home, "-\u20B9289.0");
        waitInCart(home, "TOTAL: \u20B92609.0");
        // A coupon is refused while referral money is applied.
        tapRipple(inRow(home, "APPLY", R.id.apply_coupon_ripple_view));
        waitInCart(home, "Referral money is applied");
        inRow(home, "Use referral money", R.id.referralMoneyCheckBox).performClick();
        // Unchecking restores the full 2898.
        waitInCart(home, "TOTAL: \u20B92898.0");
        // A wrong code shows the server's reason; a right one takes its discount off.
        EditText coupon = (EditText) inRow(home, "APPLY", R.id.coupon_code_editText);
        coupon.setText("NOPE");
        tapRipple(inRow(home, "APPLY", R.id.apply_coupon_ripple_view));
        // The server's refusal text appears in the cart.
        waitInCart(home, "coupon NOPE is invalid");
        ((EditText) inRow(home, "APPLY", R.id.coupon_code_editText)).setText("eid10");
        tapRipple(inRow(home, "APPLY", R.id.apply_coupon_ripple_view));
        waitInCart(home, "Coupon Code Applied Successfully");
        waitInCart(home, "- \u20B9290");
        waitInCart(home, "TOTAL: \u20B92608.0");
        // Refund money: no footer view calls it, so the cart's wallet listener is called as the adapter would.
        cart(home).onSyneraMoneyClickListener(true);
        waitInCart(home, "TOTAL: \u20B92158.0");
        cart(home).onSyneraMoneyClickListener(false);
        waitInCart(home, "TOTAL: \u20B92608.0");
    }

    @Test
    public void checkoutFromCartActivityAsksLoginThenOpensPayment() throws Exception {
        addToCart(HIJAB_1);
        // The deep link makes the start activity hand over to CartActivity; its started intent is
        // taken and built by hand, because Robolectric does not launch started activities.
        Activity home = StartTest.start(new Intent(Intent.ACTION_VIEW, Uri.parse("synera://page/cart")));
        Intent next = shadowOf(home).getNextStartedActivity();
        Activity cart = Robolectric.buildActivity(CartActivity.class, next).setup().get();
        // One hijab below the free-shipping mark: 499 + 99 = 598.
        waitInCart(cart, "Place Order for \u20B9598.0");
        // The rippleView is Place Order; while signed out, the tap only shows the login sheet.
        tapRipple(cart.findViewById(R.id.rippleView));
        idle(2);
        assertNotNull(((FragmentActivity) cart).getSupportFragmentManager().findFragmentByTag(LoginDialogFragment.TAG));
        // Signed in with a default address saved in preferences, the second tap goes on to the
        // payment screen.
        StartTest.signIn("demo@example.com");
        mPreferences.setAddresses("{\"addresses\":[{\"id\":41,\"name\":\"Amina Khan\",\"city\":\"Mumbai\",\"country\":\"India\","
                + "\"pincode\":\"400001\",\"default\":1}]}");
        tapRipple(cart.findViewById(R.id.rippleView));
        Intent payment = shadowOf(cart).getNextStartedActivity();
        assertEquals(PaymentActivity.class.getName(), payment.getComponent().getClassName());
        // The cart lines travel to PaymentActivity as a string extra that includes each title.
        assertTrue(payment.getStringExtra("PRODUCT_DETAILS").contains(HIJAB));
    }

    @Test
    public void errorPathsShowTheirStates() throws Exception {
        // 204: the empty cart.
        Activity home = cartTab();
        // A fresh backend has no cart for this guest, which answers 204 and shows the empty state.
        waitInCart(home, "Your cart is empty");
        // 0: no connection, then Retry once it is back.
        addToCart(HIJAB_1);
        online(false);
        // loadCart is called directly to fetch again while offline.
        cart(home).loadCart();
        waitInCart(home, "No internet connection");
        online(true);
        // The retry control is shown only in the error state.
        tapRipple(cart(home).getView().findViewById(R.id.retry_button_ripple_container));
        waitInCart(home, HIJAB);
        // 401: a coupon needs a signed-in shopper; the server's message is shown.
        ((EditText) inRow(home, "APPLY", R.id.coupon_code_editText)).setText("EID10");
        tapRipple(inRow(home, "APPLY", R.id.apply_coupon_ripple_view));
        waitInCart(home, "You need to sign in or sign up before continuing.");
        // 500: a cart line the server cannot read.
        for (List<JsonObject> lines : this.<Map<String, List<JsonObject>>>backend(false, "guestCarts").values()) lines.get(0).remove("quantity");
        cart(home).loadCart();
        waitInCart(home, "Internal server error");
    }

    // ---------------------------------------------------------------- the local cart table

    private static List<String> cartTable() {
        // The PRODUCT column holds each product as JSON text, as the checks on "id" and the title
        // below read it.
        List<String> rows = new ArrayList<>();
        Cursor cursor = DatabaseHelper.getInstance().getSqliteDatabase().query(Tables.Cart.TABLE_NAME, null, null, null, null, null, null);
        while (cursor.moveToNext()) rows.add(cursor.getString(cursor.getColumnIndex(Tables.Cart.PRODUCT)));
        cursor.close();
        return rows;
    }

    /** The thank-you screen as PaymentActivity starts it after a placed order. */
    private static void orderPlaced() throws Exception {
        // An order answer shaped as PaymentActivity hands it over: one abaya sold at 2399.
        String order = "{\"id\":7,\"number\":\"SY100007\",\"order_details\":{\"total\":2399.0,\"ltv_total\":2399.0,\"shipping\":0,"
                + "\"billing_address\":{\"country\":\"India\"},\"shipping_adderess\":{\"country\":\"India\"},\"item_details\":[{\"design_id\":1001,"
                + "\"title\":\"" + ABAYA + "\",\"category_name\":\"Abayas\",\"sold_at_price\":2399.0,\"price\":2999.0,\"quantity\":1}]}}";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ThankYouActivity.class)
                .putExtra("PAYMENT_OPTION", "Bank Deposit Success").putExtra("response", order).putExtra("AMOUNT", "2399.0");
        // setup runs the thank-you screen's creation, which is where the local cart table gets
        // refreshed.
        Activity thanks = Robolectric.buildActivity(ThankYouActivity.class, intent).setup().get();
        StartTest.waitForText(thanks, "Order Placed Successfully");
    }

    private static void waitForRows(int count) throws InterruptedException {
        // Polls up to 100 rounds until the table has the expected row count.
        for (int i = 0; i < 100 && cartTable().size() != count; i++) idle(1);
        assertEquals(count, cartTable().size());
    }

    @Test
    public void orderKeepsLocalCartTableInStep() throws Exception {
        StartTest.signIn("demo@example.com");
        StartTest.start(new Intent(Intent.ACTION_MAIN));
        // A product with only an id and a title; two copies make the table start at two rows, easy
        // to tell from the one row expected after the order.
        ProductDetail stale = new Gson().fromJson("{\"id\":1001,\"title\":\"" + ABAYA + "\"}", ProductDetail.class);
        new CartManager().saveProducts(new ArrayList<>(Collections.nCopies(2, stale)));
        // What is left in the cart after the order replaces the table.
        addToCart(HIJAB_1);
        orderPlaced();
        // The thank-you screen replaced the table with the server cart: one row, the hijab.
        waitForRows(1);
        assertTrue(cartTable().get(0), cartTable().get(0).contains("\"id\":1003") && cartTable().get(0).contains(HIJAB));
        // An order that emptied the cart (204) empties the table.
        this.<List<JsonObject>>backend(true, "cart").clear();
        orderPlaced();
        // A 204 answer leaves the table with no rows.
        waitForRows(0);
    }
}
