// Stand-in for flipboard's BottomSheetLayout (not served by any registry): shows one sheet view at
// the bottom; a touch above the sheet dismisses it.
package com.flipboard.bottomsheet;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class BottomSheetLayout extends FrameLayout {

    private View mSheetView;

    public BottomSheetLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The sheet appears at once and fully here, while the library slides it in to a peek height
     * and lets it be dragged.
     */
    public void showWithSheetView(View sheetView) {
        dismissSheet();
        if (sheetView.getParent() != null) {
            ((ViewGroup) sheetView.getParent()).removeView(sheetView);
        }
        mSheetView = sheetView;
        addView(sheetView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    public void dismissSheet() {
        if (mSheetView != null) {
            removeView(mSheetView);
            mSheetView = null;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mSheetView != null && ev.getActionMasked() == MotionEvent.ACTION_DOWN && ev.getY() < mSheetView.getTop()) {
            dismissSheet();
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
