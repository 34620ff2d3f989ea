package com.synera.android.ui.activities;

import android.os.Bundle;
import android.widget.Toast;

import com.synera.android.R;
import com.synera.android.ui.fragments.LoginDialogFragment;
import com.synera.android.ui.fragments.RewardsInformationFragment;

import java.util.HashMap;

/**
 * The landing screen of a referral or share-app Branch link (home opens it with the link's data,
 * extra "deepLinkData"): RewardsInformationFragment, which signs the friend up and goes home.
 * Google sign-in is not rebuilt: its attempts are answered as failed (a stand-in).
 */
public class RewardsInformationActivity extends BaseMenuActivity implements LoginDialogFragment.GoogleLoginProvider,
        LoginDialogFragment.LoginCallbacks {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rewards_information);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.container,
                    RewardsInformationFragment.newInstance((HashMap<String, String>) getIntent().getSerializableExtra("deepLinkData"))).commit();
        }
    }

    /** The app runs no Google sign-in of its own: the attempt fails as a failed social login does. */
    @Override
    public void onGoogleSignIn() {
        Toast.makeText(this, "Login Error", Toast.LENGTH_LONG).show();
    }

    /** The fragment goes home itself after either outcome. */
    @Override
    public void onLoginSuccess() {
    }

    @Override
    public void onLoginFailure() {
    }
}
