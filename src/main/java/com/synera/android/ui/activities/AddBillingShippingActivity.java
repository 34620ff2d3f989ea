/*
 * Hosts an AddBillingShippingFragment in the container, giving it the launching intent's extras as
 * arguments, and forwards runtime permission results to that fragment because they arrive at the
 * activity. The toolbar logo is cleared and the options menu only enables the back arrow.
 */
package com.synera.android.ui.activities;

import android.os.Bundle;
import android.view.Menu;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.synera.android.R;
import com.synera.android.ui.fragments.AddBillingShippingFragment;

public class AddBillingShippingActivity extends BaseMenuActivity {

    private Fragment mAddBillShipAddressFragment;

    private String mProductDetails;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_bill_ship_address);
        initToolbar();
        mToolbar.setLogo(null);
        // The launching intent must carry extras: getExtras() returns null otherwise and this
        // chained call throws; a missing PRODUCT_DETAILS key yields an empty string.
        mProductDetails = getIntent().getExtras().getString("PRODUCT_DETAILS","");

        showFragment();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        setupActionBarBackButton();
        return true;
    }

    private void showFragment() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        mAddBillShipAddressFragment = new AddBillingShippingFragment();
        mAddBillShipAddressFragment.setArguments(getIntent().getExtras());
        // Replacing means a recreated activity installs its fresh fragment in place of the
        // restored one, keeping the held field in step with the visible fragment.
        ft.replace(R.id.container, mAddBillShipAddressFragment, "AddBillShipAddressFragment");
        ft.commit();
    }

    //For RequestPermission Result
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (mAddBillShipAddressFragment!=null)
            mAddBillShipAddressFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
