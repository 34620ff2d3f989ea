/*
 * Shows three text blocks from the launching intent's extras (invite_info, reward_info,
 * shopping_info) under a toolbar with up navigation; the layout is set in onCreate, and views are
 * bound and filled in onStart.
 */
package com.synera.android.ui.activities;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.synera.android.R;

public class HowItWorksActivity extends AnimationActivity {

    private TextView mInviteFriendsTextView;
    private TextView mRewardInfoTextView;
    private TextView mShoppingInfoTextView;
    private Toolbar mToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_how_it_works);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so the toolbar and texts are set again each time the activity comes
        // back to the foreground.
        initViews();
    }

    private void initViews() {
        mInviteFriendsTextView = findViewById(R.id.inviteFriendsTextView);
        mRewardInfoTextView = findViewById(R.id.rewardInfoTextView);
        mShoppingInfoTextView = findViewById(R.id.shoppingInfoTextView);

        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setTitle(getString(R.string.how_it_works));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Bundle mBundle = getIntent().getExtras();
        if (mBundle != null) {
            // Concatenating with an empty string turns a missing extra into the text "null"
            // instead of passing null to setText.
            mInviteFriendsTextView.setText("" + mBundle.getString("invite_info"));
            mRewardInfoTextView.setText("" + mBundle.getString("reward_info"));
            mShoppingInfoTextView.setText("" + mBundle.getString("shopping_info"));
        }
    }
}
