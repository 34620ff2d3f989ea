/*
 * Shows the user's orders as five swipeable tabs (pending, confirmed, cancelled, pending returns
 * and completed returns) built on a ViewPager linked to a TabLayout, and routes incoming intents
 * to a tab. onCreate builds the toolbar and pager before passing its own launch intent to
 * onNewIntent, so the pager and mPendingReturnsFragment already exist when the "target" extra asks
 * for the pending-returns tab. The "Source" extra saved there later decides whether onBackPressed
 * also brings up TabbedHomeActivity. A static current-screen name, set through setCurrentScreen,
 * is reported as an app-flow event by tagOrderScreen on each resume.
 */
package com.synera.android.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.synera.android.R;
import com.synera.android.Utils.StringUtils;
import com.synera.android.managers.CrashReportManager;
import com.synera.android.managers.EventManager;
import com.synera.android.sharedresources.Logger;
import com.synera.android.ui.adapters.OrderTabsViewPagerAdapter;
import com.synera.android.ui.fragments.CancelledOrdersFragment;
import com.synera.android.ui.fragments.CompletedReturnsFragment;
import com.synera.android.ui.fragments.ConfirmedOrdersFragment;
import com.synera.android.ui.fragments.OrdersFragment;
import com.synera.android.ui.fragments.PendingReturnsFragment;

/**
 * Hosts the order tabs
 */
public class OrdersActivity extends AnimationActivity {
    private final String TAG = OrdersActivity.class.getSimpleName();
    private String mSource = "";
    private Bundle mBundle;

    private TabLayout mOrderTabs;
    private ViewPager mOrderTabsViewPager;
    /**
     * Static, so it is shared across instances and readable from other classes through the
     * accessors below; it stays null until setCurrentScreen is first called.
     */
    private static String CURRENT_SCREEN;
    private PendingReturnsFragment mPendingReturnsFragment;

    public static String getCurrentScreen() {
        return CURRENT_SCREEN;
    }

    public static void setCurrentScreen(String screen) {
        // Adds a prefix to the stored name, so setCurrentScreen("Confirmed") stores
        // "Order-Confirmed".
        CURRENT_SCREEN = "Order-" + screen;
    }

    public static void tagOrderScreen() {
        // Skips the event whenever StringUtils reports the stored name as blank.
        if (!StringUtils.isBlank(getCurrentScreen())) {
            EventManager.tagAppFlow(getCurrentScreen());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.d("debuglogging", TAG + " : onCreate()");
        setTheme(R.style.AppThemeBlack);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_tracking);
        initToolbar();
        initViews();

        // Handles the launch intent the same way as a later one, so one code path applies. Without
        // extras it is skipped, and mSource stays empty.
        if (getIntent().getExtras() != null) {
            onNewIntent(getIntent());
        }
    }

    private void initViews() {
        mOrderTabs = (TabLayout) findViewById(R.id.orderTabs);
        mOrderTabsViewPager = (ViewPager) findViewById(R.id.orderTabsViewPager);
        setupViewPager();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Logger.d("debuglogging", TAG + " : onNewIntent()");
        super.onNewIntent(intent);
        // A later intent without extras leaves mSource at its previous value, because the branch
        // below is skipped.
        mBundle = intent.getExtras();
        try {
            if (mBundle != null) {
                mSource = mBundle.getString("Source", "");
                // The match ignores case, so "Pending_Returns" also switches tabs. Any exception
                // here is logged and reported rather than ending the activity.
                if (mBundle.getString("target", "").equalsIgnoreCase("pending_returns")) {
                    setTabToPendingReturns();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            CrashReportManager.logException(TAG + " : Failed to go to Pending Returns\n" + e.toString());
        }
    }

    /**
     * Does nothing until setupViewPager has created the fragment, which is why onCreate calls
     * initViews before onNewIntent.
     */
    private void setTabToPendingReturns() {
        if (mPendingReturnsFragment != null) {
            Logger.d("debuglogging", TAG + " : setTabToPendingReturns()");
            // Sets the static reload flag on PendingReturnsFragment before the page change.
            PendingReturnsFragment.mShouldReloadPendingReturns = true;
            // Index 3 is the fourth page added in setupViewPager ("Pending Returns"). If the
            // addFragment calls are reordered, this index must change with them.
            mOrderTabsViewPager.setCurrentItem(3, true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the foreground, so the same screen name can be reported many
        // times.
        tagOrderScreen();
    }

    private void setupViewPager() {
        OrderTabsViewPagerAdapter orderTabsViewPagerAdapter = new OrderTabsViewPagerAdapter(getSupportFragmentManager());
        orderTabsViewPagerAdapter.addFragment(OrdersFragment.newInstance(), "Pending");
        orderTabsViewPagerAdapter.addFragment(ConfirmedOrdersFragment.newInstance(), "Confirmed");
        orderTabsViewPagerAdapter.addFragment(CancelledOrdersFragment.newInstance(), "Cancelled");

        mPendingReturnsFragment = new PendingReturnsFragment();
        orderTabsViewPagerAdapter.addFragment(mPendingReturnsFragment, "Pending Returns");
        orderTabsViewPagerAdapter.addFragment(CompletedReturnsFragment.newInstance(), "Completed Returns");

        // A limit of 5 with five pages keeps every tab's fragment alive once created, instead of
        // destroying pages that are swiped away.
        mOrderTabsViewPager.setOffscreenPageLimit(5);
        mOrderTabsViewPager.setAdapter(orderTabsViewPagerAdapter);
        // TabLayout builds its tabs from the adapter's page titles, so the tabs follow the order
        // of the addFragment calls.
        mOrderTabs.setupWithViewPager(mOrderTabsViewPager);
    }

    private void showFragment() {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.container, new OrdersFragment());
        fragmentTransaction.commit();
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(getResources().getColor(android.R.color.white));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The toolbar's up arrow behaves like back, so the "Return Success" routing also applies
        // to it.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Only when the activity was opened with Source "Return Success", in any case. CLEAR_TOP
        // together with SINGLE_TOP reuses an existing home activity and delivers the intent to it.
        // finish() then runs on every path.
        if (mSource.equalsIgnoreCase("Return Success")) {
            Intent homeActivityIntent = new Intent(this, TabbedHomeActivity.class);
            homeActivityIntent.putExtra("target", "home");
            homeActivityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            homeActivityIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(homeActivityIntent);
        }
        finish();
    }
}
