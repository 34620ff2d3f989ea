/*
 * Sets up a black-themed toolbar with an up arrow, a ReturnsFragment that gets the intent's extras
 * plus a help-centre flag, and a ticket bar that starts hidden. showTicketView and hideTicketView
 * are public so the bar's visibility can be switched from outside this activity. The raise-ticket
 * button opens CreateTicketDialogFragment with a copy of the same extras, tagged with this class's
 * name as the source.
 */
package com.synera.android.ui.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;

import com.synera.android.R;
import com.synera.android.managers.EventManager;
import com.synera.android.sharedresources.Logger;
import com.synera.android.ui.fragments.CreateTicketDialogFragment;
import com.synera.android.ui.fragments.ReturnsFragment;

/**
 * Help-centre view of the user's returns and refunds (in-app link "/returns"): ReturnsFragment in
 * help-centre mode, filtered by the "orderNumber" and "category" extras when given, above a bar
 * that raises a support ticket. ReturnsFragment shows the bar once returns are listed and hides
 * it when there are none.
 */
public class RefundDetailActivity extends AnimationActivity {

    private final String TAG = RefundDetailActivity.class.getSimpleName();
    private LinearLayout mTicketLL;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.d("debuglogging", TAG + " : onCreate()");
        // The theme is set before super.onCreate so that it applies to every view inflated
        // afterwards.
        setTheme(R.style.AppThemeBlack);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refund_detail);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(getResources().getColor(android.R.color.white));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Returns & Refunds");

        // An empty bundle stands in for missing extras, so neither the Bundle copy in the click
        // listener nor putAll below is ever handed null.
        final Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        mTicketLL = (LinearLayout) findViewById(R.id.ticketLL);
        // The bar stays hidden until showTicketView is called.
        hideTicketView();
        ((Button) findViewById(R.id.raiseTicketButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A copy is made so that adding Source here leaves the captured extras untouched.
                Bundle ticketBundle = new Bundle(extras);
                ticketBundle.putString("Source", TAG);
                CreateTicketDialogFragment.newInstance(ticketBundle).show(getSupportFragmentManager(), "CreateTicketDialogFragment");
            }
        });

        if (savedInstanceState == null) {
            ReturnsFragment returnsFragment = ReturnsFragment.newInstance();
            // newInstance must already have set an arguments bundle, since getArguments is used
            // without a null check. The extras go in first and helpCenter after them, so the flag
            // is true even when the extras carry the same key.
            returnsFragment.getArguments().putAll(extras);
            returnsFragment.getArguments().putBoolean("helpCenter", true);
            getSupportFragmentManager().beginTransaction().replace(R.id.container, returnsFragment).commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        EventManager.tagAppFlow("Refund Detail Screen");
    }

    public void showTicketView() {
        mTicketLL.setVisibility(View.VISIBLE);
    }

    public void hideTicketView() {
        mTicketLL.setVisibility(View.GONE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up closes this screen instead of navigating to a parent activity.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
