/*
 * Hosts NotificationSettingsFragment in the container view under the toolbar set up by
 * BaseMenuActivity, and records the screen in the app-flow log on every resume.
 */
package com.synera.android.ui.activities;

import android.os.Bundle;
import android.view.Menu;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.synera.android.R;
import com.synera.android.managers.EventManager;
import com.synera.android.ui.fragments.NotificationSettingsFragment;

public class NotificationSettingsActivity extends BaseMenuActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_settings);
        initToolbar();
        showFragment();
        // The title is blanked after the fragment transaction is queued, so the toolbar shows no
        // title text.
        setTitle("");

    }

    @Override
    protected void onResume() {
        super.onResume();
        EventManager.tagAppFlow("Notification Settings Screen");
    }



    private void showFragment() {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        Fragment fragment = NotificationSettingsFragment.newInstance();
        fragmentTransaction.replace(R.id.container, fragment);
        fragmentTransaction.commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No menu is inflated; the back button is set up here, and returning true still lets the
        // options menu display.
        setupActionBarBackButton();
        return true;
    }


}
