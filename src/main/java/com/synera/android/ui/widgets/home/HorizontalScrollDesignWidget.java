/*
 * A horizontal scroll board that lists designs rather than board items, reusing
 * HorizontalScrollWidget's views and layout. The constructor adds one spacing decoration, with the
 * gap read from the w_gap dimension. setupItems sets the title and the "more" button, then swaps
 * in an adapter of the DESIGN_ITEMS type.
 */
package com.synera.android.ui.widgets.home;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.synera.android.R;
import com.synera.android.models.homepage.HomepageWidget;
import com.synera.android.models.searchResults.Design;
import com.synera.android.ui.adapters.home.HorizontalRecyclerAdapter;
import com.synera.android.ui.decorations.HorizontalBlockItemDecoration;

import java.util.List;

public class HorizontalScrollDesignWidget extends HorizontalScrollWidget {

    public HorizontalScrollDesignWidget(View itemView) {
        super(itemView);
        // Added once in the constructor, because each addItemDecoration call stacks another
        // decoration.
        addItemDecoration(new HorizontalBlockItemDecoration(0.445f, (int) itemView.getContext().getResources().getDimension(R.dimen.w_gap), false));
    }

    public void setupItems(final HomepageWidget widget) {
        setTitle(widget.getName());
        setupWidgetButton(widget);

        List<Design> items = widget.getDesignItems();
        HorizontalRecyclerAdapter adapter = new HorizontalRecyclerAdapter(HorizontalRecyclerAdapter.DESIGN_ITEMS, items, widget, null);
        // swapAdapter with false changes the adapter without first forcing the existing item views
        // to be removed and recycled.
        scrollContainer.swapAdapter(adapter, false);
    }


    public static HorizontalScrollDesignWidget viewInflate(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.widget_horizontal_scroll, parent, false);
        return new HorizontalScrollDesignWidget(view);
    }
}
