/*
 * Hosts an AddAddressFragment in the container, handing it the launching intent's extras as its
 * arguments. Activity results and permission results reach this activity first, so both are passed
 * on to the held fragment. When the fragment reports a saved address through NewAddressListener,
 * the activity returns RESULT_OK to its caller and closes.
 */
package com.synera.android.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.synera.android.R;
import com.synera.android.ui.fragments.AddAddressFragment;

public class AddAddressActivity extends BaseMenuActivity implements AddAddressFragment.NewAddressListener {

    Fragment mAddAddressFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_address);
        initToolbar();
        // Clears the logo that initToolbar may have set, leaving only the title and back arrow.
        mToolbar.setLogo(null);
        showFragment();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No menu items are inflated; this callback only enables the back arrow, and returning
        // true lets the menu be shown.
        setupActionBarBackButton();
        return true;
    }

    private void showFragment() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        mAddAddressFragment = new AddAddressFragment();
        mAddAddressFragment.setArguments(getIntent().getExtras());
        // Replace rather than add, so a recreated activity, which runs onCreate again, swaps in
        // the new fragment instead of stacking a second one.
        ft.replace(R.id.container, mAddAddressFragment, "AddAddressFragment");
        ft.commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mAddAddressFragment != null)
            mAddAddressFragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void newAddressAdded() {
        // The result intent carries no data, so callers learn only that an address was added.
        setResult(RESULT_OK, new Intent());
        finish();
    }

    //For RequestPermission Result
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (mAddAddressFragment!=null)
            mAddAddressFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
