package com.synera.android.ui.widgets.behavior;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;

/**
 * Scrolling view behavior that also keeps the view's bottom padding equal to the
 * AppBarLayout's remaining scroll offset, so content at the bottom of the view
 * is not pushed off screen while the app bar is expanded.
 */
public class FixScrollingFooterBehavior extends AppBarLayout.ScrollingViewBehavior {

    private AppBarLayout appBarLayout;

    /** For creating the behavior in code. */
    public FixScrollingFooterBehavior() {
        super();
    }

    /** Used when the behavior is inflated from a layout. */
    public FixScrollingFooterBehavior(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onDependentViewChanged(final CoordinatorLayout parent, final View child,
            final View dependency) {
        // Get the reference the dependency (AppBarLayout)
        if (this.appBarLayout == null) {
            // The first dependency seen is cached and reused on every later call.
            this.appBarLayout = (AppBarLayout) dependency;
        }
        // The super will handle scrolling
        final boolean result = super.onDependentViewChanged(parent, child, dependency);

        // Pad the bottom of the view by the app bar's remaining scroll offset
        final int appBarBottomScrollRange = calculateBottomPadding(this.appBarLayout);
        // Padding is reset only when the value differs, so an unmoving app bar triggers no extra
        // layout pass.
        final boolean paddingChanged = appBarBottomScrollRange != child.getPaddingBottom();
        if (paddingChanged) {
            child.setPadding(child.getPaddingLeft(), child.getPaddingTop(),
                    child.getPaddingRight(), appBarBottomScrollRange);
            child.requestLayout();
        }
        // Returning true tells CoordinatorLayout that the child changed, including when only its
        // padding did.
        return result || paddingChanged;
    }

    private int calculateBottomPadding(final AppBarLayout appBarLayout) {
        // getTop() runs from 0 when expanded to minus the total range when collapsed. With a range
        // of 168 px, the padding is 168 expanded and 0 collapsed.
        return appBarLayout.getTotalScrollRange() + appBarLayout.getTop();
    }
}
