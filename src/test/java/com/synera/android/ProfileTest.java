package com.synera.android;

import static com.synera.android.StartTest.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.andexert.library.RippleView;
import com.synera.android.Utils.SharedPreferencesManager;
import com.synera.android.database.NotificationsManager;
import com.synera.android.network.ApiClient;
import com.synera.android.network.Headers;
import com.synera.android.network.Request;
import com.synera.android.network.Response;
import com.synera.android.receivers.CustomPushReceiver;
import com.synera.android.ui.activities.FollowersWishlistActivity;
import com.synera.android.ui.activities.MyWalletActivity;
import com.synera.android.ui.activities.NotificationSettingsActivity;
import com.synera.android.ui.activities.OrdersActivity;
import com.synera.android.ui.activities.SharedWishlistActivity;
import com.synera.android.ui.activities.UserProfile_AddBillingShippingActivity;
import com.synera.android.ui.activities.UserReviewNotificationActivity;
import com.synera.android.ui.activities.UsersProfileActivity;
import com.synera.android.ui.activities.WebViewActivity;
import com.synera.android.ui.activities.WishlistActivity;
import com.synera.android.ui.adapters.ProfileTabPagerAdapter;
import com.synera.android.ui.fragments.LoginDialogFragment;
import com.synera.android.ui.fragments.userProfileFragments.WishlistFragment;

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
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.time.Duration;

import backend.Backend;

/** The Account tab (profile header, Recent, Wishlist, follow tabs) and another user's profile, against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    private static final String API = "https://api.store.example/api/v1/";
    private Backend mBackend;
    private SharedPreferencesManager mPreferences;

    @Before
    public void setUp() throws Exception {
        SignInTest.forgetEarlierTests();
        mBackend = Backend.start(0);
        mPreferences = new SharedPreferencesManager(RuntimeEnvironment.getApplication());
        mPreferences.setStagingApkTest(true);
        mPreferences.setServerIp("http://127.0.0.1:" + mBackend.port() + "/api/v1/");
    }

    @After
    public void tearDown() {
        mBackend.stop();
    }

    private static Response call(String path, Request.RequestTypeEnum method) throws Exception {
        return new ApiClient().execute(new Request.RequestBuilder(API + path, method).setHeaders(Headers.getRequestHeaders()).build());
    }

    /** Signed in as the login sheet leaves it. */
    private void signIn() throws Exception {
        StartTest.signIn("demo@example.com");
    }

    private static void idle(int rounds) throws InterruptedException {
        for (int i = 0; i < rounds; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }

    /** What a finished ripple does: its completion listener runs. */
    private static void ripple(View view) throws Exception {
        Field listener = RippleView.class.getDeclaredField("onCompletionListener");
        listener.setAccessible(true);
        ((RippleView.OnRippleCompleteListener) listener.get(view)).onComplete((RippleView) view);
    }

    /** Starts the app on its Account tab and opens the profile page with that title. */
    private static Activity accountPage(String title) throws InterruptedException {
        Intent launch = new Intent(Intent.ACTION_MAIN).putExtra("target", "account");
        Activity home = StartTest.start(launch);
        idle(4);
        ViewPager pages = (ViewPager) home.findViewById(R.id.profileViewPager);
        for (int i = 0; i < pages.getAdapter().getCount(); i++)
            if (title.equals(String.valueOf(pages.getAdapter().getPageTitle(i)))) pages.setCurrentItem(i);
        assertEquals(title, String.valueOf(pages.getAdapter().getPageTitle(pages.getCurrentItem())));
        idle(2);
        return home;
    }

    @Test
    public void myProfileShowsHeaderAndFollowTabs() throws Exception {
        signIn();
        Activity home = accountPage("Followers");
        waitForText(home, "Demo Shopper");
        waitForText(home, "Huda Rahman"); // newest follower first
        ViewPager pages = (ViewPager) home.findViewById(R.id.profileViewPager);
        pages.setCurrentItem(pages.getCurrentItem() + 1); // Following
        waitForText(home, "Sara Ali");
        pages.setCurrentItem(pages.getCurrentItem() + 1); // Favourite Designers
        waitForText(home, "Noor Atelier");
    }

    /** The screen a started activity is, built from the intent its host started. */
    private static Activity follow(Activity from) throws InterruptedException {
        Intent next = null;
        for (int i = 0; i < 100 && (next = shadowOf(from).getNextStartedActivity()) == null; i++) idle(1);
        return Robolectric.buildActivity(shadowOf(next).getIntentClass().asSubclass(Activity.class), next).setup().get();
    }

    /** A push of that type arrives and is tapped in the status bar: the app starts and opens what the push names. */
    private static Activity openPush(String type, String... extras) throws InterruptedException {
        Context context = RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancelAll();
        Intent push = new Intent("com.synera.android.PUSH").putExtra("bundleFrom", "Clevertap").putExtra("type", type)
                .putExtra("notificationMainTitle", type + extras.length).putExtra("message", "From people you follow");
        for (int i = 0; i < extras.length; i += 2) push.putExtra(extras[i], extras[i + 1]);
        new CustomPushReceiver().onReceive(context, push);
        idle(1);
        PendingIntent tap = shadowOf(manager).getAllNotifications().get(0).contentIntent;
        return follow(StartTest.start(shadowOf(tap).getSavedIntents()[shadowOf(tap).getSavedIntents().length - 1]));
    }

    /** Signed out, an entry that needs a login opens the sheet; signed in, each entry opens its screen and logout ends the session. */
    @Test
    public void myAccountMenuOpensItsScreensLoginAndLogout() throws Exception {
        FragmentActivity home = (FragmentActivity) accountPage("My Account");
        assertEquals("Login", ((android.widget.Button) home.findViewById(R.id.loginLogoutTextView)).getText().toString());
        ripple(home.findViewById(R.id.myAccountMyOrdersTextView));
        idle(1);
        assertNotNull(home.getSupportFragmentManager().findFragmentByTag(LoginDialogFragment.TAG));
        ripple(home.findViewById(R.id.help_center_rippleview));
        assertEquals(WebViewActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        signIn();
        home = (FragmentActivity) accountPage("My Account");
        android.widget.Button label = (android.widget.Button) home.findViewById(R.id.loginLogoutTextView);
        assertEquals("Logout", label.getText().toString());
        int[] entries = {R.id.myAccountMyOrdersTextView, R.id.myWalletRippleView, R.id.myAccountMySettingsTextView, R.id.myAccountMyAddressesTextView};
        Class<?>[] screens = {OrdersActivity.class, MyWalletActivity.class, NotificationSettingsActivity.class, UserProfile_AddBillingShippingActivity.class};
        for (int i = 0; i < entries.length; i++) {
            ripple(home.findViewById(entries[i]));
            Intent next = null; // addresses are fetched first: none saved (204), so the form to add one
            for (int n = 0; n < 100 && (next = shadowOf(home).getNextStartedActivity()) == null; n++) idle(1);
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
        }
        ripple(home.findViewById(R.id.myAccountLogoutTextView));
        idle(1);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(2);
        assertFalse(mPreferences.getLoggedIn());
        assertEquals("", mPreferences.getLoginResponse());
        assertEquals("Login", ((android.widget.Button) home.findViewById(R.id.loginLogoutTextView)).getText().toString()); // tabs rebuilt
        assertFalse(home.findViewById(R.id.myAccountMySettingsTextView).isShown());
    }

    @Test
    public void recentlyViewedListsDesignsSeenInProductDetail() throws Exception {
        signIn(); // viewed while signed in; the app asks for recents without sign-in headers
        assertEquals(200, call("designs/1002", Request.RequestTypeEnum.GET).getResponseCode());
        Activity home = accountPage("Recent");
        waitForText(home, "Embroidered Open Abaya");
    }

    /** Runs the main looper until the list shows the text (other tabs may show it too), or fails after ten seconds. */
    private static void gridShows(View list, String text) throws InterruptedException {
        for (int i = 0; i < 200 && !StartTest.texts(list).contains(text); i++) idle(1);
        assertTrue(text + " not in " + StartTest.texts(list), StartTest.texts(list).contains(text));
    }

    /** My wishlist on a tablet: three pages show as the grid is scrolled to its end; a delete undone stays, a later
     *  delete removes only its own design; privacy toggles. */
    @Test
    @Config(qualifiers = "h1200dp") // page one and its loading row fit: page two arrives with the user at the end
    public void myWishlistListsTogglesPrivacyAndDeletes() throws Exception {
        signIn();
        for (int id = 1001; id <= 1009; id++) // nine designs, newest first: three pages of four
            assertEquals(200, call("user/wishlists?design_id=" + id, Request.RequestTypeEnum.POST).getResponseCode());
        Activity home = accountPage("Wishlist");
        RecyclerView grid = (RecyclerView) home.findViewById(R.id.recyclerViewWishlist);
        gridShows(grid, "Silk Printed Kaftan"); // page two
        grid.scrollToPosition(9); // the end of page two
        gridShows(grid, "Classic Black Nida Abaya"); // page three
        // A row's delete (WishlistAdapter calls this when its animation ends): sent once the undo snackbar is gone.
        ViewPager pages = (ViewPager) home.findViewById(R.id.profileViewPager);
        WishlistFragment wishlist = (WishlistFragment) ((ProfileTabPagerAdapter) pages.getAdapter()).getItem(1);
        wishlist.onWishlistProductDeleteClicked(0); // Two Piece Prayer Dress, undone
        waitForText(home, "UNDO");
        home.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        wishlist.onWishlistProductDeleteClicked(1); // Pleated Modest Dress
        assertTrue(call("user/wishlists", Request.RequestTypeEnum.GET).getBody().contains("Pleated Modest Dress")); // not yet
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        for (int i = 0; i < 100 && call("user/wishlists", Request.RequestTypeEnum.GET).getBody().contains("Pleated Modest Dress"); i++) idle(1);
        String saved = call("user/wishlists", Request.RequestTypeEnum.GET).getBody();
        assertFalse(saved.contains("Pleated Modest Dress"));
        assertTrue(saved.contains("Two Piece Prayer Dress"));
        grid.scrollToPosition(0);
        gridShows(grid, "Maxi Tiered Dress");
        assertTrue(StartTest.texts(grid).contains("Two Piece Prayer Dress"));
        assertFalse(StartTest.texts(grid).contains("Pleated Modest Dress"));
        wishlist.toggleWishlistPrivacy(); // the header's public/private switch (last: its "Preference Saved" snackbar would hold back a delete's)
        for (int i = 0; i < 100 && !call("user/profile?user_id=501", Request.RequestTypeEnum.GET).getBody().contains("\"wishlist_public\":false"); i++) idle(1);
        assertTrue(call("user/profile?user_id=501", Request.RequestTypeEnum.GET).getBody().contains("\"wishlist_public\":false"));
    }

    @Test
    public void noInternetAndEmptyStates() throws Exception {
        signIn();
        Activity home = accountPage("Wishlist"); // nothing saved: 204
        waitForText(home, "Your wishlist is empty");
        mBackend.stop(); // code 0
        ViewPager pages = (ViewPager) home.findViewById(R.id.profileViewPager);
        pages.setCurrentItem(3); // Followers, loaded when first shown
        View noInternet = ((ProfileTabPagerAdapter) pages.getAdapter()).getItem(3).getView().findViewById(R.id.noInternetLL);
        for (int i = 0; i < 300 && noInternet.getVisibility() != View.VISIBLE; i++) idle(1);
        assertEquals(View.VISIBLE, noInternet.getVisibility());
    }

    @Test
    public void anotherUsersProfileFollowUnfollowAndPrivateWishlist() throws Exception {
        signIn();
        // As a row of a followers list opens it (FollowersFragment.onFollowerClicked).
        Intent next = new Intent(RuntimeEnvironment.getApplication(), UsersProfileActivity.class).putExtra("userName", "Huda Rahman")
                .putExtra("followerCount", 0).putExtra("followingCount", 1).putExtra("designersCount", 0)
                .putExtra("image_url", "http://127.0.0.1/images/user-4.png").putExtra("isFollowing", false).putExtra("id", 504);
        Activity profile = Robolectric.buildActivity(UsersProfileActivity.class, next).setup().get();
        android.widget.Button follow = (android.widget.Button) profile.findViewById(R.id.followUserButton);
        assertEquals("Follow", follow.getText().toString());
        ripple(profile.findViewById(R.id.follow_ripple_container));
        for (int i = 0; i < 100 && !"unfollow".contentEquals(follow.getText()); i++) idle(1);
        assertEquals("unfollow", follow.getText().toString());
        assertTrue(call("user/following_users?user_id=501", Request.RequestTypeEnum.GET).getBody().contains("Huda Rahman"));
        ((ViewPager) profile.findViewById(R.id.userProfileViewPager)).setCurrentItem(3); // WishList: 422
        waitForText(profile, "Huda Rahman Private wishlist error");
        ripple(profile.findViewById(R.id.follow_ripple_container));
        for (int i = 0; i < 100 && !"Follow".contentEquals(follow.getText()); i++) idle(1);
        assertEquals("Follow", follow.getText().toString());
    }

    /** Recents and follow lists: nothing there (204) shows each list's empty state; a failing server (500) says so. */
    @Test
    public void recentsAndFollowListsEmptyAndServerError() throws Exception {
        StartTest.signIn("huda@example.com"); // follows only the demo user, followed by nobody, no designers
        Activity home = accountPage("Followers");
        waitForText(home, "You have no followers yet");
        ViewPager pages = (ViewPager) home.findViewById(R.id.profileViewPager);
        pages.setCurrentItem(5);
        waitForText(home, "You are not following any designer yet");
        View emptyRecents = ((ProfileTabPagerAdapter) pages.getAdapter()).getItem(0).getView().findViewById(R.id.emptyRecentsRLL);
        assertEquals(View.VISIBLE, emptyRecents.getVisibility());
        HttpServer broken = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        broken.createContext("/", exchange -> {
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        broken.start();
        try {
            mPreferences.setServerIp("http://127.0.0.1:" + broken.getAddress().getPort() + "/api/v1/");
            pages = (ViewPager) accountPage("Following").findViewById(R.id.profileViewPager);
            for (int i = 0; i < 100 && !ShadowToast.showedToast("Server error"); i++) idle(1);
            assertTrue(ShadowToast.showedToast("Server error"));
            assertTrue(((ProfileTabPagerAdapter) pages.getAdapter()).getItem(4).getView().findViewById(R.id.noInternetLL).isShown());
        } finally {
            broken.stop(0);
        }
    }

    /** A wishlist price-drop push opens the signed-in user's own wishlist. */
    @Test
    public void wishlistPushOpensMyWishlist() throws Exception {
        signIn();
        assertEquals(200, call("user/wishlists?design_id=1001", Request.RequestTypeEnum.POST).getResponseCode());
        Activity wishlist = openPush("Rate_Dropped_Wishlist");
        assertEquals(WishlistActivity.class, wishlist.getClass());
        assertEquals("My Wishlist", wishlist.getTitle().toString());
        waitForText(wishlist, "Classic Black Nida Abaya");
        // A shared-wishlist link: the splash hands Branch's path to home, which opens the shared wishlist
        // (whose owner Branch's session then names; Branch's server is not reachable under test).
        Activity home = StartTest.start(new Intent(Intent.ACTION_MAIN).putExtra("deepLinkPath", "shared_wishlist"));
        assertEquals(SharedWishlistActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    /** The followers' wishlist push lists what the people I follow saved; "more" opens that user's whole wishlist;
     *  with three pages of owners, scrolling to the end shows the loading row and then the last page. */
    @Test
    public void followersWishlistPushListsTheirWishlists() throws Exception {
        String ids = ",100,101,102,103,104,105,106";
        for (int i = 1; i <= 19; i++) { // nineteen more shoppers with one saved design each: 21 owners, ten a page
            assertEquals(200, call("account?password=password123&email=shopper" + i + "@example.com", Request.RequestTypeEnum.POST).getResponseCode());
            StartTest.signIn("shopper" + i + "@example.com");
            ids += "," + new JSONObject(call("user/wishlists?design_id=1003", Request.RequestTypeEnum.POST).getBody()).getLong("id");
        }
        signIn();
        Activity wishlists = openPush("followers_wishlist", "wishlist_ids", ids);
        assertEquals(FollowersWishlistActivity.class, wishlists.getClass());
        waitForText(wishlists, "Amina Khan");
        View more = wishlists.findViewById(R.id.moreRippleView); // Amina saved six: five shown, then "more"
        ((RecyclerView) wishlists.findViewById(R.id.recyclerView)).scrollToPosition(1);
        waitForText(wishlists, "Chiffon Everyday Hijab"); // Sara Ali's
        ripple(more);
        Activity hers = StartTest.next(wishlists, WishlistActivity.class);
        assertEquals("Amina Khan's Wishlist", hers.getTitle().toString());
        waitForText(hers, "Maxi Tiered Dress"); // her newest, not among the five
        ((RecyclerView) wishlists.findViewById(R.id.recyclerView)).scrollToPosition(20); // two pages shown: the loading row
        waitForText(wishlists, "shopper19"); // the third page
    }

    /** The followers' ratings push lists the reviews the people I follow wrote, with the design. */
    @Test
    public void followersRatingsPushListsTheirReviews() throws Exception {
        signIn();
        Activity reviews = openPush("followers_ratings", "review_ids", "[10050502,10090503]");
        assertEquals(UserReviewNotificationActivity.class, reviews.getClass());
        waitForText(reviews, "Amina Khan");
        waitForText(reviews, "Lovely silk, true to size.");
        ((RecyclerView) reviews.findViewById(R.id.recyclerView)).scrollToPosition(1);
        waitForText(reviews, "Comfortable for daily prayers.");
    }

    /** A private wishlist or a removed review (204) says so and deletes the stored notification; no connection (0) shows the retry view. */
    @Test
    public void followersPushesPrivateRemovedAndOffline() throws Exception {
        signIn();
        Activity wishlists = openPush("followers_wishlist", "wishlist_ids", ",107"); // Huda's wishlist is private
        for (int i = 0; i < 100 && !wishlists.isFinishing(); i++) idle(1);
        assertTrue(wishlists.isFinishing());
        assertTrue(ShadowToast.showedToast("Wishlist private error"));
        Activity reviews = openPush("followers_ratings", "review_ids", "[10010502]"); // no such review any more
        for (int i = 0; i < 100 && !reviews.isFinishing(); i++) idle(1);
        assertTrue(reviews.isFinishing());
        assertTrue(ShadowToast.showedToast("Something went wrong"));
        assertEquals(0, new NotificationsManager().getCount());
        mBackend.stop();
        reviews = openPush("followers_ratings", "review_ids", "[10050502]");
        View noInternet = reviews.findViewById(R.id.noInternetLL);
        for (int i = 0; i < 100 && !noInternet.isShown(); i++) idle(1);
        assertTrue(noInternet.isShown());
    }
}
