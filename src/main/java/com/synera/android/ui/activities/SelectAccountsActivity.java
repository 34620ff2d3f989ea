/*
 * Sets up a black-themed toolbar titled Select Account with an up arrow. On a fresh start it
 * places SelectAccountFragment in the container, built from the intent's extras or from an empty
 * bundle when there are none.
 */
package com.synera.android.ui.activities;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import com.synera.android.R;
import com.synera.android.ui.fragments.SelectAccountFragment;

/**
 * Hosts SelectAccountFragment, the list of payout accounts; the intent's extras become its
 * arguments.
 */
public class SelectAccountsActivity extends AnimationActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so that it applies to this activity's views.
        setTheme(R.style.AppThemeBlack);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_accounts);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(getResources().getColor(android.R.color.white));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Select Account");
        // This is skipped after recreation, when the fragment manager restores the fragment it
        // already holds.
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, SelectAccountFragment.newInstance(extras)).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up finishes this activity and returns to whichever screen opened it.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
