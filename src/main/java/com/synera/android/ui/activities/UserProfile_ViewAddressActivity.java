/*
 * Shows UserProfile_ViewAddressFragment in R.id.container under a fixed tag. onNoInternet finds it
 * again by that tag and forwards the call.
 */
package com.synera.android.ui.activities;

import android.os.Bundle;
import android.view.Menu;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.synera.android.R;
import com.synera.android.ui.fragments.userProfileFragments.UserProfile_ViewAddressFragment;

public class UserProfile_ViewAddressActivity extends BaseMenuActivity {

    Fragment mViewAddressFragment;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_address);

        initToolbar();
        showFragment();
        // Clears the toolbar logo after the fragment transaction has been committed.
        mToolbar.setLogo(null);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        setupActionBarBackButton();

        return true;
    }

    private void showFragment(){
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        mViewAddressFragment = new UserProfile_ViewAddressFragment();
        // This tag must match the lookup in onNoInternet.
        fragmentTransaction.replace(R.id.container, mViewAddressFragment, "UserProfile_ViewAddressFragment");
        fragmentTransaction.commit();
    }

    /**
     * Looks the fragment up again instead of trusting the field, and overwrites the field with the
     * result.
     */
    public void onNoInternet(){


        mViewAddressFragment = getSupportFragmentManager().findFragmentByTag("UserProfile_ViewAddressFragment");

        // instanceof is false for null, so nothing is called when no fragment is registered under
        // that tag.
        if (mViewAddressFragment instanceof UserProfile_ViewAddressFragment) {
            ((UserProfile_ViewAddressFragment) mViewAddressFragment).onNoInternet();
        }
    }


}
