/*
 * Shows UserProfile_EditAddressFragment in R.id.container, with a toolbar and a back button set up
 * when the options menu is created.
 */
package com.synera.android.ui.activities;

import android.os.Bundle;
import android.view.Menu;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.synera.android.R;
import com.synera.android.ui.fragments.userProfileFragments.UserProfile_EditAddressFragment;

public class UserProfile_EditAddressActivity extends BaseMenuActivity {
    Fragment mEditAddressFragment;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_address);

        initToolbar();
        showFragment();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        setupActionBarBackButton();

        return true;
    }

    private void showFragment(){
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // No arguments are set, so the fragment receives none of this activity's launch extras.
        mEditAddressFragment = new UserProfile_EditAddressFragment();
        fragmentTransaction.replace(R.id.container, mEditAddressFragment, "UserProfile_EditAddressFragment");
        fragmentTransaction.commit();
    }
}
