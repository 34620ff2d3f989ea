/*
 * Shows one user's wishlist. It copies the launch extras and fills in the signed-in account's id
 * as "userId" when none is given, closing the screen if no account id exists. It titles the screen
 * from "userName", then hands the bundle to UsersWishListFragment.
 */
package com.synera.android.ui.activities;

import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;

import com.synera.android.R;
import com.synera.android.Utils.Utils;
import com.synera.android.ui.fragments.userProfileFragments.UsersWishListFragment;

/**
 * A user's wishlist: another user's ("userId", "userName" from the followers' wishlist
 * notifications) or, without "userId", the signed-in user's own (the price-drop notification).
 */
public class WishlistActivity extends BaseMenuActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wishlist);
        initToolbar();
        setupActionBarBackButton();
        // Copying keeps the added userId out of the intent's own extras; with no extras, the empty
        // bundle falls through to the own-wishlist case.
        Bundle args = getIntent().getExtras() != null ? new Bundle(getIntent().getExtras()) : new Bundle();
        if (!args.containsKey("userId")) {
            String ownId = Utils.getAccountableId();
            // Finishing and returning here means no title is set and no fragment is added.
            if (ownId == null) {
                Toast.makeText(this, "Please log in to see your wishlist", Toast.LENGTH_LONG).show();
                finish();
                return;
            }
            args.putInt("userId", Integer.parseInt(ownId));
        }
        // A userName gives "<name>'s Wishlist"; the own wishlist has none, so it is "My Wishlist".
        setTitle(args.getString("userName") != null ? args.getString("userName") + "'s Wishlist" : "My Wishlist");
        // On recreation the fragment manager restores the earlier fragment, so replacing again
        // would drop its restored state.
        if (savedInstanceState == null) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.container, UsersWishListFragment.newInstance(args));
            fragmentTransaction.commit();
        }
    }
}
