/*
 * Hosts ReturnSelectionFragment, built from the intent extras, with a bottom "return" button. The
 * button is enabled only when the launching intent reports a returnable product count above zero.
 * Ripple completion passes the click to the fragment's onReturnClicked, and hideReturnButton lets
 * the fragment hide the button bar and shadow.
 */
package com.synera.android.ui.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.andexert.library.RippleView;
import com.synera.android.R;
import com.synera.android.sharedresources.Logger;
import com.synera.android.ui.fragments.ReturnSelectionFragment;

public class ReturnSelectionActivity extends AnimationActivity implements RippleView.OnRippleCompleteListener {

    Fragment mFragment;
    LinearLayout mReturnProductLL;
    RippleView mReturnProductRippleView;
    View mShadowView;
    Button mReturnSelectionButton;

    private static String TAG = "ReturnSelectionActivity";

    /**
     * Stays 0 when the extra is missing, which disables the return button.
     */
    private int mReturnableProductsCounter = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.AppThemeBlack);
        super.onCreate(savedInstanceState);
        Logger.d("debuglogging", TAG + " : onCreate()");
        setContentView(R.layout.activity_order_details_return);

        // The count is read only when the extra exists; an absent or zero count leads to the
        // disabled state in initViews.
        if(getIntent().hasExtra("Returnable Products Count")) {
            mReturnableProductsCounter = getIntent().getExtras().getInt("Returnable Products Count", 0);
        }

        initToolbar();
        // The count must be read before initViews, because it decides whether the click listener
        // is attached.
        initViews();
        showFragment();
    }

    private void initViews() {
        mReturnProductRippleView = (RippleView) findViewById(R.id.returnProductRippleView);
        mReturnSelectionButton = (Button) findViewById(R.id.return_selection_button);
        // The listener is registered only in the enabled branch. With no returnable products,
        // onComplete is never called from this ripple, and the button instead says there is
        // nothing to return.
        if(mReturnableProductsCounter > 0) {
            mReturnProductRippleView.setEnabled(true);
            mReturnProductRippleView.setOnRippleCompleteListener(this);
        } else {
            mReturnProductRippleView.setEnabled(false);
            mReturnSelectionButton.setText("No Returnable Products");
        }
        mShadowView = findViewById(R.id.shadowView);
        mReturnProductLL = (LinearLayout) findViewById(R.id.returnProductLL);
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(getResources().getColor(android.R.color.white));
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Select Products To Return");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void showFragment() {
        Bundle extras = getIntent().getExtras();
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        mFragment = ReturnSelectionFragment.newInstance(extras);
        fragmentTransaction.replace(R.id.container, mFragment);
        fragmentTransaction.commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onComplete(RippleView rippleView) {
        ((ReturnSelectionFragment)mFragment).onReturnClicked();
    }

    /**
     * Hides the button bar and shadow at once with GONE, so they no longer take up layout space.
     */
    public void hideReturnButton() {
        mShadowView.setVisibility(View.GONE);
        mReturnProductLL.setVisibility(View.GONE);
    }
}
