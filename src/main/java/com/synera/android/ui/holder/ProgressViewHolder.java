/*
 * Holds the views of a bottom progress-and-retry row in a RecyclerView, looked up once so the
 * adapter can show or hide the no-internet panel, the progress wheel and the retry button on bind.
 */
package com.synera.android.ui.holder;

import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.andexert.library.RippleView;
import com.synera.android.R;
import com.synera.android.ui.widgets.MaterialProgressBar;

public class ProgressViewHolder extends RecyclerView.ViewHolder {

    public LinearLayout noInternetBottom;
    public LinearLayout progressWheelBottomLL;
    public MaterialProgressBar progressWheelBottom;
    public RippleView retryButtonRippleView;

    public ProgressViewHolder(View v) {
        super(v);

        noInternetBottom = (LinearLayout) v.findViewById(R.id.noInternetLL);

        progressWheelBottomLL = (LinearLayout) v.findViewById(R.id.progressWheelLL);
        progressWheelBottom = (MaterialProgressBar) v.findViewById(R.id.progressWheel);
        // The wheel color is set once here, so every bind reuses it.
        progressWheelBottom.setColorSchemeResources(R.color.progress_wheel_color);

        retryButtonRippleView = (RippleView) v.findViewById(R.id.retry_button_ripple_container);
    }

}
