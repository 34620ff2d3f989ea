package com.synera.android;

import static com.synera.android.StartTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.andexert.library.RippleView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.synera.android.Utils.SharedPreferencesManager;
import com.synera.android.database.UserRecentProductsManagers;
import com.synera.android.managers.EventManager;
import com.synera.android.ui.activities.CartActivity;
import com.synera.android.ui.activities.ProductDetailActivity;
import com.synera.android.ui.activities.QuickCodActivity;
import com.synera.android.ui.activities.ReviewsListActivity;
import com.synera.android.ui.activities.ZoomInAndZoomOutActivity;
import com.synera.android.ui.fragments.LoginDialogFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;

import backend.Backend;

/** The product page, reached from the home tab's category tag and its listing, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ProductTest {

    private static final String ABAYA = "Classic Black Nida Abaya", OPEN_ABAYA = "Embroidered Open Abaya", PRAYER_DRESS = "Two Piece Prayer Dress";

    private Backend mBackend;
    private SharedPreferencesManager mPreferences;

    @Before
    public void setUp() throws Exception {
        mPreferences = new SharedPreferencesManager(RuntimeEnvironment.getApplication());
        startBackend();
    }

    @After
    public void tearDown() {
        mBackend.stop();
    }

    private void startBackend() throws Exception {
        mBackend = Backend.start(0);
        mPreferences.setStagingApkTest(true);
        mPreferences.setServerIp("http://127.0.0.1:" + mBackend.port() + "/api/v1/");
    }

    /** Signs in through the login sheet in front, as the user would. */
    private static void signInOnSheet(AppCompatActivity activity) throws Exception {
        assertNotNull("no login sheet", activity.getSupportFragmentManager().findFragmentByTag(LoginDialogFragment.TAG));
        Dialog sheet = ShadowDialog.getLatestDialog();
        ((EditText) sheet.findViewById(R.id.emailEditText)).setText("demo@example.com");
        ((EditText) sheet.findViewById(R.id.passwordEditText)).setText("password123");
        tap(sheet.findViewById(R.id.loginButton));
        for (int i = 0; i < 100 && !new SharedPreferencesManager(activity).getLoggedIn(); i++) idle();
        assertTrue(new SharedPreferencesManager(activity).getLoggedIn());
        idle();
    }

    // ---------------------------------------------------------------- the backend's state

    private static Object field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    private Object demoUser() throws Exception {
        return ((Map<?, ?>) field(field(mBackend, "data"), "usersByUid")).get("demo@example.com");
    }

    /** The lines of every cart on the backend (signed-out devices' and the demo user's). */
    @SuppressWarnings("unchecked")
    private List<JsonObject> cartLines() throws Exception {
        List<JsonObject> lines = new ArrayList<>((List<JsonObject>) field(demoUser(), "cart"));
        for (List<JsonObject> cart : ((Map<String, List<JsonObject>>) field(field(mBackend, "data"), "guestCarts")).values()) lines.addAll(cart);
        return lines;
    }

    /** A delivered order of the demo user holding the design: what the review rules look for. */
    @SuppressWarnings("unchecked")
    private void bought(int designId) throws Exception {
        ((Collection<JsonObject>) field(demoUser(), "orders")).add(JsonParser.parseString(
                "{\"id\":1,\"state\":\"delivered\",\"line_items\":[{\"design_id\":" + designId + ",\"quantity\":1}]}").getAsJsonObject());
    }

    // ---------------------------------------------------------------- driving the screens

    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** What a finger on the shown text reaches: the nearest ancestor that is a RippleView or has a click listener, or the list row's RippleView. */
    static View tappable(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) {
            for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
                if (v instanceof RippleView || v instanceof CompoundButton || v.hasOnClickListeners()) return v;
                if (v.getParent() instanceof RecyclerView) return ripple(v);
            }
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = tappable(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    private static View ripple(View view) {
        if (view instanceof RippleView && view.isShown()) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = ripple(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    /** A tap: a RippleView reports it to its listener once its ripple has run; other views click. */
    static void tap(View view) {
        if (view instanceof RippleView) {
            try {
                Field listener = RippleView.class.getDeclaredField("onCompletionListener");
                listener.setAccessible(true);
                ((RippleView.OnRippleCompleteListener) listener.get(view)).onComplete((RippleView) view);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        } else if (view instanceof CompoundButton) {
            view.performClick();
        } else {
            assertTrue(view.performClick());
        }
        idle();
    }

    static void tap(View root, String text) {
        View v = tappable(root, text);
        assertNotNull(text + " not in " + StartTest.texts(root), v);
        tap(v);
    }

    static View root(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    static String screen(Activity activity) {
        return StartTest.texts(root(activity));
    }

    /** The dialog in front, once it shows the text. */
    static Dialog dialogShowing(String text) {
        for (int i = 0; i < 100; i++) {
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing() && StartTest.texts(dialog.getWindow().getDecorView()).contains(text)) return dialog;
            idle();
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        throw new AssertionError(text + " not in " + (dialog == null ? "no dialog" : StartTest.texts(dialog.getWindow().getDecorView())));
    }

    static void waitForToast(String text) {
        for (int i = 0; i < 100 && !text.equals(ShadowToast.getTextOfLatestToast()); i++) idle();
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    /** Waits until the backend's carts hold this many lines, as an add to cart leaves them. */
    private List<JsonObject> waitForLines(int count) throws Exception {
        for (int i = 0; i < 100 && cartLines().size() < count; i++) idle();
        assertEquals(count, cartLines().size());
        return cartLines();
    }

    /** From the launcher: the home tab's category tag, its listing, the product's tile. */
    static Activity listing(String category, String title) throws Exception {
        Activity home = StartTest.start(new Intent(Intent.ACTION_MAIN));
        StartTest.waitForText(home, category);
        tap(root(home), category);
        Activity listing = next(home, com.synera.android.ui.activities.ProductListingActivity.class);
        StartTest.waitForText(listing, title);
        return listing;
    }

    static Activity openProduct(String category, String title) throws Exception {
        Activity listing = listing(category, title);
        tap(root(listing), title);
        Activity product = next(listing, ProductDetailActivity.class);
        StartTest.waitForText(product, title);
        StartTest.waitForText(product, " Reviews");
        return product;
    }

    /** Scrolls the product page's list to a row and lets it lay out. */
    static void scrollTo(Activity product, int position) {
        RecyclerView list = (RecyclerView) product.findViewById(R.id.recyclerView);
        list.scrollToPosition(Math.min(position, list.getAdapter().getItemCount() - 1));
        idle();
    }

    /** A sticky button of the product page: Buy now, Add to cart, Quick COD. */
    static void press(Activity product, int id) {
        tap(product.findViewById(id));
    }

    static EditText editText(View view) {
        if (view instanceof EditText) return (EditText) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = editText(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    /** Enters the pincode in the COD dialog in front and presses Check. */
    static void checkPincode(String pincode) {
        AlertDialog dialog = (AlertDialog) dialogShowing("Check");
        editText(dialog.getWindow().getDecorView()).setText(pincode);
        tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    // ---------------------------------------------------------------- view a product

    /** Prices, reviews and offer, zoomable images, the recently-viewed record, the four panels, similar products. */
    @Test
    public void viewProduct() throws Exception {
        int recents = new UserRecentProductsManagers().getCursor().getCount();
        Activity product = openProduct("Abayas", ABAYA);
        assertTrue(screen(product), screen(product).contains(ABAYA + "\nBy Noor Atelier\n₹ 2399\n₹ 2999\n20% Off\nFlat 20% off\n38 Reviews"));
        assertEquals(recents + 1, new UserRecentProductsManagers().getCursor().getCount());

        tap(product.findViewById(R.id.rippleView));
        next(product, ZoomInAndZoomOutActivity.class);

        scrollTo(product, 1);
        tap(root(product), "Specifications");
        tap(root(product), "Shipping");
        tap(root(product), "Payment");
        String panels = screen(product);
        assertTrue(panels, panels.contains("Nida, Black\nColour\nBlack\nFabric\nNida\nSize\nS, M, L\nCategory\nAbayas\nDesigner\nNoor Atelier\nProduct ID\n1001"));
        assertTrue(panels, panels.contains("All serviceable pincodes in India\n5-8 business days\nFree"));
        assertTrue(panels, panels.contains("Cash on Delivery (selected pincodes)"));

        scrollTo(product, 10);
        StartTest.waitForText(product, "Linen Lounge Kaftan");
        tap(root(product), "Linen Lounge Kaftan");
        Intent similar = shadowOf(product).getNextStartedActivity();
        assertEquals("1006", similar.getStringExtra("productId"));
    }

    /** The urgency message, and the wishlist heart: the login sheet first, then added and removed for the listing. */
    @Test
    public void urgencyAndWishlist() throws Exception {
        AppCompatActivity product = (AppCompatActivity) openProduct("Abayas", OPEN_ABAYA);
        StartTest.waitForText(product, "Hurry, only 5 left in stock");

        tap(product.findViewById(R.id.wishlistImageView));
        signInOnSheet(product);
        tap(product.findViewById(R.id.wishlistImageView));
        StartTest.waitForText(product, "Added to Wishlist");
        Intent result = shadowOf(product).getResultIntent();
        assertEquals("1002", result.getStringExtra("id"));
        assertFalse(result.getStringExtra("wishlist_id").isEmpty());

        tap(product.findViewById(R.id.wishlistImageView));
        StartTest.waitForText(product, "Removed from Wishlist");
        assertFalse(shadowOf(product).getResultIntent().hasExtra("wishlist_id"));
    }

    /** No connection shows the no-internet panel; Retry loads the page once the server answers. */
    @Test
    public void productWithoutConnection() throws Exception {
        Activity listing = listing("Abayas", ABAYA);
        mBackend.stop();
        tap(root(listing), ABAYA);
        Activity product = next(listing, ProductDetailActivity.class);
        StartTest.waitForText(product, "No internet connection");

        startBackend();
        tap(root(product), "Retry");
        StartTest.waitForText(product, "38 Reviews");
        assertFalse(screen(product).contains("No internet connection"));
    }

    /** A campaign link with an empty utm_source, opened without connection, shows the no-internet panel. */
    @Test
    public void campaignLinkWithoutConnection() throws Exception {
        Activity home = StartTest.start(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://m.store.example/designers/zahra-studio/designs/two-piece-prayer-dress?utm_source=&utm_campaign=eid")));
        mBackend.stop();
        StartTest.waitForText(next(home, ProductDetailActivity.class), "No internet connection");
    }

    // ---------------------------------------------------------------- sizes

    /** No size asks for one; a size is picked and its chart shown. */
    @Test
    public void pickSizeAndSizeChart() throws Exception {
        Activity product = openProduct("Abayas", ABAYA);
        press(product, R.id.addToCartRippleView);
        StartTest.waitForText(product, "Select your size");

        tap(root(product), "M");
        tap(root(product), "Size chart");
        String chart = StartTest.texts(dialogShowing("Bust").getWindow().getDecorView());
        assertTrue(chart, chart.contains("Size\nBust\nLength\nSleeve\nS\n34 in\n54 in\n22 in\nM\n36 in\n54 in\n23 in\nL\n38 in\n54 in\n24 in"));
        ShadowDialog.getLatestDialog().dismiss();

        press(product, R.id.addToCartRippleView);
        assertEquals(10012, waitForLines(1).get(0).get("variant_id").getAsInt());
    }

    /** A size chart left open on a page shows that product's chart again when the page is recreated, after another product's chart was opened. */
    @Test
    public void recreatedSizeChartKeepsItsProduct() throws Exception {
        Activity first = openProduct("Abayas", OPEN_ABAYA);
        tap(root(first), "Size chart");
        dialogShowing("XL");
        Activity second = openProduct("Abayas", ABAYA);
        tap(root(second), "Size chart");
        dialogShowing("Bust");
        first.recreate();
        idle();
        String chart = StartTest.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(chart, chart.contains("L\n38 in\n54 in\n24 in\nXL\n40 in\n54 in\n25 in"));
    }

    // ---------------------------------------------------------------- customise and stitching

    /** Add to cart asks how to stitch; custom measures, the standard sizes' chart and the stitching guide; the line carries them. Quick COD asks how to stitch, then for the pincode, which Quick COD gets. */
    @Test
    public void customiseAndStitching() throws Exception {
        Activity product = openProduct("Dresses", PRAYER_DRESS);
        press(product, R.id.addToCartRippleView);
        Dialog customise = dialogShowing("Stitching");

        tap(customise.getWindow().getDecorView(), "Standard");
        Dialog standard = dialogShowing("Standard Size Options");
        tap(standard.findViewById(R.id.sizeChartButton));
        assertTrue(StartTest.texts(dialogShowing("Waist").getWindow().getDecorView()).contains("38\n38\n32\n40"));
        ShadowDialog.getLatestDialog().dismiss();
        standard.cancel();
        idle();

        tap(customise.getWindow().getDecorView(), "Custom");
        Dialog measures = dialogShowing("Select Length (inch)");
        tap(measures.getWindow().getDecorView(), "56 inch");
        tap(measures.getWindow().getDecorView(), "Full");
        tap(measures.findViewById(R.id.doneRippleView));

        tap(customise.findViewById(R.id.moreInformationTextView));
        String guide = StartTest.texts(dialogShowing("Stitching Services").getWindow().getDecorView());
        assertTrue(guide, guide.contains("Ready within 8 days of your order\nFAQs\nDress Stitching\nContact Us"));
        ShadowDialog.getLatestDialog().dismiss();

        assertTrue(StartTest.texts(customise.getWindow().getDecorView()).contains("Total: ₹ 1948.0"));
        tap(customise.findViewById(R.id.doneRippleView));
        JsonObject line = waitForLines(1).get(0);
        assertEquals("1948", line.get("snapshot_price").getAsString());
        assertEquals("{\"name\":\"Custom Stitching\",\"price\":\"599\",\"addon_notes\":[\"Length:56 inch\",\"Sleeve:Full\"]}",
                line.getAsJsonArray("line_item_addons").get(0).toString());

        press(product, R.id.quickCodRippleView);
        signInOnSheet((AppCompatActivity) product);
        tap(dialogShowing("Stitching").findViewById(R.id.doneRippleView));
        dialogShowing("Check Cod Availability");
        checkPincode("110001");
        for (int i = 0; i < 100 && shadowOf(product).peekNextStartedActivity() == null; i++) idle();
        Intent quickCod = shadowOf(product).getNextStartedActivity();
        assertEquals(QuickCodActivity.class.getName(), quickCod.getComponent().getClassName());
        assertEquals("110001", quickCod.getStringExtra("pincode"));
    }

    /** With the inline customisation on, Custom Stitching's "How to measure" shows the length guide, which a recreated page shows again. */
    @Test
    public void howToMeasure() throws Exception {
        String flag = StartTest.remoteValue(EventManager.CUSTOMIZATION_DROPDOWN, "true");
        try {
            Activity product = openProduct("Dresses", PRAYER_DRESS);
            spinnerWith(root(product), "Custom Stitching  (+ ₹ 599)").setSelection(2);
            idle();
            tap(root(product), "How to measure");
            Dialog guide = ShadowDialog.getLatestDialog();
            assertTrue(guide.isShowing() && guide.findViewById(R.id.wrapimageView) != null);

            product.recreate();
            for (int i = 0; i < 10 && ShadowDialog.getLatestDialog() == guide; i++) idle();
            guide = ShadowDialog.getLatestDialog();
            assertTrue(guide.isShowing() && guide.findViewById(R.id.wrapimageView) != null);
        } finally {
            StartTest.remoteValue(EventManager.CUSTOMIZATION_DROPDOWN, flag);
        }
    }

    private static Spinner spinnerWith(View view, String item) {
        if (view instanceof Spinner) {
            for (int i = 0; i < ((Spinner) view).getCount(); i++) if (item.equals(((Spinner) view).getItemAtPosition(i))) return (Spinner) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            Spinner found = spinnerWith(((ViewGroup) view).getChildAt(i), item);
            if (found != null) return found;
        }
        return null;
    }

    // ---------------------------------------------------------------- add-on products

    /** A complete-the-look product is ticked, its variant picked in the sheet (which shows the variant's discount price, the full one struck), and it goes to the cart with the product. */
    @Test
    public void addOnProduct() throws Exception {
        Activity product = openProduct("Abayas", ABAYA);
        CheckBox dress = (CheckBox) tappable(root(product), "Maxi Tiered Dress  ₹ 1749");
        tap(dress);
        dialogShowing("Maxi Tiered Dress").dismiss();
        idle();
        assertFalse(dress.isChecked());

        tap(dress);
        Dialog variants = dialogShowing("Maxi Tiered Dress");
        tap(variants.getWindow().getDecorView(), "L");
        String sheet = StartTest.texts(variants.getWindow().getDecorView());
        assertTrue(sheet, sheet.contains("Maxi Tiered Dress\n₹1749.0\n₹ 2499.0\n"));
        tap(variants.findViewById(R.id.addonDialogSelect));
        assertTrue(dress.isChecked());

        tap(root(product), "S");
        press(product, R.id.addToCartRippleView);
        List<JsonObject> lines = waitForLines(2);
        assertEquals(10011, lines.get(0).get("variant_id").getAsInt());
        assertEquals(1007, lines.get(1).get("design_id").getAsInt());
        assertEquals(10073, lines.get(1).get("variant_id").getAsInt());

        // The page recreated under an open sheet: the sheet, with no page to report to, closes.
        tap(dress); // unticked
        tap(dress);
        variants = dialogShowing("Maxi Tiered Dress");
        product.recreate();
        for (int i = 0; i < 10; i++) idle();
        assertFalse(StartTest.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()), ShadowDialog.getLatestDialog().isShowing());
    }

    // ---------------------------------------------------------------- COD, add to cart, buy now, quick COD

    /** Buy now opens the cart; more than the stock shows the line item's field error; no connection says so. */
    @Test
    public void buyNowAndCartErrors() throws Exception {
        Activity product = openProduct("Abayas", OPEN_ABAYA);
        tap(root(product), "M");
        press(product, R.id.buyNowRippleView);
        for (int i = 0; i < 100 && shadowOf(product).peekNextStartedActivity() == null; i++) idle();
        Intent cart = shadowOf(product).getNextStartedActivity();
        assertEquals(CartActivity.class.getName(), cart.getComponent().getClassName());
        assertEquals("Product Detail", cart.getStringExtra("Source"));

        for (int added = 1; added < 5; ) {
            press(product, R.id.addToCartRippleView);
            // Until the app has had the answer too: its progress dialog's dismissal cancels the request under way.
            for (int i = 0; i < 100 && (cartLines().get(0).get("quantity").getAsInt() == added || ShadowDialog.getLatestDialog().isShowing()); i++) idle();
            added++;
            assertEquals(added, cartLines().get(0).get("quantity").getAsInt());
        }
        press(product, R.id.addToCartRippleView);
        StartTest.waitForText(product, "quantity exceeds the 5 left of Embroidered Open Abaya");

        mBackend.stop();
        press(product, R.id.addToCartRippleView);
        StartTest.waitForText(product, "No internet connection");
    }

    /** Quick COD asks to sign in, then for a pincode: checked for COD, then added and on to Quick COD. */
    @Test
    public void quickCodChecksPincode() throws Exception {
        AppCompatActivity product = (AppCompatActivity) openProduct("Abayas", ABAYA);
        tap(root(product), "M");
        press(product, R.id.quickCodRippleView);
        signInOnSheet(product);

        checkPincode("1100");
        waitForToast("Invalid pincode");
        checkPincode("900001");
        waitForToast("COD unavailable");
        assertTrue(cartLines().isEmpty());

        press(product, R.id.quickCodRippleView);
        checkPincode("110001");
        waitForToast("COD available");
        for (int i = 0; i < 100 && shadowOf(product).peekNextStartedActivity() == null; i++) idle();
        Intent quickCod = shadowOf(product).getNextStartedActivity();
        assertEquals(QuickCodActivity.class.getName(), quickCod.getComponent().getClassName());
        assertEquals("110001", quickCod.getStringExtra("pincode"));
        assertEquals(1001, cartLines().get(0).get("design_id").getAsInt());

        mBackend.stop();
        press(product, R.id.quickCodRippleView);
        checkPincode("110001");
        waitForToast("No internet connection");
    }

    // ---------------------------------------------------------------- reviews

    /** The rating summary and paged reviews; a buyer writes a review, which leads the list; back on the page, the counts follow and Add to Cart asks for a size. */
    @Test
    public void readAndWriteReviews() throws Exception {
        StartTest.signIn("demo@example.com");
        bought(1001);
        Activity product = openProduct("Abayas", ABAYA);
        tap(root(product), "38 Reviews");
        Intent opened = shadowOf(product).peekNextStartedActivity();
        Activity reviews = next(product, ReviewsListActivity.class);
        StartTest.waitForText(reviews, "38 ratings");
        assertTrue(screen(reviews), screen(reviews).contains("4.6\n38 ratings\n5 star\n23 users\n4 star\n15 users\n3 star\n0 users"));

        RecyclerView list = (RecyclerView) reviews.findViewById(R.id.rating_review_list);
        assertEquals(12, list.getAdapter().getItemCount());
        for (int i = 0; i < 300 && list.getAdapter().getItemCount() < 22; i++) {
            list.scrollBy(0, 20);
            idle();
        }
        assertEquals(22, list.getAdapter().getItemCount());

        list.scrollToPosition(0);
        idle();
        tap(writeFourStars(reviews).findViewById(R.id.review_container));
        StartTest.waitForText(reviews, "39 ratings");
        assertTrue(screen(reviews), screen(reviews).contains("Demo Shopper\nFits well and the nida is soft.\nToday\nEdit review"));

        tap(reviews.findViewById(R.id.add_to_cart_ripple_container));
        assertTrue(reviews.isFinishing());
        shadowOf(product).receiveResult(opened, Activity.RESULT_OK, shadowOf(reviews).getResultIntent());
        StartTest.waitForText(product, "39 Reviews");
        StartTest.waitForText(product, "Select your size");
    }

    /** The screen turns while a review is sent: no dialog of the gone screen stays up, and the backend's answer after it reaches none of it. */
    @Test
    public void screenTurnsWhileAReviewIsSent() throws Exception {
        StartTest.signIn("demo@example.com");
        bought(1001);
        Activity product = openProduct("Abayas", ABAYA);
        tap(root(product), "38 Reviews");
        Activity reviews = next(product, ReviewsListActivity.class);
        StartTest.waitForText(reviews, "38 ratings");
        Dialog write = writeFourStars(reviews);
        List<Runnable> sent = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(sent::add); // requests wait until the backend answers below
        tap(write.findViewById(R.id.review_container));
        reviews.recreate();
        idle();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) assertFalse(dialog instanceof ProgressDialog && dialog.isShowing()); // "Adding review" went with its screen
        ShadowPausedAsyncTask.overrideExecutor(null);
        for (Runnable request : sent) AsyncTask.THREAD_POOL_EXECUTOR.execute(request);
        for (Runnable request : sent) while (!((Future<?>) request).isDone()) idle();
        idle();
    }

    /** Opens the review dialog on the reviews page and gives four stars and a text, not yet submitted. */
    private static Dialog writeFourStars(Activity reviews) {
        tap(reviews.findViewById(R.id.write_review_rating));
        Dialog write = dialogShowing("Submit");
        ((RatingBar) write.findViewById(R.id.rate)).setRating(4);
        ((EditText) write.findViewById(R.id.review)).setText("Fits well and the nida is soft.");
        return write;
    }

    /** Signed out, writing asks to sign in; without the purchase the reviewer check says so; no connection shows the panel. */
    @Test
    public void reviewRules() throws Exception {
        AppCompatActivity product = (AppCompatActivity) openProduct("Abayas", OPEN_ABAYA);
        tap(root(product), "21 Reviews");
        AppCompatActivity reviews = (AppCompatActivity) next(product, ReviewsListActivity.class);
        StartTest.waitForText(reviews, "21 ratings");
        tap(reviews.findViewById(R.id.write_review_rating));
        signInOnSheet(reviews);
        tap(reviews.findViewById(R.id.write_review_rating));
        StartTest.waitForText(reviews, "You need to have successful purchase history before you can review this product.");

        mBackend.stop();
        tap(root(product), "21 Reviews");
        Activity offline = next(product, ReviewsListActivity.class);
        StartTest.waitForText(offline, "No internet connection");
    }
}
