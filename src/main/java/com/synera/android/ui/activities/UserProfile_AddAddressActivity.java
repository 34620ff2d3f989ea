/*
 * Hosts UserProfile_AddAddressFragment in R.id.container and gives it the launch extras as
 * arguments. It hands each permission result and activity result it receives on to that fragment,
 * after the superclass call.
 */
package com.synera.android.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.synera.android.R;
import com.synera.android.ui.fragments.userProfileFragments.UserProfile_AddAddressFragment;

public class UserProfile_AddAddressActivity extends BaseMenuActivity {
    /**
     * Set in showFragment. Both forwarding methods check it for null before use.
     */
    Fragment mAddAddressFragment;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_address);

        initToolbar();
        // Clears any logo left on the toolbar after initToolbar has run.
        mToolbar.setLogo(null);
        showFragment();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The back button is set up here, not in onCreate. Returning true with nothing inflated
        // shows an empty options menu.
        setupActionBarBackButton();

        return true;
    }

    private void showFragment(){
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        mAddAddressFragment = new UserProfile_AddAddressFragment();
        // Passes null arguments when the activity was started without extras.
        mAddAddressFragment.setArguments(getIntent().getExtras());
        fragmentTransaction.replace(R.id.container, mAddAddressFragment,"UserProfile_AddAddressFragment");
        fragmentTransaction.commit();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (mAddAddressFragment != null) {
            // The fragment receives the same request code and results the activity got.
            mAddAddressFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mAddAddressFragment != null) {
            mAddAddressFragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
