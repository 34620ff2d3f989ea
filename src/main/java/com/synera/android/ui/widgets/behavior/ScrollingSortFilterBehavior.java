/*
 * Slides a RelativeLayout vertically in step with an AppBarLayout inside a CoordinatorLayout. The
 * constructor reads the theme's action bar size once. layoutDependsOn adds any AppBarLayout as a
 * dependency, so onDependentViewChanged runs whenever the app bar moves. That method then sets the
 * child's translation from its bottom margin plus a slide distance, scaled by the app bar's Y
 * position over the toolbar height.
 */
package com.synera.android.ui.widgets.behavior;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.synera.android.R;

@SuppressWarnings("unused")
public class ScrollingSortFilterBehavior extends CoordinatorLayout.Behavior<RelativeLayout> {
    private int toolbarHeight;
    View layout;

    public ScrollingSortFilterBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
        toolbarHeight = getToolbarHeight(context);
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, RelativeLayout child, View dependency) {
        return super.layoutDependsOn(parent, child, dependency) || (dependency instanceof AppBarLayout);
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, RelativeLayout child, View dependency) {
        boolean isChanged = super.onDependentViewChanged(parent, child, dependency);

        if ((dependency instanceof AppBarLayout)) {
            int slideDistance = 0;//to decide which is the bottom most child element
            int defaultMargin = ((CoordinatorLayout.LayoutParams)child.getLayoutParams()).bottomMargin;

            // The slide distance is the third child's height minus 5 when that child exists and
            // has a non-zero height, and the whole child's height otherwise.
            if (child.getChildAt(2) != null && child.getChildAt(2).getHeight() != 0)
                slideDistance = child.getChildAt(2).getHeight() - 5;
            else
                slideDistance = child.getHeight();

            // Example: a bottom margin of 16 plus a third child 45 high gives a slide of 40 and a
            // total of 56. With the app bar at Y -28 and a toolbar of 56, the translation is -56 *
            // (-28 / 56) = 28. getY() is a float, so the ratio is not truncated.
            defaultMargin += slideDistance;

            // Slide the layout in proportion to the app bar's offset relative to the toolbar height
            child.setTranslationY(-defaultMargin * (dependency.getY() / toolbarHeight));
        }

        // Only the base behavior's result is returned, and the translation change is not added to
        // it.
        return isChanged;
    }

    /**
     * Reads the theme's actionBarSize in pixels, or 0 if the attribute is absent. recycle must
     * come after the read, since it releases the array.
     */
    public static int getToolbarHeight(Context context) {
        final TypedArray styledAttributes = context.getTheme().obtainStyledAttributes(new int[]{R.attr.actionBarSize});
        int toolbarHeight = (int)styledAttributes.getDimension(0, 0);
        styledAttributes.recycle();

        return toolbarHeight;
    }

    public void setLayout(View layout) {
        this.layout = layout;
    }
}
