/*
 * Shows one product page. On first creation it fills in a default "Source" extra and places a
 * ProductDetailFragment built from the extras; after recreation it rebinds to the fragment the
 * manager restored. That fragment is both the share target and the BuyNowAddToCartClickListener,
 * so taps on the sticky buttons and the share action, which all arrive in onComplete, are routed
 * to it by view id. The fragment in turn shows or hides the button bar and sets the urgency text
 * through the listener callbacks.
 */
package com.synera.android.ui.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentTransaction;

import com.andexert.library.RippleView;
import com.flipboard.bottomsheet.BottomSheetLayout;
import com.synera.android.R;
import com.synera.android.interfaces.BuyNowAddToCartDisplayListener;
import com.synera.android.interfaces.UrgencyListener;
import com.synera.android.ui.fragments.ProductDetailFragment;

/**
 * Hosts the product page. The intent extras (productId or webDeepLink, productTitle, listingType,
 * Source, redirect_request_url, showStoryFinishedDialog) become the fragment's arguments. The
 * screen owns the sticky Buy Now / Add to Cart / Quick COD bar, the share action and the urgency
 * strip.
 */
public class ProductDetailActivity extends BaseMenuActivity implements BuyNowAddToCartDisplayListener,
        UrgencyListener {

    /** Used by the fragment when it shares a product without its image. */
    public BottomSheetLayout mBottomSheet;
    private ProductDetailFragment mProductDetailFragment;
    /**
     * Same object as mProductDetailFragment; both are set together in onCreate or showFragment,
     * before any button tap can arrive.
     */
    private BuyNowAddToCartClickListener mBuyNowAddToCartClickListener;
    /** The sticky Buy Now, Add to Cart and Quick COD buttons. */
    private RippleView[] mOptionButtons;
    /**
     * Hidden in initViews and shown only once a non-empty urgency message arrives; nothing here
     * hides it again.
     */
    private TextView mUrgencyTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_detail);
        initToolbar();
        initViews();
        // After recreation the manager has already restored the fragment, so only the references
        // are rebound; creating a new one would replace it and lose its state. A null lookup fails
        // the instanceof check and falls through to a new fragment.
        if (savedInstanceState != null
                && getSupportFragmentManager().findFragmentById(R.id.container) instanceof ProductDetailFragment) {
            mProductDetailFragment = (ProductDetailFragment) getSupportFragmentManager().findFragmentById(R.id.container);
            mBuyNowAddToCartClickListener = mProductDetailFragment;
            return;
        }
        Bundle bundle = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        if (bundle.getString("Source") == null) {
            // Example: a launch with only webDeepLink set gets Source "Web Deep Link", and one
            // with only productId gets "App". A Source given by the caller is kept.
            bundle.putString("Source", bundle.containsKey("webDeepLink") ? "Web Deep Link" : "App");
        }
        showFragment(bundle);
    }

    private void initViews() {
        mBottomSheet = (BottomSheetLayout) findViewById(R.id.bottomsheet);
        mUrgencyTextView = (TextView) findViewById(R.id.urgencyTextView);
        mUrgencyTextView.setVisibility(View.GONE);
        mOptionButtons = new RippleView[]{(RippleView) findViewById(R.id.buyNowRippleView),
                (RippleView) findViewById(R.id.addToCartRippleView), (RippleView) findViewById(R.id.quickCodRippleView)};
        for (RippleView button : mOptionButtons) {
            button.setOnRippleCompleteListener(this);
        }
    }

    private void showFragment(Bundle bundle) {
        mProductDetailFragment = ProductDetailFragment.newInstance(bundle);
        mBuyNowAddToCartClickListener = mProductDetailFragment;
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.container, mProductDetailFragment);
        fragmentTransaction.commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu_product_detail, menu);
        MenuItem menuItem = menu.findItem(R.id.action_share);
        // The share item uses a custom action view, so its ripple is wired here each time the menu
        // is created instead of going through onOptionsItemSelected.
        RippleView rippleView = (RippleView) menuItem.getActionView().findViewById(R.id.share_ripple_container);
        rippleView.setOnRippleCompleteListener(this);
        setupActionBarBackButton();
        return true;
    }

    @Override
    public void onComplete(RippleView rippleView) {
        switch (rippleView.getId()) {
            case R.id.share_ripple_container:
                mProductDetailFragment.shareProduct();
                break;
            case R.id.buyNowRippleView:
                mBuyNowAddToCartClickListener.onBuyNowClicked();
                break;
            case R.id.addToCartRippleView:
                mBuyNowAddToCartClickListener.onAddToCartClicked();
                break;
            case R.id.quickCodRippleView:
                mBuyNowAddToCartClickListener.onQuickCodClicked();
                break;
            // Ripples not handled here go to the base activity's handler.
            default:
                super.onComplete(rippleView);
        }
    }

    /**
     * The fragment asks for storage through this activity (ActivityCompat.requestPermissions), so
     * such results (no fragment index in the upper 16 bits) are handed on to it.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Example: request code 7 shifts to 0 and is forwarded, while a code with any bit set
        // above the lowest 16 is left to the superclass. The isAdded check skips a fragment that
        // is no longer attached.
        if ((requestCode >> 16) == 0 && mProductDetailFragment != null && mProductDetailFragment.isAdded()) {
            mProductDetailFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void showOptionButtonsRL() {
        setOptionButtonsVisibility(View.VISIBLE);
    }

    @Override
    public void hideOptionButtonsRL() {
        setOptionButtonsVisibility(View.GONE);
    }

    private void setOptionButtonsVisibility(int visibility) {
        for (RippleView button : mOptionButtons) {
            button.setVisibility(visibility);
        }
    }

    @Override
    public void showUrgencyMessage(String message, Integer productId) {
        // A null or empty message leaves the strip unchanged, so it stays hidden if it was never
        // shown.
        if (!TextUtils.isEmpty(message)) {
            mUrgencyTextView.setText(message);
            mUrgencyTextView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The sticky buttons of this screen call the hosted product page through this.
     */
    public interface BuyNowAddToCartClickListener {

        void onBuyNowClicked();

        void onAddToCartClicked();

        void onQuickCodClicked();
    }
}
