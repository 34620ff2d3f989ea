package com.synera.android.ui.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.andexert.library.RippleView;
import com.crashlytics.android.Crashlytics;
import com.flipboard.bottomsheet.BottomSheetLayout;
import com.google.android.material.tabs.TabLayout;
import com.synera.android.R;
import com.synera.android.Utils.DeepLinks;
import com.synera.android.Utils.LoginManager;
import com.synera.android.Utils.StringUtils;
import com.synera.android.Utils.Utils;
import com.synera.android.async.wallet.GetReferralRulesInfo;
import com.synera.android.async.GetNotificationsAsync;
import com.synera.android.database.NotificationsManager;
import com.synera.android.inapp.CustomInAppAPI;
import com.synera.android.inapp.InAppNotificationManager;
import com.synera.android.inapp.RedirectHelper;
import com.synera.android.interfaces.SortFilterChangeListener;
import com.synera.android.managers.EventManager;
import com.synera.android.models.cart.LineItem;
import com.synera.android.models.notifications.Notification;
import com.synera.android.network.Headers;
import com.synera.android.network.Request;
import com.synera.android.network.Response;
import com.synera.android.ui.adapters.NotificationBannerAdapter;
import com.synera.android.ui.adapters.ProfileTabPagerAdapter;
import com.synera.android.ui.fragments.CartFragment;
import com.synera.android.ui.fragments.FacebookInviteDialogFragment;
import com.synera.android.ui.fragments.HomeFragment;
import com.synera.android.ui.fragments.InviteOnGoogleDialogFragment;
import com.synera.android.ui.fragments.MoveToWishlistNetworkStatusDialogFragment;
import com.synera.android.ui.fragments.NotificationsListFragment;
import com.synera.android.ui.fragments.ParentHomeFragment;
import com.synera.android.ui.fragments.RateNowDialogFragment;
import com.synera.android.ui.fragments.RateUsOrGiveFeedbackDialogFragment;
import com.synera.android.ui.fragments.ReferralCampaignsDialog;
import com.synera.android.ui.fragments.SettingsFragment;
import com.synera.android.ui.fragments.filters.NetworkStatusDialogFragment;
import com.synera.android.ui.fragments.userProfileFragments.UserProfileFragment;
import com.synera.android.ui.widgets.NonSwipeableViewPager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The home screen: bottom tabs Home (ParentHomeFragment), Cart, Notifications (with the unseen
 * count) and Account (UserProfileFragment, with a sort/filter bar for its Recent page), chosen by
 * the extra "target" (home, Cart, notifications, account; pending_returns opens the orders
 * screen). A drawer lists the tabs, orders, wishlist, settings and login/logout. It routes the
 * deep links and notification taps SplashActivity forwards, loads the in-app messages (their
 * banners show here), and once the home content has loaded shows the dialog a campaign push asked
 * for.
 */
public class TabbedHomeActivity extends BaseMenuActivity implements HomeFragment.FragmentLoader, SortFilterChangeListener,
        FacebookInviteDialogFragment.onFaceBookInviteClickListener, InviteOnGoogleDialogFragment.onInviteClickListener,
        ReferralCampaignsDialog.onReferClickListener, NetworkStatusDialogFragment.OnRetryListener,
        MoveToWishlistNetworkStatusDialogFragment.WishlistRetryListener, GetNotificationsAsync.NotificationsMsgLoader {

    private static final String TAG = TabbedHomeActivity.class.getSimpleName();
    private static final List<String> TARGETS = Arrays.asList("home", "cart", "notifications", "account");
    private static final String[] TAB_TITLES = {"Home", "Cart", "Notifications", "Account"};
    private static final String[] DRAWER_ITEMS = {"Home", "Cart", "Notifications", "My Account", "My Orders", "My Wishlist", "Settings"};
    private static final int CART_TAB = 1;
    private static final int NOTIFICATIONS_TAB = 2;
    private static final int ACCOUNT_TAB = 3;
    private static final String PUSH_SOURCE = "Push Notification";
    private static final String IN_APP_URL = "https://api.shop.example/api/v1/customer_panel_notifications";

    private DrawerLayout mDrawerLayout;
    private ListView mDrawerListView;
    private ViewPager mViewPager;
    private TabLayout mTabLayout;
    private TextView mSortTextView;
    private TextView mFilterTextView;
    private RecyclerView mNotificationBannerRecyclerView;
    private BottomSheetLayout mBottomSheetLayout;
    private int mUnreadNotificationCount;
    /** Set by the profile's pages: true while its Recent page is the one shown. */
    private boolean mShowSortFilter = true;
    private boolean mLoadRecents;
    private boolean mPushDialogChecked;

    /** Login changes rebuild the drawer and reload the cart, as do cart changes elsewhere; a stored push refreshes the badge. */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("login_success".equals(intent.getAction())) {
                refreshDrawer();
                if ("logout".equalsIgnoreCase(intent.getStringExtra("login_status"))) {
                    setUnreadNotificationCount(0); // the notifications list clears the table on logout
                }
                if (!"dismissed".equals(intent.getStringExtra("login_status"))) {
                    loadCart();
                }
            } else if ("add_to_cart_success".equals(intent.getAction())) {
                loadCart(); // a cart changed on another screen
            } else {
                updateNotificationCount();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tabbed_home);
        initToolbar();
        mToolbar.setLogo(null);
        initViews();
        setUpTabs();
        refreshDrawer();
        updateNotificationCount();
        loadCart();
        loadNotifications();
        // Whether refer and earn runs: the reward call answers its reward and rules, or 204 when none runs.
        new GetReferralRulesInfo(new GetReferralRulesInfo.ReferralRulesListener() {
            @Override
            public void onReferralRulesLoaded(Response response) {
                mSharedPreferencesManager.setReferralStatus(true);
            }

            @Override
            public void onReferralInfoLoadFailed(Response response) {
                if (response != null && response.getResponseCode() == 204) mSharedPreferencesManager.setReferralStatus(false);
            }
        }).executeTask(new Request.RequestBuilder("https://api.store.example/api/v1/reward", Request.RequestTypeEnum.GET)
                .setHeaders(Headers.getRequestHeaders()).build());
        IntentFilter filter = new IntentFilter("login_success");
        filter.addAction("notification_received");
        filter.addAction("add_to_cart_success");
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, filter);
        // Settings is laid over the whole screen; the tabs come back when it is popped.
        getSupportFragmentManager().addOnBackStackChangedListener(() -> mDrawerLayout.setVisibility(
                getSupportFragmentManager().getBackStackEntryCount() > 0 ? View.GONE : View.VISIBLE));
        if (savedInstanceState == null) {
            handleIntent(getIntent());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleIntent(intent);
    }

    private void initViews() {
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mNotificationBannerRecyclerView = (RecyclerView) findViewById(R.id.notificationBannerRecyclerView);
        mViewPager = (NonSwipeableViewPager) findViewById(R.id.homeViewPager);
        mSortTextView = (TextView) findViewById(R.id.sortTextView);
        mFilterTextView = (TextView) findViewById(R.id.filterTextView);
        mTabLayout = (TabLayout) findViewById(R.id.bottomTabLayout);
        mBottomSheetLayout = (BottomSheetLayout) findViewById(R.id.bottomsheet);
        mDrawerListView = (ListView) findViewById(R.id.drawerListView);
        mNotificationBannerRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mNotificationBannerRecyclerView.setVisibility(View.GONE);
        mSortTextView.setOnClickListener(this);
        mFilterTextView.setOnClickListener(this);
        mDrawerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mDrawerLayout.closeDrawer(GravityCompat.START);
                onDrawerItemClicked(position);
            }
        });
    }

    private void setUpTabs() {
        ProfileTabPagerAdapter adapter = new ProfileTabPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(ParentHomeFragment.newInstance(), TAB_TITLES[0]);
        adapter.addFragment(new CartFragment(), TAB_TITLES[1]);
        adapter.addFragment(NotificationsListFragment.newInstance(), TAB_TITLES[2]);
        adapter.addFragment(UserProfileFragment.newInstance(new Bundle()), TAB_TITLES[3]);
        // All four tabs stay alive; each learns it is shown through setUserVisibleHint.
        mViewPager.setOffscreenPageLimit(3);
        mViewPager.setAdapter(adapter);
        mTabLayout.setupWithViewPager(mViewPager);
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                onTabSelected(position);
            }
        });
        onTabSelected(0);
    }

    /** Home has its own search header, so the toolbar shows on the other tabs only. */
    private void onTabSelected(int position) {
        mToolbar.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
        setTitle(TAB_TITLES[position]);
        updateSortFilterView();
        if (position == ACCOUNT_TAB && mLoadRecents) {
            mLoadRecents = false;
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("new_recent"));
        }
    }

    /**
     * "target" picks the tab (any case; unknown values mean home), "pending_returns" is passed on
     * to the orders screen. A web link goes to RedirectHelper (synera://page/..., market://) or,
     * when it is a web address, to its product or landing screen (openWebPage), else to the web
     * screen, whose links open the native pages; a Branch path opens the screen that reads that
     * link (a shared product's "product?productId=..." through RedirectHelper's product link, an
     * invite or shared app the referral landing with the link's data); a notification tap goes
     * through NotificationsManager.
     */
    private void handleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras == null) {
            return;
        }
        String target = extras.getString("target", "home");
        if (target.equalsIgnoreCase("pending_returns")) {
            startActivity(new Intent(this, OrdersActivity.class).putExtras(extras));
        } else {
            // After the pager's first pass has added the tab fragments, which read their state when shown.
            final int tab = Math.max(0, TARGETS.indexOf(target.toLowerCase()));
            mViewPager.post(() -> mViewPager.setCurrentItem(tab));
        }
        String webDeepLink = extras.getString("webDeepLink");
        String deepLinkPath = extras.getString("deepLinkPath");
        try {
            if (webDeepLink != null) {
                if (!RedirectHelper.redirect(this, webDeepLink, extras.getString("Source", "Deep Link")) && webDeepLink.startsWith("http")
                        && !openWebPage(webDeepLink, extras)) {
                    Bundle webBundle = new Bundle();
                    webBundle.putString("type", "Web");
                    webBundle.putString("webLink", webDeepLink);
                    webBundle.putString("Source", extras.getString("Source", "Deep Link"));
                    Utils.openWebView(this, webBundle, "");
                }
            } else if (deepLinkPath != null) {
                Class<?> screen = deepLinkPath.contains("shared_designer") ? DesignerActivity.class
                        : deepLinkPath.contains("shared_wishlist") ? SharedWishlistActivity.class
                        : deepLinkPath.contains("?") ? SubCategoryActivity.class : null;
                if (deepLinkPath.startsWith("product?")) {
                    RedirectHelper.redirect(this, "synera://page/ProductDetail" + deepLinkPath.substring("product".length()), "Deep Link");
                } else if (deepLinkPath.contains("rewards") || deepLinkPath.contains(DeepLinks.SHARE_APP)) {
                    startActivity(new Intent(this, RewardsInformationActivity.class).putExtras(extras));
                } else if (screen != null) {
                    startActivity(new Intent(this, screen));
                }
            } else if (extras.containsKey("bundleFrom")) {
                new NotificationsManager().parseNotificationData(extras, this);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(new Throwable(TAG + " Deep link / notification issue\n" + extras + "\n" + e.toString()));
        }
    }

    /**
     * A product page link (a designers/.../designs/... path) opens the product screen, which reads
     * the link, and a landing page link (/lp/<name>) the landing screen, as WebViewActivity does
     * for the links it loads; false for any other link.
     */
    private boolean openWebPage(String link, Bundle extras) {
        String path = Uri.parse(link).getPath() + "";
        if (path.contains("designers") && path.contains("designs")) {
            startActivity(new Intent(this, ProductDetailActivity.class).putExtras(extras));
            return true;
        }
        if (!path.contains("/lp/") || path.endsWith("/lp/")) {
            return false;
        }
        String page = path.substring(path.lastIndexOf("/lp/") + 4);
        startActivity(new Intent(this, SubCategoryActivity.class).putExtras(extras).putExtra("key", "landing_page")
                .putExtra("value", page).putExtra("title", StringUtils.titleize(page.replaceAll("-", " "))));
        return true;
    }

    /** The Cart tab's retry dialogs report to the host, as in CartActivity. */
    private CartFragment getCartFragment() {
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof CartFragment) {
                return (CartFragment) fragment;
            }
        }
        return null;
    }

    @Override
    public void onUpdateRetry(int id, int quantity) {
        if (getCartFragment() != null) getCartFragment().updateQuantity(id, quantity);
    }

    @Override
    public void onRemoveRetry(LineItem lineItem) {
        if (getCartFragment() != null) getCartFragment().removeItemFromCart(lineItem.getId());
    }

    @Override
    public void onWishlistRetryButtonClicked() {
        if (getCartFragment() != null) getCartFragment().moveToWishList();
    }

    public void openDrawer() {
        mDrawerLayout.openDrawer(GravityCompat.START);
    }

    private void refreshDrawer() {
        List<String> items = new ArrayList<>(Arrays.asList(DRAWER_ITEMS));
        items.add(mSharedPreferencesManager.getLoggedIn() ? "Logout" : "Login");
        mDrawerListView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, items));
    }

    private void onDrawerItemClicked(int position) {
        if (position < TAB_TITLES.length) {
            mViewPager.setCurrentItem(position);
        } else if (position == 4) {
            openIfLoggedIn(OrdersActivity.class);
        } else if (position == 5) {
            openIfLoggedIn(WishlistActivity.class);
        } else if (position == 6) {
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, SettingsFragment.newInstance())
                    .addToBackStack(null).commit();
        } else {
            onLoginLogoutOptionClicked();
        }
    }

    private void openIfLoggedIn(Class<?> screen) {
        if (mSharedPreferencesManager.getLoggedIn()) {
            startActivity(new Intent(this, screen));
        } else {
            onLoginLogoutOptionClicked();
        }
    }

    /**
     * Logged in: asks, then ends the session (every screen hears "login_success" / "logout").
     * Logged out: the login sheet.
     */
    public void onLoginLogoutOptionClicked() {
        if (mSharedPreferencesManager.getLoggedIn()) {
            new AlertDialog.Builder(this)
                    .setMessage("Do you want to log out?")
                    .setPositiveButton("Logout", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            LoginManager.onServerLogout();
                        }
                    })
                    .setNegativeButton("Cancel", null)
                    .show();
        } else {
            mSharedPreferencesManager.clearLoginFragmentShown();
            Bundle bundle = new Bundle();
            bundle.putString("title", "Log in to Continue");
            showLoginFragment(bundle);
        }
    }

    public void setUnreadNotificationCount(int count) {
        mUnreadNotificationCount = Math.max(0, count);
        TabLayout.Tab tab = mTabLayout.getTabAt(NOTIFICATIONS_TAB);
        if (tab != null) {
            tab.setText(mUnreadNotificationCount > 0 ? TAB_TITLES[NOTIFICATIONS_TAB] + " (" + mUnreadNotificationCount + ")"
                    : TAB_TITLES[NOTIFICATIONS_TAB]);
        }
    }

    /** One notification was read. */
    public void decrementOnceUnreadNotificationCount() {
        setUnreadNotificationCount(mUnreadNotificationCount - 1);
    }

    /** Recounts the unseen notifications of the notifications table. */
    public void updateNotificationCount() {
        try {
            setUnreadNotificationCount(new NotificationsManager().getUnseenCount());
        } catch (Exception e) {
            Crashlytics.logException(new Throwable(TAG + " Notification count issue\n" + e.toString()));
        }
    }

    /** The in-app messages: a loaded list is merged into the stored ones, and one of them shown (InAppNotificationManager). */
    @Override
    public void loadNotifications() {
        new GetNotificationsAsync(this).executeTask(new Request.RequestBuilder(IN_APP_URL, Request.RequestTypeEnum.GET)
                .setHeaders(Headers.getRequestHeaders()).build());
    }

    @Override
    public void onNotificationsLoaded(Response response) {
        InAppNotificationManager.processResponseAsync(response.getBody(), getApplicationContext());
    }

    /** The stored messages stay as they are, and one of them is shown. */
    @Override
    public void onNotificationsLoadFailed(Response response) {
        CustomInAppAPI.getInstance(this).checkToShowInApp();
    }

    /** In-app banners (priority 2) above the tabs; an empty list hides them. */
    public void showNotifications(List<Notification> notifications) {
        mNotificationBannerRecyclerView.setAdapter(new NotificationBannerAdapter(this, notifications));
        mNotificationBannerRecyclerView.setVisibility(notifications.isEmpty() ? View.GONE : View.VISIBLE);
    }

    public void hideList() {
        mNotificationBannerRecyclerView.setVisibility(View.GONE);
    }

    public void showSortFilterView() {
        mShowSortFilter = true;
        updateSortFilterView();
    }

    public void hideSortFilterView() {
        mShowSortFilter = false;
        updateSortFilterView();
    }

    private void updateSortFilterView() {
        int visibility = mViewPager.getCurrentItem() == ACCOUNT_TAB && mShowSortFilter ? View.VISIBLE : View.GONE;
        mSortTextView.setVisibility(visibility);
        mFilterTextView.setVisibility(visibility);
    }

    /** After a login change the recent products are reloaded the next time the Account tab opens. */
    public void setLoadRecents(boolean loadRecents) {
        mLoadRecents = loadRecents;
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        SortFilterClickListener listener = findSortFilterClickListener(getSupportFragmentManager().getFragments());
        if (listener != null && view.getId() == R.id.sortTextView) {
            listener.onSortClicked();
        } else if (listener != null && view.getId() == R.id.filterTextView) {
            listener.onFilterClicked();
        }
    }

    /** The page of the fragment tree (the profile's Recent page) that sorts and filters. */
    private SortFilterClickListener findSortFilterClickListener(List<Fragment> fragments) {
        for (Fragment fragment : fragments) {
            if (fragment.isAdded()) {
                if (fragment instanceof SortFilterClickListener) {
                    return (SortFilterClickListener) fragment;
                }
                SortFilterClickListener listener = findSortFilterClickListener(fragment.getChildFragmentManager().getFragments());
                if (listener != null) {
                    return listener;
                }
            }
        }
        return null;
    }

    /** The toolbar's cart action opens the Cart tab. */
    @Override
    public void onComplete(RippleView rippleView) {
        if (rippleView.getId() == R.id.cart_ripple_container) {
            mViewPager.setCurrentItem(CART_TAB);
        }
    }

    /** The first time home content is on screen, the dialog a campaign push stored a flag for. */
    @Override
    public void onFragmentLoaded() {
        if (mPushDialogChecked || isFinishing() || getSupportFragmentManager().isStateSaved()) {
            return;
        }
        mPushDialogChecked = true;
        if (mSharedPreferencesManager.getRate5StarsToShow()) {
            mSharedPreferencesManager.setRate5StarsToShow(false);
            RateNowDialogFragment.newInstance(PUSH_SOURCE).show(getFragmentManager(), "RateNowDialogFragment");
        } else if (mSharedPreferencesManager.getRateOrFeedbackToShow()) {
            mSharedPreferencesManager.setRateOrFeedbackToShow(false);
            RateUsOrGiveFeedbackDialogFragment.newInstance(PUSH_SOURCE).show(getFragmentManager(), "RateUsOrGiveFeedbackDialogFragment");
        } else if (mSharedPreferencesManager.getShareAppOnFb()) {
            mSharedPreferencesManager.setShareAppOnFb(false);
            FacebookInviteDialogFragment.newInstance(PUSH_SOURCE, this).show(getSupportFragmentManager(), "FacebookInviteDialogFragment");
        } else if (mSharedPreferencesManager.getShareOnGoogle()) {
            mSharedPreferencesManager.setShareOnGoogle(false);
            InviteOnGoogleDialogFragment.newInstance(PUSH_SOURCE, this).show(getSupportFragmentManager(), "InviteOnGoogleDialogFragment");
        } else if (mSharedPreferencesManager.isReferralShown()) {
            mSharedPreferencesManager.setReferralCampgain(false);
            ReferralCampaignsDialog.newInstance(this).show(getSupportFragmentManager(), "ReferralCampaignsDialog");
        }
    }

    /** The invite prompts lead to the referral share sheet (apps, Facebook, Google invite). */
    private void showReferralSheet() {
        Utils.appReferral(this, mBottomSheetLayout, getSupportFragmentManager());
    }

    @Override
    public void onFacebookInviteClick(String source) {
        showReferralSheet();
    }

    @Override
    public void onFacebookInviteDissmiss(String source) {
        EventManager.log("Facebook invite dismissed. " + source);
    }

    @Override
    public void onInviteClick() {
        showReferralSheet();
    }

    @Override
    public void onInviteDissmiss() {
        EventManager.log("Google invite dismissed");
    }

    @Override
    public void showLoginDialog() {
        mSharedPreferencesManager.clearLoginFragmentShown();
        Bundle bundle = new Bundle();
        bundle.putString("title", "Log in to share app with your friends\n\nConnect using");
        showLoginFragment(bundle);
    }

    @Override
    public void onReferButtonClicked() {
        if (mSharedPreferencesManager.getLoggedIn()) {
            showReferralSheet();
        } else {
            showLoginDialog();
        }
    }

    @Override
    public void onReferDialogDismissed() {
        EventManager.log("Referral campaign dismissed");
    }

    @Override
    public void onBackPressed() {
        if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
        } else if (getSupportFragmentManager().getBackStackEntryCount() == 0 && mViewPager.getCurrentItem() != 0) {
            mViewPager.setCurrentItem(0);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
        super.onDestroy();
    }

    /** Implemented by the page that owns the sort and filter options shown in this screen's bar. */
    public interface SortFilterClickListener {
        void onSortClicked();

        void onFilterClicked();
    }
}
