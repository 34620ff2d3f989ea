/*
 * Shows a toolbar with a back button and a DesignersListFragment built from the intent extras,
 * which may be null. The list title is placed in a separate TextView, and the action bar's own
 * title is blanked.
 */
package com.synera.android.ui.activities;

import android.os.Bundle;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.synera.android.R;
import com.synera.android.ui.fragments.DesignersListFragment;

public class DesignersListActivity extends BaseMenuActivity {

    private TextView mTitleTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_designers_list);
        initToolbar();
        setupActionBarBackButton();
        showFragment();
        // initView runs after the fragment transaction is committed, but it only touches views in
        // the activity's own layout.
        initView();
    }

    private void initView() {
        mTitleTextView = (TextView) findViewById(R.id.titleTextView);
        mTitleTextView.setText(getString(R.string.title_activity_designers_list));
        // An empty title stops the action bar from showing the activity label next to the custom
        // title view.
        setTitle("");
    }

    private void showFragment() {
        Bundle bundle = getIntent().getExtras();
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        final DesignersListFragment designersListFragment = DesignersListFragment.newInstance(bundle);
        fragmentTransaction.replace(R.id.container, designersListFragment);
        fragmentTransaction.commit();
    }
}
