/*
 * Shows the return-reasons list fragment, built from the intent extras, under a toolbar, with a
 * bottom button bar and shadow that start hidden. When the button's ripple finishes, the click is
 * passed to the fragment's onReturnProductClicked. The fragment side uses showButton and
 * hideButton to queue fade animations into one shared AnimationSet.
 */
package com.synera.android.ui.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationSet;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.andexert.library.RippleView;
import com.synera.android.R;
import com.synera.android.Utils.AnimationUtil;
import com.synera.android.ui.fragments.userProfileFragments.ReturnReasonsListFragment;

public class ReturnReasonsActivity extends AnimationActivity implements RippleView.OnRippleCompleteListener {

    private RippleView mCancelOrderRippleView;
    Fragment mFragment;
    private View mShadowView;
    LinearLayout mCancelOrderLL;
    AnimationSet mAnimationSet;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate so it applies to the inflated layout.
        setTheme(R.style.AppThemeBlack);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_return_reasons);
        mAnimationSet = new AnimationSet(false);
        // The fragment is created before initViews, and mFragment is set here, before any ripple
        // click can reach onReturnProductClicked.
        initToolbar();
        showFragment();
        initViews();
    }

    private void initViews() {
        mCancelOrderRippleView = (RippleView) findViewById(R.id.cancelOrderRippleView);
        mCancelOrderRippleView.setOnRippleCompleteListener(this);
        mCancelOrderLL = (LinearLayout) findViewById(R.id.cancelOrderLL);
        mShadowView = findViewById(R.id.shadowView);
        // The button bar and shadow start hidden; only the animation calls below work on them
        // afterwards.
        mCancelOrderLL.setVisibility(View.GONE);
        mShadowView.setVisibility(View.GONE);
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(getResources().getColor(android.R.color.white));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Order Return");
    }

    private void showFragment() {
        Bundle extras = getIntent().getExtras();
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        mFragment = ReturnReasonsListFragment.newInstance(extras);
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
    public void onBackPressed() {
        // Calls finish after the default back handling, so the screen is closed even if a fragment
        // back stack would otherwise keep it open.
        super.onBackPressed();
        finish();
    }

    @Override
    public void onComplete(RippleView rippleView) {
        // Only the ripple around the bottom button triggers an action; other ripple ids are
        // ignored.
        switch (rippleView.getId()) {
            case R.id.cancelOrderRippleView:
                onReturnProductClicked();
                break;
        }
    }

    /**
     * The cast holds because showFragment always puts a ReturnReasonsListFragment in mFragment.
     */
    private void onReturnProductClicked() {
        ((ReturnReasonsListFragment)mFragment).onReturnProductClicked();
    }

    public void showButton() {
        // Reset clears the shared set's state before new fades are added. Showing fades in both
        // the shadow and the bar; hiding fades out only the bar.
        mAnimationSet.reset();
        mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mShadowView));
        mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mCancelOrderLL));
    }

    public void hideButton() {
        mAnimationSet.reset();
        mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mCancelOrderLL));
    }
}
