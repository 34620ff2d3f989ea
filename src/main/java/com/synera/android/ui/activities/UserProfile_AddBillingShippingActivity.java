/*
 * Hosts UserProfile_AddBillingShippingFragment in R.id.container, with the launch extras as its
 * arguments. It passes permission results on to that fragment; activity results are not forwarded.
 */
package com.synera.android.ui.activities;

import android.os.Bundle;
import android.view.Menu;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.synera.android.R;
import com.synera.android.ui.fragments.userProfileFragments.UserProfile_AddBillingShippingFragment;

public class UserProfile_AddBillingShippingActivity extends BaseMenuActivity {
    /**
     * Assigned in showFragment during onCreate. The permission handler checks it for null.
     */
    private Fragment mAddBillShipAddressFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_bill_ship_address);

        initToolbar();

        showFragment();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Sets up the back button when the options menu is created. Returning true with nothing
        // inflated shows an empty menu.
        setupActionBarBackButton();

        return true;
    }

    private void showFragment(){
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        mAddBillShipAddressFragment = new UserProfile_AddBillingShippingFragment();
        // Without launch extras, the fragment gets null arguments.
        mAddBillShipAddressFragment.setArguments(getIntent().getExtras());
        fragmentTransaction.replace(R.id.container, mAddBillShipAddressFragment, "UserProfile_AddBillShipAddressFragment");
        fragmentTransaction.commit();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards only after the superclass has handled the result.
        if (mAddBillShipAddressFragment != null) {
            mAddBillShipAddressFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
