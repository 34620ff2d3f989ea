/*
 * Robolectric tests that drive the app's browsing screens against a local Backend, which setUp
 * starts on a free port and writes into the app's preferences as the server address. Each test
 * opens either the home screen or the launcher with push-style extras. It moves between screens
 * through the StartTest helpers and taps views with tap, withText, inItem and banner. It then
 * asserts on shown text, toasts, dialogs, started intents and stored preferences. idle advances
 * the main looper and real time together, so network replies arriving on other threads can reach
 * the UI before the next assertion.
 */
package com.synera.android;

import static com.synera.android.StartTest.next;
import static com.synera.android.StartTest.start;
import static com.synera.android.StartTest.texts;
import static com.synera.android.StartTest.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.andexert.library.RippleView;
import com.sun.net.httpserver.HttpServer;
import com.synera.android.Utils.SharedPreferencesManager;
import com.synera.android.ui.activities.CouponsActivity;
import com.synera.android.ui.activities.DesignerActivity;
import com.synera.android.ui.activities.DesignerProductsActivity;
import com.synera.android.ui.activities.DesignersListActivity;
import com.synera.android.ui.activities.FiltersActivity;
import com.synera.android.ui.activities.OffersActivity;
import com.synera.android.ui.activities.ProductDetailActivity;
import com.synera.android.ui.activities.ProductListingActivity;
import com.synera.android.ui.activities.SearchResultsActivity;
import com.synera.android.ui.activities.SubCategoryActivity;
import com.synera.android.ui.activities.WebViewActivity;
import com.synera.android.ui.activities.WeeklyHotSellingProductsActivity;
import com.synera.android.ui.fragments.LoginDialogFragment;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.time.Duration;

import backend.Backend;

/** Browsing from the start: search, listings with sort and filter, landing pages, offers, notifications' lists and web pages. */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {
    /**
     * Can be replaced during a test (the no-connection test restarts it on the same port), so
     * tearDown stops whichever instance is current.
     */
    private Backend mBackend;
    /**
     * The app's own preference store; failingServer rewrites its server address, which redirects
     * every later request the app makes.
     */
    private SharedPreferencesManager mPreferences;

    /**
     * The server address must be written before any screen starts, because the first request from
     * the home screen reads it.
     */
    @Before
    public void setUp() throws Exception {
        // The Facebook SDK otherwise waits forever for the ad-id service on AsyncTask threads, until the app's tasks queue up.
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        // Port 0 lets the system pick a free port; port() reads the chosen one back for the
        // address below.
        mBackend = Backend.start(0);
        mPreferences = new SharedPreferencesManager(RuntimeEnvironment.getApplication());
        mPreferences.setStagingApkTest(true);
        // Same form as in failingServer: local host, the chosen port, then the API path with a
        // trailing slash.
        mPreferences.setServerIp("http://127.0.0.1:" + mBackend.port() + "/api/v1/");
    }

    @After
    public void tearDown() {
        // Stops the latest Backend instance; a failingServer is stopped by its own test.
        mBackend.stop();
    }

    /**
     * Each round advances the main looper's clock by 50 ms, running tasks that are due, then
     * sleeps 50 ms of real time so background work can post its results. For example, idle(20)
     * gives about a second of each.
     */
    private static void idle(int rounds) throws InterruptedException {
        for (int i = 0; i < rounds; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }

    /** A tap: a RippleView reports it when its ripple has run, frame by frame; other views click. */
    private static void tap(View view) throws InterruptedException {
        // Fails with an assertion rather than a NullPointerException when a view lookup found
        // nothing.
        assertNotNull(view);
        if (view instanceof RippleView) {
            ((RippleView) view).animateRipple(1, 1);
            // The 4x4 bitmap is only a throwaway draw target; the repeated draw calls are what
            // step the ripple animation until it reports the tap.
            Canvas canvas = new Canvas(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
            for (int i = 0; i < 200; i++) view.draw(canvas);
        } else {
            // performClick returns false when no click listener is attached, so a view that cannot
            // be tapped fails here.
            assertTrue(view.performClick());
        }
        // Lets the click's posted work run, including starting the next screen.
        idle(2);
    }

    /** The shown view whose text is text, searched depth first. */
    private static View withText(View view, String text) {
        // isShown excludes views that are hidden themselves or sit under a hidden parent.
        // contentEquals compares styled text by its characters. The root itself is checked first,
        // so the first match in depth-first order wins.
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) return view;
        // The instanceof check is part of the loop condition, so a plain view has no children to
        // walk.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    private static View withText(Activity activity, String text) {
        // Starting from the decor view also covers the action bar, not just the content layout.
        return withText(activity.getWindow().getDecorView(), text);
    }

    /** In the list's item that shows text (scrolled to, from the top), the view with this id, or the item itself for 0. */
    private static View inItem(Activity activity, int list, String text, int id) throws InterruptedException {
        // A RecyclerView only attaches views for items on screen, so an item further down has to
        // be scrolled to before it can be found.
        RecyclerView grid = activity.findViewById(list);
        // Going back to the top first means earlier scrolling cannot hide items above the current
        // position.
        grid.scrollToPosition(0);
        idle(2);
        // At most 30 steps of 300 px, about 9000 px in all. The idle after each step gives a page
        // load that was started by the scroll time to arrive.
        for (int round = 0; round < 30; round++) {
            for (int i = 0; i < grid.getChildCount(); i++)
                if (withText(grid.getChildAt(i), text) != null) return id == 0 ? grid.getChildAt(i) : grid.getChildAt(i).findViewById(id);
            grid.scrollBy(0, 300);
            idle(4);
        }
        // The message carries the whole screen's text to show what was there instead.
        throw new AssertionError(text + " not in " + screen(activity));
    }

    /** The screen's no-connection panel (lists have one in their footer too). */
    private static View noConnectionPanel(Activity activity) {
        // Looking inside connectionContainer first avoids matching the copy in a list's footer,
        // which shares the inner id.
        return activity.findViewById(R.id.connectionContainer).findViewById(R.id.noInternetLL);
    }

    private static String screen(Activity activity) {
        // The screen's text as one string, used both for contains checks and for indexOf
        // comparisons of order.
        return texts(activity.getWindow().getDecorView());
    }

    private static Activity home() throws InterruptedException {
        Activity home = start(new Intent(Intent.ACTION_MAIN));
        // The home screen counts as loaded once this text from the backend's home data shows.
        waitForText(home, "Eid");
        return home;
    }

    /** A status-bar tap on a push of this type: the launcher gets its extras and hands them on. */
    private static Activity notification(Class<?> screen, String... extras) throws InterruptedException {
        // bundleFrom marks the intent as coming from the push provider; the extras after it
        // describe the push.
        Intent tap = new Intent(Intent.ACTION_MAIN).putExtra("bundleFrom", "Clevertap");
        // Extras come in key, value pairs. For example, ("type", "Web", "webLink", link) adds two
        // extras; an odd count throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < extras.length; i += 2) tap.putExtra(extras[i], extras[i + 1]);
        return next(start(tap), screen);
    }

    /** The banner carousel's page showing banner number index. */
    private static RippleView banner(Activity home, int index) {
        // A ViewPager keeps only pages near the current one as children, so a banner far from it
        // fails with the assertion below.
        ViewPager pager = home.findViewById(R.id.bannerViewPager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            RippleView ripple = pager.getChildAt(i).findViewById(R.id.bannerRippleView);
            // The page is matched by the Integer tag on its ripple rather than by child position,
            // since the child order need not follow page order.
            if (ripple != null && Integer.valueOf(index).equals(ripple.getTag())) return ripple;
        }
        throw new AssertionError("banner " + index + " not in the carousel");
    }

    /** A server that answers every request with this status, standing for a failing backend. */
    private HttpServer failingServer(int status) throws Exception {
        // Port 0 picks a free port; a backlog of 0 leaves it to the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // A length of -1 sends the status with no body; close then ends the exchange.
            exchange.sendResponseHeaders(status, -1);
            exchange.close();
        });
        server.start();
        // From here on, every request goes to this server, while mBackend keeps running for
        // tearDown to stop.
        mPreferences.setServerIp("http://127.0.0.1:" + server.getAddress().getPort() + "/api/v1/");
        return server;
    }

    @Test
    public void searchFromHomeListsTheTypedTermPageByPageAndRefusesAnEmptyOne() throws Exception {
        Activity home = home();
        tap(home.findViewById(R.id.searchTextView));
        Activity search = next(home, SearchResultsActivity.class);
        SearchView box = (SearchView) ((AppCompatActivity) search).getSupportActionBar().getCustomView();
        box.setQuery("   ", true);
        // A whitespace-only query is submitted; the grid staying hidden shows it was refused.
        idle(10);
        assertFalse(search.findViewById(R.id.recycler_view_list).isShown());
        box.setQuery("abaya", true);
        waitForText(search, "Classic Black Nida Abaya");
        waitForText(search, "Embroidered Open Abaya");
        // The hijab has no match for the term, so only abayas are listed.
        assertFalse(screen(search).contains("Jersey Instant Hijab"));
        // "a" is in every design: three pages of four, the last one loaded as the grid scrolls.
        box.setQuery("a", true);
        waitForText(search, "Chiffon Everyday Hijab");
        inItem(search, R.id.recycler_view_list, "Pleated Modest Dress", 0);
        box.setQuery("velvet", true);
        // A term that matches nothing shows the empty message instead of a grid.
        waitForText(search, "No products found");
    }

    @Test
    public void homeTagListingSortsShowsTheCurrencyAndTogglesTheWishlistHeart() throws Exception {
        // Signed in before the app starts, so the heart calls the wishlist instead of asking for a
        // login as in the last test.
        StartTest.signIn("demo@example.com");
        Activity home = home();
        tap(withText(home, "Abayas"));
        Activity listing = next(home, ProductListingActivity.class);
        waitForText(listing, "Embroidered Open Abaya");
        // The first listing load raises a dialog naming the currency and stores the symbol in
        // preferences.
        Dialog currency = ShadowDialog.getLatestDialog();
        assertTrue(currency.isShowing());
        assertEquals("All the prices shown throughout the app are in ₹",
                ((TextView) currency.findViewById(android.R.id.message)).getText().toString());
        assertEquals("₹", mPreferences.getCurrencySymbol());
        currency.dismiss();
        String shown = screen(listing);
        // Default order has Classic Black Nida Abaya first; after sorting by price descending the
        // two swap, which the next check asserts.
        assertTrue(shown.indexOf("Classic Black Nida Abaya") < shown.indexOf("Embroidered Open Abaya"));
        tap(listing.findViewById(R.id.main_sort_layout));
        AlertDialog sorts = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView options = sorts.getListView();
        // The sort choices are read from the dialog's adapter; index 2 is checked by label before
        // it is clicked.
        assertEquals("Price: High to Low", options.getAdapter().getItem(2));
        shadowOf(options).performItemClick(2);
        idle(10);
        shown = screen(listing);
        assertTrue(shown, shown.indexOf("Embroidered Open Abaya") < shown.indexOf("Classic Black Nida Abaya"));
        RecyclerView grid = listing.findViewById(R.id.recycler_view_list);
        // Position 0 is the first item after the sort; the second tap on the same heart undoes the
        // first.
        tap(grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imageViewHeart));
        idle(10);
        // showedToast searches every toast shown so far, not just the latest.
        assertTrue(ShadowToast.showedToast("Added to wishlist"));
        tap(grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imageViewHeart));
        idle(10);
        assertTrue(ShadowToast.showedToast("Removed from wishlist"));
        tap(grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.rippleView));
        // getNextStartedActivity removes the intent it returns; productId is checked as a String
        // extra.
        Intent product = shadowOf(listing).getNextStartedActivity();
        assertEquals(ProductDetailActivity.class.getName(), product.getComponent().getClassName());
        assertEquals("1002", product.getStringExtra("productId"));
    }

    @Test
    public void filterScreenNarrowsItsChoicesAppliesAndClearsTheQuery() throws Exception {
        Activity home = home();
        tap(withText(home, "Abayas"));
        Activity listing = next(home, ProductListingActivity.class);
        waitForText(listing, "Embroidered Open Abaya");
        tap(listing.findViewById(R.id.main_filter_layout));
        Activity filters = next(listing, FiltersActivity.class);
        assertTrue(screen(filters), screen(filters).contains("Price"));
        tap(withText(filters, "Designer"));
        ListView designers = filters.findViewById(R.id.idFilterListView);
        // The Designer tab lists two designers; item 0 is picked.
        assertEquals(2, designers.getCount());
        shadowOf(designers).performItemClick(0); // Noor Atelier
        tap(withText(filters, "Price"));
        idle(10);
        // Reloaded for abayas by Noor Atelier: only the band of its abaya is left.
        ListView bands = filters.findViewById(R.id.rangeFilterListView);
        assertEquals(1, bands.getCount());
        shadowOf(bands).performItemClick(0);
        // Turning on cash on delivery brings up the pincode field used below.
        tap(withText(filters, "Cash on Delivery"));
        ((TextView) filters.findViewById(R.id.pincode_edit_text)).setText("40000");
        tap(filters.findViewById(R.id.pincode_button_rippleview));
        // Five digits are refused on the filter screen itself, before any request.
        assertTrue(ShadowToast.showedToast("Invalid Pincode."));
        ((TextView) filters.findViewById(R.id.pincode_edit_text)).setText("400001");
        tap(filters.findViewById(R.id.pincode_button_rippleview));
        tap(filters.findViewById(R.id.applyRippleView));
        assertTrue(filters.isFinishing());
        Intent result = shadowOf(filters).getResultIntent();
        // The exact query string fixes the parameter order. The price band comes out as 1000 to
        // 2500, the designer as id 1, and then the pincode.
        assertEquals("&min_price=1000&max_price=2500&designer_ids=1&cod_pincode=400001", result.getStringExtra("filterQueryParams"));
        // The result is handed to the listing by hand through receiveResult, and the listing
        // reloads with the filter applied.
        shadowOf(listing).receiveResult(new Intent(listing, FiltersActivity.class), Activity.RESULT_OK, result);
        idle(10);
        waitForText(listing, "Classic Black Nida Abaya");
        assertFalse(screen(listing).contains("Embroidered Open Abaya"));

        tap(listing.findViewById(R.id.main_filter_layout));
        filters = next(listing, FiltersActivity.class);
        // Clear then apply returns an empty query, and the listing goes back to the unfiltered
        // set.
        tap(filters.findViewById(R.id.clearRippleView));
        idle(10);
        tap(filters.findViewById(R.id.applyRippleView));
        result = shadowOf(filters).getResultIntent();
        assertEquals("", result.getStringExtra("filterQueryParams"));
        shadowOf(listing).receiveResult(new Intent(listing, FiltersActivity.class), Activity.RESULT_OK, result);
        waitForText(listing, "Embroidered Open Abaya");
    }

    @Test
    public void landingPageFromAHomeBannerShowsItsBlocksAndTagsOrderedByClicks() throws Exception {
        Activity home = home();
        tap(banner(home, 1)); // New Arrivals
        Activity landing = next(home, SubCategoryActivity.class);
        waitForText(landing, "New in Abayas");
        waitForText(landing, "New in Dresses");
        tap(inItem(landing, R.id.subCategoryRecyclerView, "New in Abayas", R.id.rippleView));
        Activity listing = next(landing, ProductListingActivity.class);
        waitForText(listing, "Embroidered Open Abaya");
        assertFalse(screen(listing).contains("Classic Black Nida Abaya")); // 30 days old
        // The tag strip: a tap counts a click and keeps the stored menu ordered by clicks.
        JSONArray before = new JSONArray(mPreferences.getMenu());
        // Takes the last tag in the stored menu and the click count it should reach after one tap.
        String title = before.getJSONObject(before.length() - 1).getString("title");
        int clicks = before.getJSONObject(before.length() - 1).getInt("clicks") + 1;
        tap(withText(landing, title));
        assertEquals(title, next(landing, ProductListingActivity.class).getIntent().getStringExtra("title"));
        JSONArray after = new JSONArray(mPreferences.getMenu());
        // Finds the tapped tag's new position by title in the menu as stored after the tap.
        int at = 0;
        while (!after.getJSONObject(at).getString("title").equals(title)) at++;
        assertEquals(clicks, after.getJSONObject(at).getInt("clicks"));
        // It moved in front of the first tag with as many clicks or fewer (to the front on a tie with the first).
        for (int i = 0; i < at; i++) assertTrue(after.getJSONObject(i).getInt("clicks") > clicks);
        // Worked example: counts [5, 3, 2, 1] with the last tag tapped (1 becomes 2). It moves in
        // front of the first tag with 2 or fewer, giving [5, 3, 2*, 2]. Every tag before it is
        // above 2 and the next one is 2 or less.
        assertTrue(at == after.length() - 1 || after.getJSONObject(at + 1).getInt("clicks") <= clicks || at == 0);
    }

    @Test
    public void offersFromTheHomeBannerPageAndOpenTheDesigner() throws Exception {
        Activity home = home();
        tap(banner(home, 3)); // Offers
        Activity offers = next(home, OffersActivity.class);
        waitForText(offers, "30% off");
        // Scrolling to this coupon makes the listing load page 2.
        inItem(offers, R.id.offersRecyclerView, "Coupon Code: LAYLA12", 0); // on page 2
        tap(inItem(offers, R.id.offersRecyclerView, "Noor Atelier", R.id.offerRippleView));
        Intent designer = shadowOf(offers).getNextStartedActivity();
        assertEquals(DesignerActivity.class.getName(), designer.getComponent().getClassName());
        // getIntExtra returns the default 0 when the extra has another type, so this also pins
        // designer_id as an int here. Other screens check it as a String or a long.
        assertEquals(1, designer.getIntExtra("designer_id", 0));
    }

    @Test
    public void hotSellersPushListsTheNamedDesigns() throws Exception {
        // designs is a JSON array of product ids as a string; only those products are listed.
        Activity hot = notification(WeeklyHotSellingProductsActivity.class, "type", "hot_selling", "designs", "[1005, 1008]");
        waitForText(hot, "Silk Printed Kaftan");
        waitForText(hot, "Pleated Modest Dress");
        assertFalse(screen(hot).contains("Classic Black Nida Abaya"));
    }

    @Test
    public void designersListPushListsDesignersSortedAndOpensOne() throws Exception {
        // The rating sort is expected to list the three designers in the order asserted below.
        Activity list = notification(DesignersListActivity.class, "type", "Designers List", "value", "rating");
        waitForText(list, "Zahra Studio");
        String shown = screen(list);
        assertTrue(shown, shown.indexOf("Layla Couture") < shown.indexOf("Noor Atelier"));
        assertTrue(shown.indexOf("Noor Atelier") < shown.indexOf("Zahra Studio"));
        tap(inItem(list, R.id.designersListRecyclerView, "Noor Atelier", R.id.designerRippleView));
        Intent designer = shadowOf(list).getNextStartedActivity();
        assertEquals(DesignerActivity.class.getName(), designer.getComponent().getClassName());
        // Here designer_id is expected as a String.
        assertEquals("1", designer.getStringExtra("designer_id"));
    }

    @Test
    public void newUploadsPushShowsEachDesignersProductsAndMoreOpensTheirListing() throws Exception {
        Activity uploads = notification(DesignerProductsActivity.class, "type", "new_uploads",
                "designer_ids", "{\"a\":\"{\\\"id\\\":2,\\\"name\\\":\\\"Zahra Studio\\\"}\"}");
        waitForText(uploads, "Zahra Studio");
        // The price shows with the currency symbol and a space.
        waitForText(uploads, "₹ 594"); // Jersey Instant Hijab
        tap(uploads.findViewById(R.id.moreRippleView));
        Activity listing = next(uploads, ProductListingActivity.class);
        inItem(listing, R.id.recycler_view_list, "Two Piece Prayer Dress", 0);
        assertFalse(screen(listing).contains("Classic Black Nida Abaya"));
    }

    @Test
    public void couponsPushListsLiveCouponsCopiesACodeAndOpensTheDesigner() throws Exception {
        Activity coupons = notification(CouponsActivity.class, "type", "expiring_coupons", "coupon_ids", "[11,12,21]");
        waitForText(coupons, "ZAHRA15");
        // The title follows the push type; expiring_coupons gives "Expiring Coupons".
        assertEquals("Expiring Coupons", coupons.getTitle().toString());
        assertFalse(screen(coupons).contains("NOOREID")); // expired
        tap(withText(coupons, "NOOR10"));
        ClipboardManager clipboard = (ClipboardManager) coupons.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("NOOR10", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Copied to clipboard", ShadowToast.getTextOfLatestToast());
        tap(inItem(coupons, R.id.couponsRecyclerView, "Zahra Studio", R.id.rippleView));
        Intent designer = shadowOf(coupons).getNextStartedActivity();
        assertEquals(DesignerActivity.class.getName(), designer.getComponent().getClassName());
        // Here designer_id is expected as a long.
        assertEquals(2L, designer.getLongExtra("designer_id", 0));

        // With only coupon 12 there is no live coupon, so the screen shows a toast and finishes.
        Activity expired = notification(CouponsActivity.class, "type", "new_coupons", "coupon_ids", "[12]");
        idle(20);
        assertEquals("Coupons Expired", ShadowToast.getTextOfLatestToast());
        assertTrue(expired.isFinishing());
    }

    @Test
    public void webPageLoadsWithItsHeadersAndHandsProductListingAndLandingLinksToTheApp() throws Exception {
        Activity web = notification(WebViewActivity.class, "type", "Web", "webLink", "https://m.synera.com/pages/help");
        WebView page = web.findViewById(R.id.webView);
        // The loaded URL may carry extra parameters, so only its start is compared.
        assertTrue(shadowOf(page).getLastLoadedUrl(), shadowOf(page).getLastLoadedUrl().startsWith("https://m.synera.com/pages/help"));
        // The page is requested with the device id as an extra header.
        assertEquals(com.synera.android.network.NetworkUtil.getDeviceId(web), shadowOf(page).getLastAdditionalHttpHeaders().get("Device-ID"));
        android.webkit.WebViewClient client = shadowOf(page).getWebViewClient();
        // A true return means the app takes the link itself. A designs path opens the product
        // screen, a page_type=listing query opens a listing, and an lp path opens a landing page.
        assertTrue(client.shouldOverrideUrlLoading(page, "https://m.synera.com/designers/noor-atelier/designs/classic-black-nida-abaya"));
        Intent product = shadowOf(web).getNextStartedActivity();
        assertEquals(ProductDetailActivity.class.getName(), product.getComponent().getClassName());
        assertTrue(client.shouldOverrideUrlLoading(page, "https://m.synera.com/kaftans?page_type=listing"));
        Activity listing = next(web, ProductListingActivity.class);
        waitForText(listing, "Linen Lounge Kaftan");
        assertTrue(client.shouldOverrideUrlLoading(page, "https://m.synera.com/lp/categories"));
        Activity landing = next(web, SubCategoryActivity.class);
        waitForText(landing, "Kaftans");
    }

    @Test
    public void withoutAConnectionListingsAndLandingPagesOfferRetry() throws Exception {
        Activity home = home();
        // The port is kept so the restarted Backend answers on the address already stored in
        // preferences.
        int port = mBackend.port();
        mBackend.stop();
        tap(withText(home, "Abayas"));
        Activity listing = next(home, ProductListingActivity.class);
        idle(20);
        assertTrue(noConnectionPanel(listing).isShown());
        // The home screen is still usable for a second navigation while the listing shows its
        // panel.
        tap(banner(home, 1));
        Activity landing = next(home, SubCategoryActivity.class);
        idle(20);
        assertTrue(noConnectionPanel(landing).isShown());
        mBackend = Backend.start(port);
        // Retry repeats the listing's request, which now reaches the restarted Backend.
        tap(noConnectionPanel(listing).findViewById(R.id.retry_button_ripple_container));
        waitForText(listing, "Classic Black Nida Abaya");
    }

    @Test
    public void refusedRequestsAndServerErrorsShowTheirMessages() throws Exception {
        Activity listing = notification(ProductListingActivity.class, "type", "ProductListing", "key", "category", "value", "hijabs");
        waitForText(listing, "Jersey Instant Hijab");
        // The wishlist heart while logged out asks for a login.
        RecyclerView grid = listing.findViewById(R.id.recycler_view_list);
        // Logged out, the heart opens the login dialog, found by its tag in the fragment manager.
        tap(grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imageViewHeart));
        assertNotNull(((FragmentActivity) listing).getSupportFragmentManager().findFragmentByTag(LoginDialogFragment.TAG));
        // 422: a pincode that is not six digits (the filter screen checks only its length).
        tap(listing.findViewById(R.id.main_filter_layout));
        Intent filtered = new Intent().putExtra("filterQueryParams", "&cod_pincode=abcdef");
        shadowOf(listing).receiveResult(shadowOf(listing).getNextStartedActivity(), Activity.RESULT_OK, filtered);
        idle(20);
        // A refused listing request shows both a toast and the retry panel.
        assertTrue(ShadowToast.showedToast("Could not load products"));
        assertTrue(noConnectionPanel(listing).isShown());
        // 422: a designers list sorted by something the server does not know offers a retry.
        Activity designers = notification(DesignersListActivity.class, "type", "Designers List", "value", "colour");
        idle(20);
        assertTrue(noConnectionPanel(designers).isShown());
        // 500 from a failing server.
        HttpServer broken = failingServer(500);
        try {
            // Clears earlier toasts so showedToast only sees the ones from the next request.
            ShadowToast.reset();
            tap(noConnectionPanel(listing).findViewById(R.id.retry_button_ripple_container));
            idle(20);
            assertTrue(ShadowToast.showedToast("Server error"));
            assertTrue(noConnectionPanel(listing).isShown());
            ShadowToast.reset();
            notification(DesignersListActivity.class, "type", "Designers List", "value", "rating");
            idle(20);
            assertTrue(ShadowToast.showedToast("Server error"));
        } finally {
            // Stopped in finally with no delay, so its port is freed even when an assertion fails;
            // mBackend is stopped by tearDown.
            broken.stop(0);
        }
    }
}
