/*
 * Shows the cash-on-delivery checkout screen by placing a single QuickCodFragment in the container
 * and handing it the launching intent's extras as arguments. When a network status dialog's retry
 * button is pressed, this activity receives the callback and passes it on to whichever
 * QuickCodFragment currently fills the container.
 */
package com.synera.android.ui.activities;

import android.os.Bundle;
import android.view.Menu;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.synera.android.R;
import com.synera.android.managers.EventManager;
import com.synera.android.models.cart.LineItem;
import com.synera.android.ui.fragments.MoveToWishlistNetworkStatusDialogFragment;
import com.synera.android.ui.fragments.QuickCodFragment;
import com.synera.android.ui.fragments.filters.NetworkStatusDialogFragment;

public class QuickCodActivity extends BaseMenuActivity implements NetworkStatusDialogFragment.OnRetryListener, MoveToWishlistNetworkStatusDialogFragment.WishlistRetryListener {

    /**
     * Set by showFragment; the retry handlers look the fragment up from the container instead of
     * using this field.
     */
    Fragment mFragment;
    private final String TAG = QuickCodActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quick_cod);
        initToolbar();
        mToolbar.setLogo(null);
        setTitle("COD Checkout");
        showFragment();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so returning to this screen from another one tags the flow again.
        EventManager.tagAppFlow("Quick Cod Cart Screen");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        setupActionBarBackButton();
        return true;
    }

    public void showFragment() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        mFragment = new QuickCodFragment();
        // The fragment reads the intent extras as its own arguments; if the intent has no extras,
        // it gets null arguments.
        mFragment.setArguments(getIntent().getExtras());
        // replace removes any fragment already in the container, so a second call swaps in a fresh
        // instance.
        transaction.replace(R.id.container, mFragment);
        transaction.commit();
    }

    @Override
    public void onWishlistRetryButtonClicked() {
        // A null result means no fragment is attached yet, and the retry is then dropped.
        QuickCodFragment quickCodFragment = (QuickCodFragment) getSupportFragmentManager().findFragmentById(R.id.container);
        if (null != quickCodFragment) {
            quickCodFragment.moveToWishList();
        }
    }

    @Override
    public void onUpdateRetry(int pos, int qty) {
        QuickCodFragment quickCodFragment = (QuickCodFragment) getSupportFragmentManager().findFragmentById(R.id.container);
        if (null != quickCodFragment) {
            quickCodFragment.updateQuantity(pos, qty);
        }
    }

    @Override
    public void onRemoveRetry(LineItem item) {
        QuickCodFragment quickCodFragment = (QuickCodFragment) getSupportFragmentManager().findFragmentById(R.id.container);
        if (null != quickCodFragment) {
            quickCodFragment.removeItem(item);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
