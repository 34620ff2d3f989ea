/*
 * Robolectric end-to-end tests of the designer page, each run against a fresh local Backend whose
 * port becomes the app's server address in setUp and which is stopped in tearDown. designerPage
 * drives the app from the home screen through the offers banner and an offer into
 * DesignerActivity, then each test works the follow button or one of the page's tabs found by
 * tab(). The waiting helpers poll by calling idle, which advances the main looper's clock and also
 * sleeps in real time so network threads can answer. call() asks the server directly, so a test
 * checks what the UI did against the server's own state.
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
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.andexert.library.RippleView;
import com.synera.android.Utils.SharedPreferencesManager;
import com.synera.android.Utils.Utils;
import com.synera.android.network.ApiClient;
import com.synera.android.network.Headers;
import com.synera.android.network.Request;
import com.synera.android.network.Response;
import com.synera.android.ui.activities.DesignerActivity;
import com.synera.android.ui.activities.FiltersColumnActivity;
import com.synera.android.ui.activities.ProductDetailActivity;
import com.synera.android.ui.activities.ReviewsListActivity;
import com.synera.android.ui.activities.OffersActivity;
import com.synera.android.ui.fragments.LoginDialogFragment;
import com.synera.android.ui.fragments.designer.DesignerFollowersFragment;
import com.synera.android.ui.fragments.designer.DesignerProductsListingFragment;
import com.synera.android.ui.fragments.designer.DesignerProductsReviewsFragment;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.HashMap;

import backend.Backend;

/** The designer page from the start: home → Offers → a designer; follow, products, reviews, followers. */
@RunWith(RobolectricTestRunner.class)
public class DesignerTest {
    private Backend mBackend;
    private SharedPreferencesManager mPreferences;

    @Before
    public void setUp() throws Exception {
        // Robolectric is told that binding to this ads identifier action fails, so a bind attempt
        // for it is refused outright instead of waiting for a service that never connects.
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        // Clearing state left by other test classes before and after each test keeps sign-in and
        // stored preferences from leaking between tests.
        SignInTest.forgetEarlierTests();
        mBackend = Backend.start(0);
        mPreferences = new SharedPreferencesManager(RuntimeEnvironment.getApplication());
        // The server address is set only after the backend has started, because its port is known
        // only then; tests that swap servers call setServerIp again the same way.
        mPreferences.setStagingApkTest(true);
        mPreferences.setServerIp("http://127.0.0.1:" + mBackend.port() + "/api/v1/");
    }

    @After
    public void tearDown() throws Exception {
        mBackend.stop();
        SignInTest.forgetEarlierTests();
    }

    /**
     * Each round moves the main looper's fake clock on by 50 ms and sleeps 50 ms of real time, so
     * posted UI work and background network replies can both progress; idle(2) gives about 100 ms
     * of each.
     */
    private static void idle(int rounds) throws InterruptedException {
        for (int i = 0; i < rounds; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }

    /** A tap: a RippleView reports it when its ripple has run, frame by frame; other views click. */
    private static void tap(View view) throws InterruptedException {
        assertNotNull(view);
        // The ripple is started at point (1,1) and drawn up to 200 times on a 4 by 4 bitmap, which
        // steps the animation to its end where the click is delivered.
        if (view instanceof RippleView) {
            ((RippleView) view).animateRipple(1, 1);
            Canvas canvas = new Canvas(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
            for (int i = 0; i < 200; i++) view.draw(canvas);
        } else {
            assertTrue(view.performClick());
        }
        // Two idle rounds after every tap let the click's posted work, such as starting an
        // activity or a request, begin before the caller checks for it.
        idle(2);
    }

    /** home → the Offers banner → Noor Atelier's offer → the designer page. */
    private static Activity designerPage() throws InterruptedException {
        Activity home = start(new Intent(Intent.ACTION_MAIN));
        waitForText(home, "Eid");
        ViewPager pager = home.findViewById(R.id.bannerViewPager);
        RippleView offersBanner = null;
        // Only the pages the ViewPager currently holds as children are searched, and the last one
        // whose ripple has tag 3 is kept; if none matches, offersBanner stays null and tap fails
        // its assertNotNull.
        for (int i = 0; i < pager.getChildCount(); i++) {
            RippleView ripple = pager.getChildAt(i).findViewById(R.id.bannerRippleView);
            if (ripple != null && Integer.valueOf(3).equals(ripple.getTag())) offersBanner = ripple;
        }
        tap(offersBanner);
        Activity offers = next(home, OffersActivity.class);
        waitForText(offers, "30% off");
        RecyclerView list = offers.findViewById(R.id.offersRecyclerView);
        // Rows are matched by any text inside them, and the loop stops at the first row naming the
        // designer so only one offer is opened.
        for (int i = 0; i < list.getChildCount(); i++)
            if (texts(list.getChildAt(i)).contains("Noor Atelier")) {
                tap(list.getChildAt(i).findViewById(R.id.offerRippleView));
                break;
            }
        Activity designer = next(offers, DesignerActivity.class);
        waitForText(designer, "Noor Atelier");
        Button follow = designer.findViewById(R.id.follow);
        // The follow button's label starts empty and is filled when the profile arrives, so up to
        // 200 rounds (about 20 s) are waited for any label before tests read it.
        for (int i = 0; i < 200 && follow.getText().length() == 0; i++) idle(1); // the profile has loaded
        return designer;
    }

    /**
     * The path is appended to a fixed base URL and sent with the app's own request headers, so the
     * server sees the same signed-in user as the UI; body may be null for GET.
     */
    private static Response call(String path, Request.RequestTypeEnum method, HashMap<String, String> body) throws Exception {
        return new ApiClient().execute(new Request.RequestBuilder("https://api.store.example/api/v1/" + path, method)
                .setHeaders(Headers.getRequestHeaders()).setBody(body).build());
    }

    /** The designer page's tab of that class, as its pager holds it now (each profile load builds new tabs). */
    private static <T extends Fragment> T tab(Activity designer, Class<T> type) {
        // The adapter is asked for each of its items and the first one of the wanted class is
        // returned; with no match an AssertionError names the missing class.
        FragmentStatePagerAdapter tabs = (FragmentStatePagerAdapter) ((ViewPager) designer.findViewById(R.id.designer_options_view_pager)).getAdapter();
        for (int i = 0; i < tabs.getCount(); i++) if (type.isInstance(tabs.getItem(i))) return type.cast(tabs.getItem(i));
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static void waitForTab(Fragment tab, String text) throws InterruptedException {
        // Polls for up to 200 rounds; the final assert then fails with the tab's whole text, which
        // shows what was on screen instead.
        for (int i = 0; i < 200 && !texts(tab.getView()).contains(text); i++) idle(1);
        assertTrue(text + " not in " + texts(tab.getView()), texts(tab.getView()).contains(text));
    }

    private static void waitForLabel(Button button, String label) throws InterruptedException {
        // contentEquals compares the label with the button's CharSequence text without building a
        // String each round.
        for (int i = 0; i < 200 && !label.contentEquals(button.getText()); i++) idle(1);
        assertEquals(label, button.getText().toString());
    }

    /** Logged out, Follow asks for login; signed in on that sheet, Unfollow and Follow reach the server and the Followers tab. */
    @Test
    public void designerPageAsksLoginThenUnfollowsAndFollows() throws Exception {
        Activity designer = designerPage();
        Button follow = designer.findViewById(R.id.follow);
        assertEquals("Follow", follow.getText().toString());
        // Tapping Follow while logged out does not change the label but shows the login sheet,
        // found here through the fragment manager by its tag.
        tap(designer.findViewById(R.id.follow_ripple_container));
        View sheet = ((DialogFragment) ((AppCompatActivity) designer).getSupportFragmentManager().findFragmentByTag(LoginDialogFragment.TAG)).getView();
        ((EditText) sheet.findViewById(R.id.emailEditText)).setText("demo@example.com");
        ((EditText) sheet.findViewById(R.id.passwordEditText)).setText("password123");
        // The login button is clicked directly, and the wait for Unfollow below covers both the
        // sign-in and the profile reload it triggers.
        sheet.findViewById(R.id.loginButton).performClick();
        waitForLabel(follow, "Unfollow"); // reloaded signed in: the demo user follows Noor Atelier
        // The Followers tab is fetched after the reload because a new profile load replaces the
        // tabs, and an older fragment would no longer be shown.
        DesignerFollowersFragment followers = tab(designer, DesignerFollowersFragment.class);
        waitForTab(followers, "Demo Shopper");

        tap(designer.findViewById(R.id.follow_ripple_container));
        waitForLabel(follow, "Follow");
        waitForTab(followers, "No followers");
        // After the UI says Follow, the server must agree: zero followers and following false for
        // designer 1.
        JSONObject profile = new JSONObject(call("designers/1", Request.RequestTypeEnum.GET, null).getBody());
        assertEquals(0, profile.getInt("total_followers"));
        assertFalse(profile.getBoolean("following"));

        tap(designer.findViewById(R.id.follow_ripple_container));
        waitForLabel(follow, "Unfollow");
        waitForTab(followers, "Demo Shopper");
        profile = new JSONObject(call("designers/1", Request.RequestTypeEnum.GET, null).getBody());
        assertEquals(1, profile.getInt("total_followers"));
        assertTrue(profile.getBoolean("following"));
        RecyclerView rows = followers.getView().findViewById(R.id.recycler_view);
        // The only follower row is the signed-in user, whose own follow button is hidden.
        assertEquals(View.GONE, rows.getChildAt(0).findViewById(R.id.follow).getVisibility()); // no following oneself
    }

    /** Followers tab: a follower the signed-in user follows can be unfollowed and followed again from its row. */
    @Test
    public void followersTabFollowsAndUnfollowsUsers() throws Exception {
        // This user follows the demo user, who is the designer's only follower, so the first row
        // should show Unfollow.
        StartTest.signIn("huda@example.com"); // follows the demo user, Noor Atelier's only follower
        Activity designer = designerPage();
        DesignerFollowersFragment followers = tab(designer, DesignerFollowersFragment.class);
        waitForTab(followers, "Demo Shopper");
        // The row's view is read again on each step because a label change may rebind the row.
        RecyclerView rows = followers.getView().findViewById(R.id.recycler_view);
        waitForLabel(rows.getChildAt(0).findViewById(R.id.follow), "Unfollow");
        tap(rows.getChildAt(0).findViewById(R.id.follow_ripple_container));
        waitForLabel(rows.getChildAt(0).findViewById(R.id.follow), "Follow");
        // The signed-in user's id comes from Utils.getAccountableId, so the query lists whom that
        // user follows on the server.
        String huda = "user/following_users?user_id=" + Utils.getAccountableId();
        assertFalse(call(huda, Request.RequestTypeEnum.GET, null).getBody().contains("Demo Shopper"));
        tap(rows.getChildAt(0).findViewById(R.id.follow_ripple_container));
        waitForLabel(rows.getChildAt(0).findViewById(R.id.follow), "Unfollow");
        assertTrue(call(huda, Request.RequestTypeEnum.GET, null).getBody().contains("Demo Shopper"));
    }

    /**
     * Depth-first search that returns the first TextView whose text equals the given string
     * exactly, or null when none does.
     */
    private static View withText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    /** Products tab: the heart adds to the wishlist, sort by price, filter by colour (FiltersColumnActivity), search within the designer. */
    @Test
    public void productsTabHeartSortFilterAndSearch() throws Exception {
        StartTest.signIn("demo@example.com");
        Activity designer = designerPage();
        DesignerProductsListingFragment products = tab(designer, DesignerProductsListingFragment.class);
        // The first product in the default order is the one whose heart is tapped; its view holder
        // is taken by adapter position 0.
        waitForTab(products, "Classic Black Nida Abaya"); // most popular first
        RecyclerView grid = products.getView().findViewById(R.id.recycler_view_list);
        tap(grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imageViewHeart));
        // The toast text is waited for, then the server's wishlist is checked for the product.
        waitForText(designer, "Added to wishlist");
        assertTrue(call("user/wishlists", Request.RequestTypeEnum.GET, null).getBody().contains("Classic Black Nida Abaya"));

        tap(products.getView().findViewById(R.id.main_sort_layout));
        // The sort choices come up as the latest AlertDialog; position 1 is checked to be price
        // low to high before it is picked.
        ListView sorts = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals("Price: Low to High", sorts.getAdapter().getItem(1));
        shadowOf(sorts).performItemClick(1);
        waitForTab(products, "Maxi Tiered Dress"); // ₹ 1749 before ₹ 1999
        // The cheaper item must appear earlier in the tab's collected text, which proves the new
        // order and not just the presence of both items.
        assertTrue(texts(products.getView()).indexOf("Maxi Tiered Dress") < texts(products.getView()).indexOf("Linen Lounge Kaftan"));

        tap(products.getView().findViewById(R.id.main_filter_layout));
        // Robolectric records the filter screen's start instead of running it, so it is built here
        // from the recorded intent and its result is handed back by hand.
        ShadowActivity.IntentForResult request = shadowOf(designer).getNextStartedActivityForResult();
        Activity filters = Robolectric.buildActivity(FiltersColumnActivity.class, request.intent).setup().get();
        tap(withText(filters.getWindow().getDecorView(), "Colour"));
        ListView colours = filters.findViewById(R.id.idFilterListView);
        // Every list entry equal to White is clicked; entries are compared by their adapter item
        // as strings.
        for (int i = 0; i < colours.getCount(); i++) if ("White".equals(colours.getAdapter().getItem(i))) shadowOf(colours).performItemClick(i);
        tap(filters.findViewById(R.id.applyRippleView));
        // Apply must finish the filter screen; its result intent is then delivered to the designer
        // page as RESULT_OK for the original request.
        assertTrue(filters.isFinishing());
        shadowOf(designer).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(filters).getResultIntent());
        waitForTab(products, "Linen Lounge Kaftan");
        assertFalse(texts(products.getView()).contains("Maxi Tiered Dress"));

        ((SearchView) products.getView().findViewById(R.id.search_view)).setQuery("dress", true); // a new search drops the filter
        waitForTab(products, "Maxi Tiered Dress");
        assertFalse(texts(products.getView()).contains("Linen Lounge Kaftan"));
    }

    /** Reviews tab: the designer's reviewed designs with their latest reviews; a design opens its page, "Show more" all its reviews. */
    @Test
    public void reviewsTabListsReviewedDesignsAndOpensThem() throws Exception {
        Activity designer = designerPage();
        DesignerProductsReviewsFragment reviews = tab(designer, DesignerProductsReviewsFragment.class);
        waitForTab(reviews, "Classic Black Nida Abaya");
        assertTrue(texts(reviews.getView()).contains("Love it. The nida feels lovely and the black is as shown."));
        // The first review card is used for both taps, and the started intents are only inspected,
        // not launched.
        View card = ((RecyclerView) reviews.getView().findViewById(R.id.recycler_view)).getChildAt(0);
        tap(card.findViewById(R.id.product_ripple_container));
        Intent product = shadowOf(designer).getNextStartedActivity();
        assertEquals(ProductDetailActivity.class.getName(), product.getComponent().getClassName());
        // The product page gets the id as a String extra while the reviews list gets it as an int
        // extra.
        assertEquals("1001", product.getStringExtra("productId"));
        tap(card.findViewById(R.id.show_more));
        Intent all = shadowOf(designer).getNextStartedActivity();
        assertEquals(ReviewsListActivity.class.getName(), all.getComponent().getClassName());
        assertEquals(1001, all.getIntExtra("design_id", 0));
    }

    /** Follow failing: a failing server (500) and no connection (code 0) each show their own message; the button stays. */
    @Test
    public void followFailingSaysWhy() throws Exception {
        StartTest.signIn("huda@example.com");
        Activity designer = designerPage();
        Button follow = designer.findViewById(R.id.follow);
        // A local server on a free port answers every path with 500 and no body (length -1),
        // standing in for a failing backend.
        HttpServer broken = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        broken.createContext("/", exchange -> {
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        broken.start();
        // Only the app's server address moves; the real backend keeps running but is no longer
        // asked.
        mPreferences.setServerIp("http://127.0.0.1:" + broken.getAddress().getPort() + "/api/v1/");
        tap(designer.findViewById(R.id.follow_ripple_container));
        waitForText(designer, "Some error occurred");
        // With the server stopped nothing listens on that port, so the next request fails to
        // connect and the app reports code 0 with its own message.
        broken.stop(0); // nothing answers there now: code 0
        tap(designer.findViewById(R.id.follow_ripple_container));
        waitForText(designer, "No internet connection");
        // Neither failure changed the label, so the button still offers Follow.
        assertEquals("Follow", follow.getText().toString());
    }

    /**
     * The designer page opened with the backend down shows the no-internet view and hides Follow;
     * Retry, after a new backend is up, loads the profile.
     */
    @Test
    public void profileWithoutConnectionShowsRetryThatLoadsIt() throws Exception {
        Activity home = start(new Intent(Intent.ACTION_MAIN));
        waitForText(home, "Eid");
        mBackend.stop(); // code 0 from here on
        // The page is built directly from an intent carrying the designer id and name, since the
        // home screen cannot reach it without a server.
        Intent page = new Intent(home, DesignerActivity.class).putExtra("designer_id", 1).putExtra("designer_name", "Noor Atelier");
        Activity designer = Robolectric.buildActivity(DesignerActivity.class, page).setup().get();
        View noInternet = designer.findViewById(R.id.noInternetLL);
        // Waits up to 100 rounds for the no-internet view to become visible.
        for (int i = 0; i < 100 && !noInternet.isShown(); i++) idle(1);
        assertTrue(noInternet.isShown());
        assertFalse(designer.findViewById(R.id.follow_ripple_container).isShown()); // Follow comes with a loaded profile
        // The new backend may listen on another port, so the server address is set again before
        // Retry.
        mBackend = Backend.start(0);
        mPreferences.setServerIp("http://127.0.0.1:" + mBackend.port() + "/api/v1/");
        tap(designer.findViewById(R.id.retry_button_ripple_container));
        waitForText(designer, "Classic Black Nida Abaya");
    }
}
