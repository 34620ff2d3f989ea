/*
 * Opens the refund type selection screen by placing a RefundTypeSelectionFragment in the container
 * and passing all the intent extras as its arguments.
 */
package com.synera.android.ui.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.synera.android.R;
import com.synera.android.ui.fragments.RefundTypeSelectionFragment;

/**
 * Hosts the fragment for choosing a refund type
 */

public class RefundTypeSelectionActivity extends AppCompatActivity {
    /**
     * Static, so it keeps the last source seen across instances; a launch without a source key
     * leaves the earlier value in place.
     */
    public static String mSource;
    private Bundle mBundle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refund_type_selection);
        // Extras must be present, because the key check below is called on them directly.
        mBundle = getIntent().getExtras();
        if (mBundle.containsKey("source")) {
            mSource = mBundle.getString("source");
        }
        showFragment();
    }

    private void showFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        RefundTypeSelectionFragment fragment = new RefundTypeSelectionFragment();
        fragment.setArguments(mBundle);
        fragmentTransaction.replace(R.id.container, fragment);
        fragmentTransaction.commit();
    }
}
