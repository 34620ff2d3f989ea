/*
 * Shows a front-page board as a two-column grid of blocks inside a card, filled by a
 * FrontpageBlockAdapter built from the widget. setupBlock sets the title, installs a new grid
 * layout manager with vertical scrolling turned off, and then sets the adapter. The inner
 * FrontpageItemDecoration places gaps only between cells, and CustomGridLayoutManager is a
 * GridLayoutManager whose vertical scrolling can be switched off.
 */
package com.synera.android.ui.widgets.home;

import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.synera.android.R;
import com.synera.android.Utils.CardUtils;
import com.synera.android.Utils.DensityUtils;
import com.synera.android.Utils.StringUtils;
import com.synera.android.models.homepage.HomepageWidget;
import com.synera.android.ui.adapters.home.FrontpageBlockAdapter;

public class FrontpageWidget extends RecyclerView.ViewHolder {
    private TextView widgetTitle;
    private RecyclerView blockLayout;
    private CardView cardLayout;
    private FrontpageItemDecoration decor;

    public FrontpageWidget(View itemView) {
        super(itemView);
        cardLayout = itemView.findViewById(R.id.card_layout);
        widgetTitle = itemView.findViewById(R.id.widget_title);
        blockLayout = itemView.findViewById(R.id.block_layout);
        CardUtils.setPreLollipopConfig(cardLayout);
    }

    private void setupLayoutManager() {
        // A new two-span layout manager is made on each bind and replaces the earlier one.
        CustomGridLayoutManager layoutManager = new CustomGridLayoutManager(blockLayout.getContext(), 2);
        layoutManager.setScrollEnabled(false);
        blockLayout.setLayoutManager(layoutManager);
    }

    /**
     * Builds one decoration lazily and then reuses it. Later calls ignore their argument, so the
     * first offset stays in effect.
     */
    private FrontpageItemDecoration getDecoration(int top) {
        if(decor == null)
            decor = new FrontpageItemDecoration(top);
        return decor;
    }

    public void setTitle(String title) {
        if(StringUtils.isBlank(title)) {
            widgetTitle.setVisibility(View.GONE);
        } else {
            widgetTitle.setVisibility(View.VISIBLE);
            widgetTitle.setText(title);
        }
    }

    public void setupBlock(HomepageWidget widget) {
        setTitle(widget.getName());
        setupLayoutManager();
        widget.getBoardItems();
        blockLayout.setAdapter(new FrontpageBlockAdapter(widget));
    }

    public static FrontpageWidget viewInflate(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.widget_frontpage, parent, false);
        return new FrontpageWidget(view);
    }

    /**
     * Puts gaps between grid cells and none on the grid's outer edges. Two neighbouring cells in a
     * row end up 2 × offset apart.
     */
    public class FrontpageItemDecoration extends RecyclerView.ItemDecoration {

        private int offset = 0;

        FrontpageItemDecoration(int offset) {
            // The dp value is turned into pixels once, when the decoration is built.
            this.offset = DensityUtils.getPxFromDp(offset);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);

            int position = parent.getChildAdapterPosition(view);
            int itemsCount = parent.getAdapter().getItemCount();

            // Every side starts from zero, so only the sides set below get the offset.
            outRect = reformatRect(outRect);

            // two-column grid: even positions are in the left column
            if(position % 2 == 0) {
                // A left cell gets its gap on the right and a right cell on the left, so the
                // grid's outer edges stay flush.
                outRect.left = 0;
                outRect.right = offset;
            } else {
                outRect.left = offset;
                outRect.right = 0;
            }

            // Positions 0 and 1 form the first row, which gets no top gap.
            if(position != 0 && position != 1)
                outRect.top = offset;

            // The last two positions get no bottom gap. With 6 items, positions 4 and 5 skip it
            // and positions 0 to 3 get one.
            if(position != (itemsCount - 1) && position != (itemsCount - 1) - 1)
                outRect.bottom = offset;

        }

        /**
         * Zeroes the given Rect in place and returns that same object.
         */
        private Rect reformatRect(Rect outRect) {
            outRect.right = 0;
            outRect.left = 0;
            outRect.top = 0;
            outRect.bottom = 0;
            return outRect;
        }
    }

    public class CustomGridLayoutManager extends GridLayoutManager {
        private boolean isScrollEnabled = true;

        public CustomGridLayoutManager(Context context, int spanCount) {
            super(context, spanCount);
        }

        public void setScrollEnabled(boolean flag) {
            this.isScrollEnabled = flag;
        }

        @Override
        public boolean canScrollVertically() {
            // Scrolling is allowed only when the flag is on and the base grid could scroll.
            return isScrollEnabled && super.canScrollVertically();
        }
    }
}
