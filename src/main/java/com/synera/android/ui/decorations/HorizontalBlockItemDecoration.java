/*
 * Sizes and spaces the items of a horizontal RecyclerView by editing each child's layout params
 * whenever offsets are requested, rather than by filling outRect. The constructors set the item
 * width as a fraction of the screen, the gap before each item except the first, and whether a lone
 * item stretches to the parent width.
 */
package com.synera.android.ui.decorations;

import android.content.res.Resources;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.synera.android.R;
import com.synera.android.Utils.DimensionUtil;

/**
 * Sets the width of the View to a fraction of the total screen width
 * and adds some gap in between them.
 * If there is only one item and singleAlign is set, it spans the parent width.
 */
public class HorizontalBlockItemDecoration extends RecyclerView.ItemDecoration {
    private float widthFactor = 1f;
    private int gap = 0;
    private boolean singleAlign = true;

    public HorizontalBlockItemDecoration(float widthFactor, int gap) {
        // A zero factor is ignored, and the default of 1 keeps items at full screen width.
        if (widthFactor != 0) {
            this.widthFactor = widthFactor;
        }
        this.gap = gap;
    }

    public HorizontalBlockItemDecoration(float widthFactor, int gap, boolean singleAlign) {
        this(widthFactor, gap);
        this.singleAlign = singleAlign;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The super call leaves outRect empty, so all spacing comes from the margins set below.
        super.getItemOffsets(outRect, view, parent, state);
        final Resources resources = view.getContext().getResources();
        // The count is read from the adapter on every call, so the last item's right margin
        // follows data changes whenever offsets are recomputed.
        final int totalCount = parent.getAdapter().getItemCount();
        final int itemPos = parent.getChildAdapterPosition(view);
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
        if (totalCount == 1 && singleAlign) {
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.leftMargin = (int) resources.getDimension(R.dimen.margin_normal);
            params.rightMargin = (int) resources.getDimension(R.dimen.margin_normal);
        } else {
            // For example, widthFactor 0.4 on a 1080 px screen gives items 432 px wide. The first
            // item gets hw_margin on the left and later items get gap, while only the last item
            // gets hw_margin on the right.
            params.width = (int) (DimensionUtil.getScreenWidth() * widthFactor);
            params.leftMargin = itemPos == 0 ? (int) resources.getDimension(R.dimen.hw_margin) : gap;
            params.rightMargin = itemPos == (totalCount - 1) ? (int) resources.getDimension(R.dimen.hw_margin) : 0;
        }
        view.setLayoutParams(params);
    }
}
