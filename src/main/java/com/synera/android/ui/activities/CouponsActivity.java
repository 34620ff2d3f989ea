package com.synera.android.ui.activities;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.synera.android.R;
import com.synera.android.ui.fragments.CouponsFragment;

/**
 * Designer coupons from a "new_coupons" / "expiring_coupons" notification. The notification
 * extras ("type", "coupon_ids", ...) go to CouponsFragment, which also sets the title.
 */
public class CouponsActivity extends BaseMenuActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupons);
        initToolbar();
        setupActionBarBackButton();
        if (savedInstanceState == null) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.container, CouponsFragment.newInstance(getIntent().getExtras()));
            fragmentTransaction.commit();
        }
    }
}
