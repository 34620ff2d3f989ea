/*
 * Drives the app's launcher screen end to end under Robolectric against a local Backend that each
 * test starts fresh and stops afterwards, with the app's server address pointed at it through
 * SharedPreferencesManager. Static helpers find views by their exact shown text, tap them, and
 * read the activity each tap launched. The main looper is advanced and real time passed in 50 ms
 * steps, so the app's requests can reach the backend and their results can be posted back. Tests
 * change what the server offers by editing the backend's data lists through reflection.
 */
package com.synera.android;

import static com.synera.android.StartTest.texts;
import static com.synera.android.StartTest.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.andexert.library.RippleView;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.synera.android.Utils.SharedPreferencesManager;
import com.synera.android.network.ApiClient;
import com.synera.android.network.Headers;
import com.synera.android.network.Request;
import com.synera.android.network.Response;
import com.synera.android.ui.activities.OffersActivity;
import com.synera.android.ui.activities.ProductDetailActivity;
import com.synera.android.ui.activities.ProductListingActivity;
import com.synera.android.ui.activities.ReferAndEarnInfoActivity;
import com.synera.android.ui.activities.SearchResultsActivity;
import com.synera.android.ui.activities.StoryActivity;
import com.synera.android.ui.activities.SubCategoryActivity;
import com.synera.android.ui.fragments.LoginDialogFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import backend.Backend;

/** The home tab (banners, tags, Browse/Feed), the widget home, the design feed and their error states, from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    private Backend mBackend;
    private SharedPreferencesManager mPreferences;

    @Before
    public void setUp() throws Exception {
        // serverAt points the app at whatever port this backend reports, so every test talks to
        // its own fresh backend.
        mBackend = Backend.start(0);
        mPreferences = new SharedPreferencesManager(RuntimeEnvironment.getApplication());
        mPreferences.setStagingApkTest(true);
        // The address ends in /api/v1/, so the app's relative paths resolve under that prefix on
        // 127.0.0.1.
        serverAt(mBackend.port());
    }

    @After
    public void tearDown() {
        // Stopping here frees the port even when a test fails, so no backend outlives its test.
        mBackend.stop();
    }

    private void serverAt(int port) {
        mPreferences.setServerIp("http://127.0.0.1:" + port + "/api/v1/");
    }

    /** A tap on a RippleView: its ripple runs frame by frame until it reports completion. */
    static void tapRipple(RippleView ripple) {
        // The ripple starts at (1,1); each draw on the small offscreen canvas renders one more
        // frame, and the final idle runs whatever the finished ripple posted to the main looper.
        ripple.animateRipple(1, 1);
        Canvas canvas = new Canvas(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 100; i++) ripple.draw(canvas);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Each round advances the main looper by 50 ms of simulated time, then sleeps 50 ms of real
     * time so other threads (network calls) can finish and post back; idle(4) is therefore 200 ms
     * of each.
     */
    static void idle(int rounds) throws InterruptedException {
        for (int i = 0; i < rounds; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }

    /**
     * Depth-first and in child order, it returns the first shown TextView whose whole text equals
     * the argument exactly, or null; isShown requires the view and all its ancestors to be
     * visible.
     */
    static View withText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()) && view.isShown()) return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    /** Taps what shows the text (the nearest clickable view holding it). */
    static void tap(Activity activity, String text) {
        View view = withText(activity.getWindow().getDecorView(), text);
        assertTrue(text + " not in " + texts(activity.getWindow().getDecorView()), view != null);
        while (!view.isClickable() && view.getParent() instanceof View) view = (View) view.getParent();
        view.performClick();
    }

    /** The view with that id next to (in the same parent as, or above) the text shown. */
    static View near(Activity activity, String text, int id) {
        View view = withText(activity.getWindow().getDecorView(), text);
        assertTrue(text + " not in " + texts(activity.getWindow().getDecorView()), view != null);
        while (view.findViewById(id) == null) view = (View) view.getParent();
        return view.findViewById(id);
    }

    /**
     * The shadow's queue hands out started intents one at a time, so successive calls check
     * successive launches in the order they happened.
     */
    static Intent next(Activity from, Class<?> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("nothing started", intent != null);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The page of the banner carousel that shows banner number index. */
    static RippleView banner(Activity home, int index) {
        // The pager holds only the pages it has built, each tagged with its banner number; a page
        // not built yet fails the assertion.
        ViewPager pager = home.findViewById(R.id.bannerViewPager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            RippleView ripple = pager.getChildAt(i).findViewById(R.id.bannerRippleView);
            // Integer.valueOf(index).equals(tag) is false for a null or non-Integer tag, so
            // untagged pages are skipped.
            if (ripple != null && Integer.valueOf(index).equals(ripple.getTag())) return ripple;
        }
        throw new AssertionError("banner " + index + " not in the carousel");
    }

    /** Scrolls down the list row by row (the next pages load on the way) until the text is on screen. */
    static void scrollTo(Activity activity, RecyclerView list, String text) throws InterruptedException {
        // At most 40 steps of 200 ms each; the position is clamped to the last item, so a short
        // list parks at its end while later pages load.
        for (int row = 0; row < 40 && !texts(activity.getWindow().getDecorView()).contains(text); row++) {
            list.scrollToPosition(Math.min(row, list.getAdapter().getItemCount() - 1));
            idle(4);
        }
        // Rechecks the text, failing with what is on screen if the 40 steps never showed it.
        waitForText(activity, text);
    }

    static void pullToRefresh(SwipeRefreshLayout swipe) throws Exception {
        // setRefreshing(true) alone does not notify the listener, so the private mListener field
        // is read and its onRefresh called directly, as a real pull would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    /** A list of the backend's data (Data.designs, Data.designers), to change what the server has to offer. */
    @SuppressWarnings("unchecked")
    private List<Object> backendList(String name) throws Exception {
        // field.get returns the backend's own list, not a copy, so adding, removing or clearing
        // entries changes what the next request is answered with.
        Field data = Backend.class.getDeclaredField("data");
        data.setAccessible(true);
        Object store = data.get(mBackend);
        Field list = store.getClass().getDeclaredField(name);
        list.setAccessible(true);
        return (List<Object>) list.get(store);
    }

    private Response get(String url) throws Exception {
        // A plain GET with an empty header map; the tests use it to fetch a response body and
        // store it as the app's cached copy.
        return new ApiClient().execute(new Request.RequestBuilder(url, Request.RequestTypeEnum.GET)
                .setHeaders(new HashMap<String, String>()).build());
    }

    private static void openFeedTab(Activity home) {
        ((TabLayout) home.findViewById(R.id.homeTabLayout)).getTabAt(1).getCustomView().performClick();
    }

    // ---------------------------------------------------------------- home tab

    @Test
    public void homeTabShowsBannersTagsAndTabsAndOpensWhatATapNames() throws Exception {
        // Each test starts the launcher activity through StartTest, which returns the home screen.
        Activity home = StartTest.start(new Intent(Intent.ACTION_MAIN));
        waitForText(home, "Kaftans");
        // The indicator row has one child per banner, so five dots mean five banners reached the
        // carousel.
        assertEquals(5, ((ViewGroup) home.findViewById(R.id.bannerPagerIndicatorLL)).getChildCount());
        TabLayout tabs = home.findViewById(R.id.homeTabLayout);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Browse", tabs.getTabAt(0).getText());
        // The banner response is also written to preferences, where a later start can read it as a
        // cache.
        assertTrue(mPreferences.getBannerResponse().contains("New Arrivals"));

        // Banners are picked by their tag number: 1 opens a subcategory, 3 offers and 4
        // refer-and-earn, each checked by the intent it starts.
        tapRipple(banner(home, 1));
        assertEquals("new-arrivals", next(home, SubCategoryActivity.class).getStringExtra("value"));
        tapRipple(banner(home, 3));
        next(home, OffersActivity.class);
        tapRipple(banner(home, 4));
        next(home, ReferAndEarnInfoActivity.class);
        tap(home, "Search");
        next(home, SearchResultsActivity.class);
        tap(home, "Kaftans");
        Intent listing = next(home, ProductListingActivity.class);
        assertEquals("category", listing.getStringExtra("key"));
        assertEquals("kaftans", listing.getStringExtra("value"));
    }

    /** The backend down (code 0) shows the home tab's no-internet state; Retry loads once it is up. */
    @Test
    public void backendDownShowsNoInternetAndRetryLoadsTheHomeTab() throws Exception {
        int port;
        // A port the OS reports free is taken and at once released by try-with-resources, so
        // nothing listens there until Backend.start(port) below.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        serverAt(port);
        Activity home = StartTest.start(new Intent(Intent.ACTION_MAIN));
        waitForText(home, "No internet connection");
        assertFalse(texts(home.getWindow().getDecorView()).contains("Kaftans"));
        // The backend comes up on the very port the app already uses, so only the Retry tap
        // separates the error state from a loaded home.
        Backend up = Backend.start(port);
        try {
            tapRipple((RippleView) near(home, "No internet connection", R.id.retry_button_ripple_container));
            waitForText(home, "Kaftans");
        } finally {
            // This second backend is stopped separately; the one from setUp stays on its own port.
            up.stop();
        }
    }

    // ---------------------------------------------------------------- widget home

    @Test
    public void widgetHomeLoadsPageByPageCachesPageOneRefreshesAndRoutesTaps() throws Exception {
        Activity home = StartTest.start(new Intent(Intent.ACTION_MAIN));
        waitForText(home, "Noor Atelier");
        // Page one of the widget home is cached in preferences as soon as it loads.
        assertTrue(mPreferences.getHomePageCache().contains("Shop by category"));
        tap(home, "Noor Atelier");
        // A story tile carries its collection id in the intent, and opening it records the id in
        // the seen timestamps.
        assertEquals(601, next(home, StoryActivity.class).getIntExtra("storyCollectionId", 0));
        assertTrue(mPreferences.getTimeStamp().contains("601"));
        RecyclerView list = home.findViewById(R.id.home_ui_list);
        scrollTo(home, list, "Shop by category");
        // The category strip is the block_layout beside its heading; its first child is the first
        // category tile.
        RecyclerView categories = (RecyclerView) near(home, "Shop by category", R.id.block_layout);
        categories.getChildAt(0).performClick();
        assertEquals("abayas", next(home, ProductListingActivity.class).getStringExtra("value"));

        scrollTo(home, list, "Hand picked for Eid");
        near(home, "Hand picked for Eid", R.id.button_more).performClick();
        assertEquals("eid", next(home, ProductListingActivity.class).getStringExtra("value"));
        tap(home, "Classic Black Nida Abaya");
        assertEquals("1001", next(home, ProductDetailActivity.class).getStringExtra("productId"));
        scrollTo(home, list, "Best sellers");
        scrollTo(home, list, "Designers");
        scrollTo(home, list, "Hand picked for Eid"); // back up: the design strip bound again keeps its one spacing
        // A decoration added on every bind would raise this count on each scroll back, so exactly
        // one shows the rebind adds none.
        assertEquals(1, ((RecyclerView) near(home, "Hand picked for Eid", R.id.scroll_container)).getItemDecorationCount());

        // Dropping the first designer from the backend, then refreshing, shows the widget home
        // reloads rather than keeping page one's cache: Zahra Studio appears and Noor Atelier is
        // gone.
        backendList("designers").remove(0);
        pullToRefresh((SwipeRefreshLayout) home.findViewById(R.id.swipe_container));
        idle(20);
        list.scrollToPosition(0);
        waitForText(home, "Zahra Studio");
        assertFalse(texts(home.getWindow().getDecorView()).contains("Noor Atelier"));
    }

    // ---------------------------------------------------------------- stories

    /** Opens the story screen of the home row's tile and waits until its stories are paged. */
    private static ViewPager openStories(Activity home, String tile) throws InterruptedException {
        tap(home, tile);
        // Robolectric records the launch but does not start it, so StoryActivity is built from the
        // recorded intent.
        Activity story = Robolectric.buildActivity(StoryActivity.class, next(home, StoryActivity.class)).setup().get();
        ViewPager pager = story.findViewById(R.id.storyViewPager);
        // Waits up to 200 rounds of 50 ms for the stories to load and the pager to get an adapter;
        // the pager is returned either way.
        for (int i = 0; i < 200 && pager.getAdapter() == null; i++) idle(1);
        return pager;
    }

    /** Two taps 50 ms apart, as a GestureDetector reads a double tap. */
    private static void doubleTap(View view) {
        // Four events at start, +50, +100 and +150 ms alternate DOWN and UP at the point (10,10),
        // giving two taps.
        long start = SystemClock.uptimeMillis();
        for (int i = 0; i < 4; i++)
            view.dispatchTouchEvent(MotionEvent.obtain(start, start + 50 * i, i % 2 == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_UP, 10, 10, 0));
    }

    /** The design ids in this device's backend cart, in order. */
    private static List<Integer> cartDesigns() throws Exception {
        Response response = new ApiClient().execute(new Request.RequestBuilder("https://api.store.example/api/v1/user/cart",
                Request.RequestTypeEnum.GET).setHeaders(Headers.getRequestHeaders()).build());
        List<Integer> ids = new ArrayList<>();
        // Any status other than 200 yields an empty list; otherwise design_id is read from each
        // cart line item.
        if (response.getResponseCode() == 200)
            for (JsonElement line : JsonParser.parseString(response.getBody()).getAsJsonObject().getAsJsonObject("cart").getAsJsonArray("line_items"))
                ids.add(line.getAsJsonObject().get("design_id").getAsInt());
        return ids;
    }

    @Test
    public void storyTileShowsTheCollectionsStoriesInOrderAndADoubleTapAddsThatProductToTheCart() throws Exception {
        Activity home = StartTest.start(new Intent(Intent.ACTION_MAIN));
        waitForText(home, "Zahra Studio");
        ViewPager pager = openStories(home, "Zahra Studio");
        assertEquals(3, pager.getAdapter().getCount()); // Zahra Studio's 1003, 1004 and 1009
        // The hint is the latest dialog; it is dismissed so it cannot take the double tap.
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Double tap a story to add it to your cart"));
        ShadowDialog.getLatestDialog().dismiss();
        // Without animation the pager is on the second story, 1004, before the double tap.
        pager.setCurrentItem(1, false);
        doubleTap(pager);
        waitForText((Activity) pager.getContext(), "Added to cart");
        // Only 1004 in the cart shows the tap added the current story's product and nothing else.
        assertEquals(Arrays.asList(1004), cartDesigns());
    }

    /** The backend's 422 shows as the product page shows it; the double-tap hint showed on the first visit only. */
    @Test
    public void storyAddToCartErrorShowsTheFirstErrorAndTheHintOnlyOnce() throws Exception {
        Activity home = StartTest.start(new Intent(Intent.ACTION_MAIN));
        waitForText(home, "Noor Atelier");
        // The first opening's hint dialog is the only one counted below; the second opening shows
        // none and the error is shown as text, not as a dialog.
        openStories(home, "Noor Atelier"); // the first visit shows the hint
        ViewPager pager = openStories(home, "Noor Atelier");
        doubleTap(pager); // Classic Black Nida Abaya comes in sizes: the story cannot choose one
        waitForText((Activity) pager.getContext(), "size must be chosen for Classic Black Nida Abaya");
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        // The failed add leaves the backend cart empty.
        assertTrue(cartDesigns().isEmpty());
    }

    /**
     * A story seen at 11 at night still counts as seen (last in its row) at 11:30 the next morning, inside the collection's
     * 24-hour period; one seen at 1 in the afternoon no longer does (back first in its row) at 1:30 the next afternoon,
     * 24.5 hours on. The clock cannot be moved here, so the time zone is: the hour of the tap local, then a zone that many
     * hours ahead.
     */
    @Test
    public void aStorySeenAtNightStaysSeenTheNextMorning() throws Exception {
        // The default zone is restored in finally, since other tests read the same JVM-wide
        // setting.
        TimeZone zone = TimeZone.getDefault();
        long hour = 3_600_000L;
        try {
            Activity home = StartTest.start(new Intent(Intent.ACTION_MAIN));
            waitForText(home, "Noor Atelier");
            // the local hour of the tap, the hours to the refresh, and the row's first tile after it
            for (Object[] c : new Object[][] {{13, 24.5, "Noor Atelier"}, {23, 12.5, "Zahra Studio"}}) {
                // floorMod gives the gap from now to the next h o'clock UTC in [0, 24h), and
                // subtracting 24h makes it an offset in [-24h, 0) under which local time is now
                // exactly h o'clock; at 10:00 UTC with h = 13: floorMod(3h, 24h) - 24h = -21h, so
                // local time is 13:00.
                long seen = Math.floorMod((int) c[0] * hour - System.currentTimeMillis(), 24 * hour) - 24 * hour;
                TimeZone.setDefault(new SimpleTimeZone((int) seen, "seen"));
                // Opening the row's first tile marks that collection seen at the local hour above.
                openStories(home, "Noor Atelier");
                // Raising the offset by c[1] hours moves local time that far ahead: 13:00 + 24.5 h
                // is 13:30 the next day, and 23:00 + 12.5 h is 11:30 the next morning.
                TimeZone.setDefault(new SimpleTimeZone((int) (seen + (double) c[1] * hour), "later"));
                pullToRefresh((SwipeRefreshLayout) home.findViewById(R.id.swipe_container));
                idle(20);
                View tile = withText(home.getWindow().getDecorView(), "Zahra Studio");
                while (!(tile.getParent() instanceof RecyclerView)) tile = (View) tile.getParent();
                assertTrue(c[1] + " hours on", texts(((RecyclerView) tile.getParent()).getChildAt(0)).contains((String) c[2]));
            }
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    // ---------------------------------------------------------------- design feed

    @Test
    public void feedTabPagesAndItsHeartAsksForLoginThenAddsAndRemoves() throws Exception {
        Activity home = StartTest.start(new Intent(Intent.ACTION_MAIN));
        waitForText(home, "Kaftans");
        openFeedTab(home);
        waitForText(home, "Silk Printed Kaftan");
        // Scrolling down to the last design and back up makes the feed load its later pages and
        // rebind the first.
        scrollTo(home, (RecyclerView) home.findViewById(R.id.recycler_view), "Two Piece Prayer Dress");
        scrollTo(home, (RecyclerView) home.findViewById(R.id.recycler_view), "Silk Printed Kaftan");

        near(home, "Silk Printed Kaftan", R.id.wishlistImageView).performClick();
        idle(4);
        // Tapping the heart while signed out opens the login sheet, found by its fragment tag.
        DialogFragment sheet = (DialogFragment) ((FragmentActivity) home).getSupportFragmentManager().findFragmentByTag(LoginDialogFragment.TAG);
        assertTrue(texts(sheet.getView()).contains("Log in to add to Wishlist\n\nConnect using"));
        sheet.dismiss();
        StartTest.signIn("demo@example.com");
        // The count is read before the tap, so the check is relative to the server's value: one
        // more after adding, back to it after removing.
        int before = Integer.parseInt(((TextView) near(home, "Silk Printed Kaftan", R.id.wishlistCountTextView)).getText().toString());
        near(home, "Silk Printed Kaftan", R.id.wishlistImageView).performClick();
        waitForText(home, "Added to your Wishlist");
        assertEquals(String.valueOf(before + 1), ((TextView) near(home, "Silk Printed Kaftan", R.id.wishlistCountTextView)).getText().toString());
        near(home, "Silk Printed Kaftan", R.id.wishlistImageView).performClick();
        waitForText(home, "Removed from your Wishlist");
        assertEquals(String.valueOf(before), ((TextView) near(home, "Silk Printed Kaftan", R.id.wishlistCountTextView)).getText().toString());
    }

    /** A failed feed page leaves the retry panel in the footer, also after the footer is scrolled away and back. */
    @Test
    public void feedRetryPanelStaysAfterItIsScrolledAwayAndBack() throws Exception {
        List<Object> designs = backendList("designs");
        // A copy is added because addAll with the list as its own argument would read it while it
        // grows.
        designs.addAll(new ArrayList<>(designs)); // 16 designs: four pages of four
        Activity home = StartTest.start(new Intent(Intent.ACTION_MAIN));
        waitForText(home, "Kaftans");
        openFeedTab(home);
        RecyclerView feed = home.findViewById(R.id.recycler_view);
        // Waits up to 200 rounds of 50 ms until the feed holds at least nine items, so position 8
        // exists.
        for (int i = 0; i < 200 && (feed.getAdapter() == null || feed.getAdapter().getItemCount() < 9); i++) idle(1);
        // The null entry is, as the comment says, what makes the next page fail.
        designs.add(null); // the next page, the third of four, fails
        feed.scrollToPosition(8);
        waitForText(home, "Please check your internet connection");
        // Scrolled away, the footer is off screen and so not shown.
        feed.scrollToPosition(0);
        idle(4);
        assertFalse(texts(home.getWindow().getDecorView()).contains("Please check your internet connection"));
        scrollTo(home, feed, "Please check your internet connection");
        // A GONE progress wheel beside Retry shows the footer came back as the retry panel, not as
        // a loading spinner.
        assertEquals(View.GONE, near(home, "Retry", R.id.progressWheelLL).getVisibility());
    }

    // ---------------------------------------------------------------- connectivity, cache, error states

    /** Offline: the cached home and widgets stay, with a refresh snackbar; the connection coming back reloads the widgets. */
    @Test
    public void offlineStartShowsTheCacheAndReturningConnectionReloads() throws Exception {
        Activity first = StartTest.start(new Intent(Intent.ACTION_MAIN));
        waitForText(first, "Stories");
        int port = mBackend.port();
        // The first start cached the home and widgets; the port is kept so the backend can return
        // on the same address.
        mBackend.stop();

        Activity home = StartTest.start(new Intent(Intent.ACTION_MAIN));
        waitForText(home, "Problem Refreshing Data");
        waitForText(home, "Noor Atelier");
        waitForText(home, "Kaftans");
        // The restarted backend is fresh, and its first designer is dropped so a reload can be
        // told apart from the cache.
        mBackend = Backend.start(port);
        backendList("designers").remove(0);
        ConnectivityManager connectivity = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A disconnect broadcast followed by a connect broadcast, with the shadowed active network
        // matching each, lets the app see the connection come back.
        for (boolean up : new boolean[]{false, true}) {
            shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(up ? NetworkInfo.DetailedState.CONNECTED
                    : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, up));
            home.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            idle(2);
        }
        // The return of the connection is shown as a toast before the widgets reload.
        assertEquals("Internet Connected, Enjoy Shopping.", ShadowToast.getTextOfLatestToast());
        idle(20);
        waitForText(home, "Zahra Studio");
        assertFalse(texts(home.getWindow().getDecorView()).contains("Noor Atelier"));
    }

    /** 500 from every home call: each screen shows its own message; Retry on the widget home loads once the server recovers. */
    @Test
    public void serverErrorShowsEachScreensMessage() throws Exception {
        // The banner response is cached first, so the carousel has data while the live calls fail.
        mPreferences.setBannerResponse(get("https://api.store.example/api/v1//banner_slider").getBody());
        backendList("designs").add(null);
        Activity home = StartTest.start(new Intent(Intent.ACTION_MAIN));
        waitForText(home, "Error In Server!\nPlease Try Again");
        waitForText(home, "Problem Refreshing Data");
        openFeedTab(home);
        idle(20);
        assertEquals("server error", ShadowToast.getTextOfLatestToast());
        waitForText(home, "Please check your internet connection");

        // remove(null) drops the first null, so the backend answers normally again before Retry is
        // tapped.
        backendList("designs").remove(null);
        tapRipple((RippleView) near(home, "Error In Server!\nPlease Try Again", R.id.retry_button_ripple_container));
        waitForText(home, "Stories");
    }

    /** 204 (nothing on sale): the carousel falls back to the default banner and the widget home shows its empty message. */
    @Test
    public void emptyCatalogueShowsTheDefaultBannerAndTheEmptyState() throws Exception {
        // A cached banner response is stored before the catalogue is emptied.
        mPreferences.setBannerResponse(get("https://api.store.example/api/v1//banner_slider").getBody());
        backendList("designs").clear();
        Activity home = StartTest.start(new Intent(Intent.ACTION_MAIN));
        waitForText(home, "Please check your internet connection");
        idle(10);
        // One page means the carousel holds only the default banner, not the cached ones.
        assertEquals(1, ((ViewPager) home.findViewById(R.id.bannerViewPager)).getAdapter().getCount());
    }
}
