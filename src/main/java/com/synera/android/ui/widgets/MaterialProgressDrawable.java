package com.synera.android.ui.widgets;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import androidx.swiperefreshlayout.widget.CircularProgressDrawable;

/**
 * Indeterminate material spinner. It spins while it is visible: ImageView reports visibility to its
 * drawable, so the spinner starts when shown and stops when hidden or detached.
 */
public class MaterialProgressDrawable extends CircularProgressDrawable {

    private static final float STROKE_WIDTH_DP = 3f;

    /**
     * @param parent the view the spinner is drawn in; the drawable animates itself through its
     *               callback, so the view is only needed by callers to pick the right context.
     */
    public MaterialProgressDrawable(Context context, View parent) {
        super(context);
        setStrokeWidth(STROKE_WIDTH_DP * context.getResources().getDisplayMetrics().density);
        setColorSchemeColors(Color.DKGRAY);
    }

    @Override
    public boolean setVisible(boolean visible, boolean restart) {
        boolean changed = super.setVisible(visible, restart);
        if (visible && !isRunning()) {
            start();
        } else if (!visible && isRunning()) {
            stop();
        }
        return changed;
    }
}
