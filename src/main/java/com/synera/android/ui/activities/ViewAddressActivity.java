/*
 * Hosts a ViewAddressFragment and, whenever the user leaves by the toolbar Up button or back,
 * hands the stored addresses back to the caller as an OK result. onCreate builds the preferences
 * manager, sets up the toolbar, then adds the fragment under a fixed tag that onNoInternet uses to
 * find it again. As AddAddressFragment's listener, adding an address closes the screen with the
 * same result.
 */
package com.synera.android.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.synera.android.R;
import com.synera.android.Utils.SharedPreferencesManager;
import com.synera.android.ui.adapters.ViewAddressAdapter;
import com.synera.android.ui.fragments.AddAddressFragment;
import com.synera.android.ui.fragments.ViewAddressFragment;

public class ViewAddressActivity extends AnimationActivity implements AddAddressFragment.NewAddressListener{

    private Toolbar mToolbar;
    Fragment mViewAddressFragment;
    private SharedPreferencesManager mSharedPreferencesManager;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_address);
        // Created before anything else because newAddressAdded reads addresses from it.
        mSharedPreferencesManager = new SharedPreferencesManager(this);
        initToolbar();
        mToolbar.setLogo(null);
        showFragment();
    }

    private void initToolbar(){
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        mToolbar.setTitleTextColor(getResources().getColor(android.R.color.white));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        ActionBar actionBar = getSupportActionBar();
        // The Up arrow is enabled here; no menu is inflated, and returning true still lets the bar
        // show.
        actionBar.setDisplayHomeAsUpEnabled(true);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        int id = item.getItemId();

        if (id == android.R.id.home)
        {
            // The adapter's static flag is cleared so a changed state does not carry into a later
            // visit; both branches return the addresses.
            if(ViewAddressAdapter.isAddressChanged){
                ViewAddressAdapter.isAddressChanged = false;
                newAddressAdded();
            }
            else {
                newAddressAdded();
                finish();
            }
        }
        return false;
    }
    private void showFragment(){
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction =  fragmentManager.beginTransaction();
        mViewAddressFragment = new ViewAddressFragment();
        // This tag must match the string used in onNoInternet, or the fragment will not be found.
        String tag = "ViewAddressFragment";
        fragmentTransaction.replace(R.id.container, mViewAddressFragment, tag);
        fragmentTransaction.commit();
    }

    public void onNoInternet(){
        mViewAddressFragment = getSupportFragmentManager().findFragmentByTag("ViewAddressFragment");
        // The instanceof check also covers a null result when no fragment carries the tag.
        if(mViewAddressFragment instanceof  ViewAddressFragment){
            ((ViewAddressFragment) mViewAddressFragment).onNoInternet();
        }
    }

    @Override
    public void onBackPressed() {
        // Mirrors the Up-button handling so back and Up return the same result.
        if(ViewAddressAdapter.isAddressChanged){
            ViewAddressAdapter.isAddressChanged = false;
            newAddressAdded();
        }
        else {
            newAddressAdded();
            super.onBackPressed();
        }
    }


    // Returns the stored addresses to the calling activity and closes this screen.
    @Override
    public void newAddressAdded() {
        Intent returnIntent = new Intent();
        // The caller reads the addresses under the "addressJson" key.
        returnIntent.putExtra("addressJson",mSharedPreferencesManager.getAddresses());
        setResult(Activity.RESULT_OK,returnIntent);
        finish();
    }
}
