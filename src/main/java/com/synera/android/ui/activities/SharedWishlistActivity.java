/*
 * Shows another user's wishlist opened from a Branch link. onCreate sets up the layout and
 * toolbar, then starts a Branch session. The session callback reads the wishlist URL and user name
 * from the link metadata, sets the title, takes the numeric id from the URL query and puts a
 * UsersWishListFragment into the container. Exceptions thrown while starting the session are
 * reported to Crashlytics with this class's name.
 */
package com.synera.android.ui.activities;

import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.crashlytics.android.Crashlytics;
import com.synera.android.Synera;
import com.synera.android.R;
import com.synera.android.ui.fragments.userProfileFragments.UsersWishListFragment;

import io.branch.indexing.BranchUniversalObject;
import io.branch.referral.Branch;
import io.branch.referral.BranchError;
import io.branch.referral.util.LinkProperties;

import java.util.HashMap;

/**
 * Activity To Open shared wishlist
 */
public class SharedWishlistActivity extends BaseMenuActivity {
    private final String TAG = SharedWishlistActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_shared_wishlist);
        initToolbar();
        setupActionBarBackButton();
        getAccountableIdFromData();
    }

    @Override
    void initToolbar() {
        super.initToolbar();
        // Clears the logo that the base toolbar setup may set, so only the title and back arrow
        // show.
        mToolbar.setLogo(null);
    }

    private void getAccountableIdFromData() {
        try {
            Branch branch = Branch.getInstance(Synera.getAppContext());
            branch.initSession(new Branch.BranchUniversalReferralInitListener() {
                @Override
                public void onInitFinished(BranchUniversalObject branchUniversalObject, LinkProperties linkProperties, BranchError error) {
                    // A null object means the session brought no link data, so the container stays
                    // empty.
                    if (branchUniversalObject != null) {
                        HashMap<String, String> metadata = branchUniversalObject.getMetadata();
                        String wishlistUrl = metadata.get("wishlistUrl");
                        Uri uri = Uri.parse(wishlistUrl);
                        String userName = metadata.get("userName");
                        // The title is built by concatenation, so a missing userName shows as
                        // "null's Wishlist".
                        setActivityTitle(userName);
                        // The accountable id is the value of the wishlist URL's query parameter
                        Integer accountableId = Integer.parseInt(uri.getQuery().split("=")[1]);
                        showFragment(accountableId, userName);
                    }
                }
            });


        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(new Throwable(TAG + " Error Parsing URI\n" + e.toString()));
        }
    }

    private void setActivityTitle(String userName) {
        setTitle(userName + "'s Wishlist");
    }


    @Override
    protected void onResume() {
        super.onResume();

    }

    private void showFragment(Integer accountableId, String userName) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        Bundle args = new Bundle();
        args.putInt("userId", accountableId);
        args.putString("userName", userName);
        args.putBoolean("deepLink", true);

        // The source tag depends on whether the app intro has been marked as shown: not yet shown
        // gives "Deferred Deep Link", otherwise "Deep Link".
        if (!mSharedPreferencesManager.getAppIntroShown()) {
            args.putString("Source", "Deferred Deep Link");
        } else {
            args.putString("Source", "Deep Link");
        }
        Fragment fragment = UsersWishListFragment.newInstance(args);

        // Replace rather than add, so a second session callback swaps the fragment instead of
        // stacking another one on top.
        fragmentTransaction.replace(R.id.container, fragment);
        fragmentTransaction.commit();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int menuItemId = item.getItemId();
        // The action bar's up arrow closes the screen, and the item is still passed to the base
        // class.
        if (menuItemId == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
