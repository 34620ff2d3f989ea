/*
 * Shows the cart screen by placing a CartFragment, built from the launching intent's extras, into
 * the container on first creation, and tags the screen for analytics on each resume. The
 * network-status retry dialogs call back into this activity. It looks up the fragment currently in
 * the container and forwards quantity updates, removals and the move-to-wishlist retry to it,
 * doing nothing when no fragment is found.
 */
package com.synera.android.ui.activities;

import android.os.Bundle;
import android.view.Menu;

import androidx.fragment.app.Fragment;

import com.synera.android.R;
import com.synera.android.managers.EventManager;
import com.synera.android.models.cart.LineItem;
import com.synera.android.ui.fragments.CartFragment;
import com.synera.android.ui.fragments.MoveToWishlistNetworkStatusDialogFragment;
import com.synera.android.ui.fragments.filters.NetworkStatusDialogFragment;

/**
 * Hosts CartFragment. The intent extras ("Source", and a notification's "type", "rowId" and
 * "onNotificationClickFromStatusBar") become its arguments. The retry dialogs report here and are
 * passed on to the fragment.
 */
public class CartActivity extends BaseMenuActivity implements NetworkStatusDialogFragment.OnRetryListener,
        MoveToWishlistNetworkStatusDialogFragment.WishlistRetryListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cart);
        initToolbar();
        setupActionBarBackButton();
        setTitle("My Cart");
        // Only on a fresh start: after recreation the fragment manager restores the existing
        // CartFragment, and replacing it here would discard its state.
        if (savedInstanceState == null) {
            Fragment fragment = CartFragment.newInstance(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        EventManager.tagAppFlow("Cart Screen");
    }

    /**
     * No cart icon on the cart itself.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    private CartFragment getCartFragment() {
        // Looked up on every call rather than cached, so the retry callbacks reach whichever
        // fragment the manager holds now, including one restored after recreation. The cast
        // assumes the container holds a CartFragment.
        return (CartFragment) getSupportFragmentManager().findFragmentById(R.id.container);
    }

    @Override
    public void onUpdateRetry(int id, int quantity) {
        if (getCartFragment() != null) getCartFragment().updateQuantity(id, quantity);
    }

    @Override
    public void onRemoveRetry(LineItem lineItem) {
        if (getCartFragment() != null) getCartFragment().removeItemFromCart(lineItem.getId());
    }

    @Override
    public void onWishlistRetryButtonClicked() {
        if (getCartFragment() != null) getCartFragment().moveToWishList();
    }
}
