/*
 * A LinearLayoutManager whose smooth scrolls run at a configurable speed. smoothScrollToPosition
 * builds a LinearSmoothScroller that takes its scroll direction from this manager and divides the
 * stock time per pixel by factor.
 */
package com.synera.android.ui.widgets.behavior;

import android.content.Context;
import android.graphics.PointF;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

public class VariableScrollSpeedLinearLayoutManager extends LinearLayoutManager {
    /**
     * Divisor for the scroll time per pixel. The default of 1 keeps the stock speed, 2 halves the
     * time per pixel and 0.5 doubles it.
     */
    private float factor = 1f;


    @SuppressWarnings("unused")
    public VariableScrollSpeedLinearLayoutManager(Context context) {
        super(context);
    }

    @SuppressWarnings("unused")
    public VariableScrollSpeedLinearLayoutManager(Context context, float newFactor) {
        super(context);
        this.factor = newFactor;
    }


    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        // create new linear smooth scroller

        LinearSmoothScroller linearSmoothScroller = new LinearSmoothScroller(recyclerView.getContext()) {

            // scroll direction comes from this layout manager
            @Override
            public PointF computeScrollVectorForPosition(int targetPosition) {
                return VariableScrollSpeedLinearLayoutManager.this.computeScrollVectorForPosition(targetPosition);
            }

            // a larger factor scrolls faster
            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                // Example: if the stock value is 0.1 ms per pixel and factor is 4, each pixel
                // takes 0.025 ms, so the scroll runs four times as fast.
                return super.calculateSpeedPerPixel(displayMetrics) / factor;
            }
        };
        // The target must be set before startSmoothScroll hands the scroller to the RecyclerView.
        linearSmoothScroller.setTargetPosition(position);
        startSmoothScroll(linearSmoothScroller);
    }
}
