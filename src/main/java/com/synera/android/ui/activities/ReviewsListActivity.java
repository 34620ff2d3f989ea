/*
 * Shows the reviews list by placing a ReviewsListFragment, given the intent extras as arguments,
 * into the fragment container.
 */
package com.synera.android.ui.activities;

import android.os.Bundle;
import android.view.Menu;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.synera.android.R;
import com.synera.android.ui.fragments.ReviewsListFragment;

public class ReviewsListActivity extends BaseMenuActivity {

    /**
     * Public and static so other screens can use the same request code when starting this one.
     */
    public static  int REQUEST_CODE = 888;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ratings_list);
        initToolbar();
        showRatingsListFragment();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        setupActionBarBackButton();
        return true;
    }

    private void showRatingsListFragment() {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        Fragment fragment = new ReviewsListFragment();
        fragment.setArguments(getIntent().getExtras());
        fragmentTransaction.replace(R.id.fragment_container, fragment);
        fragmentTransaction.commit();
    }
}
