package com.synera.android.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.andexert.library.RippleView;
import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.synera.android.R;
import com.synera.android.Utils.SharedPreferencesManager;
import com.synera.android.Utils.Utils;
import com.synera.android.async.CartAsync;
import com.synera.android.models.cart.Cart;
import com.synera.android.models.cart.CartItems;
import com.synera.android.models.cart.LineItem;
import com.synera.android.network.Response;
import com.synera.android.ui.fragments.LoginDialogFragment;
import com.synera.android.ui.widgets.home.CartWidget;

/**
 * Base of the app's menu screens: the toolbar (home logo, back button), the cart action with the
 * number of items in the cart, the login sheet and the way home. The cart is fetched by loadCart;
 * the response is cached (read by the home cart widget and the count) and "cart_updated" is sent.
 */
public class BaseMenuActivity extends BaseActivity implements View.OnClickListener, RippleView.OnRippleCompleteListener,
        CartAsync.CartLoader, LoginDialogFragment.PostFacebookLogin {

    private static final String TAG = BaseMenuActivity.class.getSimpleName();

    public SharedPreferencesManager mSharedPreferencesManager;
    Toolbar mToolbar;
    private View mLogoView;
    private TextView mCartCountTextView;
    private CartAsync mCartAsync;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSharedPreferencesManager = new SharedPreferencesManager(this);
    }

    /**
     * Makes R.id.toolbar the action bar with the home logo; a tap on the logo goes home. Screens
     * that want only a title clear the logo afterwards.
     */
    void initToolbar() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        mToolbar.setLogo(R.mipmap.ic_go_home);
        for (int i = 0; i < mToolbar.getChildCount(); i++) {
            View child = mToolbar.getChildAt(i);
            if (child instanceof ImageView && ((ImageView) child).getDrawable() == mToolbar.getLogo()) {
                mLogoView = child;
                mLogoView.setOnClickListener(this);
            }
        }
    }

    void setupActionBarBackButton() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_cart, menu);
        MenuItem menuItem = menu.findItem(R.id.action_cart);
        View actionView = menuItem.getActionView();
        RippleView rippleView = (RippleView) actionView.findViewById(R.id.cart_ripple_container);
        rippleView.setOnRippleCompleteListener(this);
        mCartCountTextView = (TextView) actionView.findViewById(R.id.cartCountTextView);
        showCartCount();
        return true;
    }

    @Override
    public void onComplete(RippleView rippleView) {
        if (rippleView.getId() == R.id.cart_ripple_container) {
            Intent intent = new Intent(this, CartActivity.class);
            intent.putExtra("Source", getClass().getSimpleName());
            startActivity(intent);
        }
    }

    @Override
    public void onClick(View view) {
        if (view == mLogoView) {
            goHome();
        }
    }

    /**
     * Home on its home tab; an open home screen is reused and everything above it closed.
     */
    void goHome() {
        Utils.startTabbedHomeActivityWithTarget(this, "home");
        finish();
    }

    /**
     * Opens the login sheet with the given arguments ("title", "Source"). The sheet marks itself as
     * shown; screens clear that flag before a prompt the user asked for, so automatic prompts
     * appear only once.
     */
    public void showLoginFragment(Bundle bundle) {
        if (!isFinishing() && !mSharedPreferencesManager.getLoginFragmentShown()
                && getSupportFragmentManager().findFragmentByTag(LoginDialogFragment.TAG) == null) {
            LoginDialogFragment.newInstance(bundle).show(getSupportFragmentManager(), LoginDialogFragment.TAG);
        }
    }

    /**
     * Fetches the cart (GET user/cart); the previous request, if any, is cancelled.
     */
    @Override
    public void loadCart() {
        if (mCartAsync != null) {
            mCartAsync.cancel(true);
        }
        mCartAsync = new CartAsync(this);
        mCartAsync.executeTask();
    }

    /**
     * After a login or a change made elsewhere the cart count is fetched again.
     */
    @Override
    public void loadCartCount() {
        loadCart();
    }

    @Override
    public void onCartLoaded(Response response) {
        try {
            CartItems cartItems = new Gson().fromJson(response.getBody(), CartItems.class);
            mSharedPreferencesManager.setCartResponseCache(new Gson().toJson(cartItems.getCart()));
        } catch (Exception e) {
            Crashlytics.logException(new Throwable(TAG + " Cart response issue\n" + e.toString()));
        }
        onCartChanged();
    }

    /**
     * 204 means the cart is empty, so the cache is cleared; on no connection (0) or an error the
     * cached cart stays.
     */
    @Override
    public void onEmptyCart(Response response) {
        if (response.getResponseCode() == 204) {
            mSharedPreferencesManager.cleanCartResponseCache();
            onCartChanged();
        }
    }

    private void onCartChanged() {
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("cart_updated"));
        showCartCount();
    }

    /**
     * The number of pieces (quantities summed) in the cached cart; hidden at 0.
     */
    private void showCartCount() {
        if (mCartCountTextView == null) {
            return;
        }
        int count = 0;
        try {
            Cart cart = CartWidget.getCart();
            if (cart != null && cart.getLineItems() != null) {
                for (LineItem lineItem : cart.getLineItems()) {
                    count += lineItem.getQuantity() == null ? 1 : lineItem.getQuantity();
                }
            }
        } catch (Exception e) {
            Crashlytics.logException(new Throwable(TAG + " Cart cache issue\n" + e.toString()));
        }
        mCartCountTextView.setText(String.valueOf(count));
        mCartCountTextView.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onDestroy() {
        if (mCartAsync != null) {
            mCartAsync.cancel(true);
        }
        super.onDestroy();
    }
}
