/*
 * Opens a price-drop or quantity-drop list for the cart or the wishlist, chosen by the "type"
 * extra of the launching intent. showFragment maps four known types to a cart or wishlist
 * fragment, which receives the whole extras bundle, and sets a custom toolbar title; a missing
 * bundle, a missing key or any other type leaves the container empty. Home and back both finish
 * the activity.
 */
package com.synera.android.ui.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.synera.android.R;
import com.synera.android.ui.fragments.PriceDropCartFragment;
import com.synera.android.ui.fragments.PriceDropWishListFragment;

public class PriceDropActivity extends BaseMenuActivity {

    private static int oldCartCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the cart layout, which must contain the container and titleTextView views used
        // below.
        setContentView(R.layout.activity_cart);
        initToolbar();
        // The up arrow is handled in onOptionsItemSelected by finishing this activity.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        showFragment();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }


    public void showFragment() {
        Fragment fragment = null;

        Bundle bundle = getIntent().getExtras();
        if ((bundle != null)) {
            if (bundle.containsKey("type")) {

                // Price types match case-sensitively and only Quantity_Dropped_Wishlist ignores
                // case, so "quantity_dropped_cart" shows nothing while "quantity_dropped_wishlist"
                // opens the wishlist list.
                if (bundle.getString("type").equals("Price_Dropped_Cart")) {
                    fragment = PriceDropCartFragment.newInstance(bundle);
                    bundle.putString("type", "Price_Dropped_Cart");
                    setTitleTextView(getString(R.string.price_drop_title));

                } else if (bundle.getString("type").equals("Price_Dropped_Wishlist")) {

                    fragment = PriceDropWishListFragment.newInstance(bundle);
                    bundle.putString("type", "Price_Dropped_Wishlist");
                    setTitleTextView(getString(R.string.price_drop_title));

                } else if (bundle.getString("type").equals("Quantity_Dropped_Cart")) {

                    fragment = PriceDropCartFragment.newInstance(bundle);
                    bundle.putString("type", "Quantity_Dropped_Cart");
                    setTitleTextView(getString(R.string.quatity_drop_title));

                } else if (bundle.getString("type").equalsIgnoreCase("Quantity_Dropped_Wishlist")) {

                    fragment = PriceDropWishListFragment.newInstance(bundle);
                    bundle.putString("type", "Quantity_Dropped_Wishlist");
                    setTitleTextView(getString(R.string.quatity_drop_title));
                }

                // Unknown types have no fragment to show
                if (fragment != null) {
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    FragmentTransaction transaction = fragmentManager.beginTransaction();

                    // replace removes any fragment already in the container, and no back-stack
                    // entry is added, so back leaves the activity instead of popping the fragment.
                    transaction.replace(R.id.container, fragment);
                    transaction.commit();
                }
            }
        }


    }

    private void setTitleTextView(String title) {
        // Clears the action bar title so only the TextView's text shows as the title.
        getSupportActionBar().setTitle("");
        TextView textView = (TextView) findViewById(R.id.titleTextView);
        textView.setVisibility(View.VISIBLE);
        textView.setText(title);

    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

}
