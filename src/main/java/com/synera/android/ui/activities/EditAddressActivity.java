/*
 * Shows a toolbar and an EditAddressFragment placed in the container under the tag
 * "EditAddressFragment". The fragment gets no arguments, since no intent extras are passed to it.
 * The back button is set up when the options menu is created, and that menu has no items.
 */
package com.synera.android.ui.activities;

import android.os.Bundle;
import android.view.Menu;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.synera.android.R;
import com.synera.android.ui.fragments.EditAddressFragment;

public class EditAddressActivity extends BaseMenuActivity {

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
        // Returning true with nothing inflated keeps the menu empty; this method only serves to
        // set up the back button.
        setupActionBarBackButton();
        return true;
    }

    private void showFragment() {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        mEditAddressFragment = new EditAddressFragment();
        // The tag lets other code look up this fragment with findFragmentByTag.
        fragmentTransaction.replace(R.id.container, mEditAddressFragment, "EditAddressFragment");
        fragmentTransaction.commit();
    }
}
