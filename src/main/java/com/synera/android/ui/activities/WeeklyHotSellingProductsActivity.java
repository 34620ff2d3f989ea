/*
 * Shows the weekly hot-selling products screen: a toolbar with a back button and the title "Hot
 * Selling!", and a fragment that gets this activity's intent extras.
 */
package com.synera.android.ui.activities;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.synera.android.R;
import com.synera.android.ui.fragments.WeeklyHotSellingProductsFragment;

public class WeeklyHotSellingProductsActivity extends BaseMenuActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weekly_hot_selling_products);
        initToolbar();
        setupActionBarBackButton();
        showFragment();
        setTitle("Hot Selling!");
    }

    /**
     * Replace leaves only this fragment in the container. The extras bundle, which may be null, is
     * passed unchanged to newInstance.
     */
    private void showFragment() {
        Bundle bundle = getIntent().getExtras();
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        WeeklyHotSellingProductsFragment hotSellingProductsFragment = WeeklyHotSellingProductsFragment.newInstance(bundle);
        fragmentTransaction.replace(R.id.container, hotSellingProductsFragment);
        fragmentTransaction.commit();
    }
}
