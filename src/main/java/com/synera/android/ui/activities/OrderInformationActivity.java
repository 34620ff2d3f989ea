/*
 * Shows one order's details by handing all launch extras to OrderInformationFragment, with the
 * toolbar titled by the trimmed "orderNumber" extra when it is not blank. Both the home arrow and
 * back go through finishActivity. A "source" of "ThankYouActivity" sends the user to the home tab
 * screen, and any other source just closes this screen.
 */
package com.synera.android.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.synera.android.R;
import com.synera.android.sharedresources.Logger;
import com.synera.android.ui.fragments.OrderInformationFragment;

public class OrderInformationActivity extends AnimationActivity {

    private final String TAG = OrderInformationActivity.class.getSimpleName();

    /**
     * Stays empty unless the launch extras hold a "source" key; only finishActivity reads it.
     */
    private String mSource = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.d("debuglogging", TAG + " : onCreate()");
        // The theme is set before super.onCreate so the window and the inflated layout use it.
        setTheme(R.style.AppThemeBlack);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_information);
        initToolbar();
        showFragment();
    }

    private void showFragment() {
        // Extras are read without a null check, so the launching intent must carry them.
        Bundle extras = getIntent().getExtras();
        if (extras.containsKey("source")) mSource = extras.getString("source");
        // Trimmed before the check, so "  1234 " becomes the title "1234", while a value of only
        // spaces keeps the default title.
        String orderId = extras.getString("orderNumber", "").trim();
        if (!orderId.isEmpty()) {
            setTitle(orderId);
        }
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        Fragment fragment = new OrderInformationFragment();
        fragment.setArguments(extras);
        fragmentTransaction.replace(R.id.container, fragment);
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
        if (item.getItemId() == android.R.id.home) {
            finishActivity();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finishActivity();
    }

    private void finishActivity() {
        if (mSource.equals("ThankYouActivity")) {
            goHomeScreen();
        } else {
            finish();
        }
    }

    private void goHomeScreen() {
        // A local broadcast with action "new_wishlist" goes to receivers in this process before
        // navigating away.
        Intent intent = new Intent("new_wishlist");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        Bundle bundle = new Bundle();
        Intent i = new Intent(this, TabbedHomeActivity.class);
        bundle.putString("target", "home");
        bundle.putString("source", "order");
        // If a TabbedHomeActivity is already in the task, the activities above it are cleared and
        // it receives this intent with target "home" and source "order".
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.putExtras(bundle);
        startActivity(i);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        finish();
    }
}
