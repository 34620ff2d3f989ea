/*
 * Lets a screen learn whether the soft keyboard is open by comparing this layout's measured height
 * with the window's usable height each time it is measured. The context must be an Activity, since
 * onMeasure casts it. Example: screen 1920, top 72, measured 1000 leaves 848, so the listener
 * hears true.
 */
package com.synera.android.Utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class DetectSoftKeyboard extends LinearLayout {

    private Listener listener;

    public static interface Listener {
        public void onSoftKeyboardShown(boolean isShowing);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public DetectSoftKeyboard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int measuredHeight = View.MeasureSpec.getSize(heightMeasureSpec);
        Activity activity = (Activity) getContext();
        Rect rect = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        int statusBarHeight = rect.top;
        int screenHeight = activity.getWindowManager().getDefaultDisplay().getHeight();
        // The keyboard counts as shown when more than 128px of screen height is taken from this layout
        boolean isKeyboardShown = (screenHeight - statusBarHeight) - measuredHeight > 128;

        // The listener is called on every measure pass, before super.onMeasure, so it may be told
        // the same state repeatedly.
        if (listener != null) {
            listener.onSoftKeyboardShown(isKeyboardShown);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
