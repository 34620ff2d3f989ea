package com.synera.android.ui.widgets;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.CircularProgressDrawable;

/**
 * Image view that shows a spinning MaterialProgressDrawable on a white circle. The colours and the
 * circle setting are kept and applied to every spinner drawable set on it later.
 */
public class MaterialProgressBar extends AppCompatImageView {

    private int[] mColors;
    private boolean mCircleBackgroundEnabled = true;

    public MaterialProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setImageDrawable(new MaterialProgressDrawable(context, this));
    }

    public void setColorSchemeResources(int... colorResIds) {
        mColors = new int[colorResIds.length];
        for (int i = 0; i < colorResIds.length; i++) {
            mColors[i] = ContextCompat.getColor(getContext(), colorResIds[i]);
        }
        applyStyle(getDrawable());
    }

    public void setCircleBackgroundEnabled(boolean enabled) {
        mCircleBackgroundEnabled = enabled;
        applyStyle(getDrawable());
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        applyStyle(drawable);
        super.setImageDrawable(drawable);
    }

    private void applyStyle(Drawable drawable) {
        // Called from the super constructor too, before the fields are initialised.
        if (drawable instanceof CircularProgressDrawable) {
            CircularProgressDrawable spinner = (CircularProgressDrawable) drawable;
            if (mColors != null && mColors.length > 0) {
                spinner.setColorSchemeColors(mColors);
            }
            spinner.setBackgroundColor(mCircleBackgroundEnabled ? Color.WHITE : Color.TRANSPARENT);
        }
    }
}
