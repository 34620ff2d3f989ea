package com.synera.android;

import static com.synera.android.StartTest.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.andexert.library.RippleView;
import com.google.gson.Gson;
import com.synera.android.Utils.LoginManager;
import com.synera.android.Utils.SharedPreferencesManager;
import com.synera.android.network.ApiClient;
import com.synera.android.network.Headers;
import com.synera.android.network.Request;
import com.synera.android.network.Response;
import com.synera.android.ui.activities.UsersProfileActivity;
import com.synera.android.ui.adapters.ProfileTabPagerAdapter;
import com.synera.android.ui.fragments.userProfileFragments.WishlistFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;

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
        HashMap<String, String> body = new HashMap<>();
        body.put("email", "demo@example.com");
        body.put("password", "password123");
        mPreferences.setLoginResponse(new Gson().toJson(new ApiClient().execute(new Request.RequestBuilder(API + "account/sign_in",
                Request.RequestTypeEnum.POST).setHeaders(Headers.getRequestHeaders()).setBody(body).build())));
        new LoginManager(RuntimeEnvironment.getApplication()).onEmailLogin("demo@example.com", "Test");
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

    @Test
    public void recentlyViewedListsDesignsSeenInProductDetail() throws Exception {
        assertEquals(200, call("designs/1002", Request.RequestTypeEnum.GET).getResponseCode());
        Activity home = accountPage("Recent");
        waitForText(home, "Embroidered Open Abaya");
    }

    @Test
    public void myWishlistListsTogglesPrivacyAndDeletes() throws Exception {
        signIn();
        assertEquals(200, call("user/wishlists?design_id=1001", Request.RequestTypeEnum.POST).getResponseCode());
        Activity home = accountPage("Wishlist");
        waitForText(home, "Classic Black Nida Abaya");
        // A row's delete (WishlistAdapter calls this when its animation ends): sent once the undo snackbar is gone.
        ViewPager pages = (ViewPager) home.findViewById(R.id.profileViewPager);
        WishlistFragment wishlist = (WishlistFragment) ((ProfileTabPagerAdapter) pages.getAdapter()).getItem(1);
        wishlist.toggleWishlistPrivacy(); // the header's public/private switch
        for (int i = 0; i < 100 && !call("user/profile?user_id=501", Request.RequestTypeEnum.GET).getBody().contains("\"wishlist_public\":false"); i++) idle(1);
        assertTrue(call("user/profile?user_id=501", Request.RequestTypeEnum.GET).getBody().contains("\"wishlist_public\":false"));
        wishlist.onWishlistProductDeleteClicked(0);
        assertEquals(200, call("user/wishlists", Request.RequestTypeEnum.GET).getResponseCode()); // not yet
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        for (int i = 0; i < 100 && call("user/wishlists", Request.RequestTypeEnum.GET).getResponseCode() != 204; i++) idle(1);
        assertEquals(204, call("user/wishlists", Request.RequestTypeEnum.GET).getResponseCode());
    }

    @Test
    public void noInternetAndEmptyStates() throws Exception {
        signIn();
        Activity home = accountPage("Wishlist"); // nothing saved: 204
        waitForText(home, "Empty wishlist");
        mBackend.stop(); // code 0
        ViewPager pages = (ViewPager) home.findViewById(R.id.profileViewPager);
        pages.setCurrentItem(3); // Followers, loaded when first shown
        View noInternet = ((ProfileTabPagerAdapter) pages.getAdapter()).getItem(3).getView().findViewById(R.id.noInternetLL);
        for (int i = 0; i < 100 && noInternet.getVisibility() != View.VISIBLE; i++) idle(1);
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
}
