/*
 * Hosts NpsFeedbackFragment under a toolbar with no logo titled "Feedback Survey", passing the
 * launch intent's extras unchanged as the fragment's arguments.
 */
package com.synera.android.ui.activities;

import android.os.Bundle;
import android.view.Menu;

import androidx.fragment.app.FragmentTransaction;

import com.synera.android.R;
import com.synera.android.ui.fragments.NpsFeedbackFragment;

public class NpsFeedbackActivity extends BaseMenuActivity {

    /**
     * Holds the fragment instance created in showFragment so the activity can reach it.
     */
    NpsFeedbackFragment mFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nps_feedback);
        initToolbar();
        mToolbar.setLogo(null);
        setTitle("Feedback Survey");
        setupActionBarBackButton();
        showFragment();
    }

    private void showFragment() {
        mFragment=new NpsFeedbackFragment();
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        mFragment.setArguments(getIntent().getExtras());
        fragmentTransaction.replace(R.id.container, mFragment);
        fragmentTransaction.commit();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The back button is set up again here, as onCreate already did; returning true keeps the
        // options menu shown.
        setupActionBarBackButton();
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
