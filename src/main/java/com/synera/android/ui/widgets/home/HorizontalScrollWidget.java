/*
 * Base holder for a titled card with a horizontal RecyclerView of board items and an optional
 * "more" button. The constructor finds the views, saves the card's first background, hides the
 * button and sets a horizontal LinearLayoutManager. On each bind, setupItems sets the title and
 * builds a HorizontalRecyclerAdapter from the board items. It then removes or restores the card
 * background by aspect ratio and swaps the adapter in. Subclasses reuse the package-visible views,
 * setupWidgetButton and addItemDecoration.
 */
package com.synera.android.ui.widgets.home;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.synera.android.R;
import com.synera.android.Utils.CardUtils;
import com.synera.android.Utils.HomePageRedirectionUtil;
import com.synera.android.Utils.StringUtils;
import com.synera.android.models.homepage.BoardItem;
import com.synera.android.models.homepage.HomepageWidget;
import com.synera.android.ui.adapters.home.HorizontalRecyclerAdapter;

import java.util.ArrayList;
import java.util.List;

public class HorizontalScrollWidget extends RecyclerView.ViewHolder {
    /**
     * Saved before any change, so it can be put back after hideBackground has cleared it on an
     * earlier bind.
     */
    protected Drawable cardBackground = null;
    CardView cardLayout;
    TextView widgetTitle;
    RecyclerView scrollContainer;
    TextView moreButton;

    public HorizontalScrollWidget(View itemView) {
        super(itemView);
        cardLayout = itemView.findViewById(R.id.card_layout);
        widgetTitle = itemView.findViewById(R.id.widget_title);
        scrollContainer = itemView.findViewById(R.id.scroll_container);
        moreButton = itemView.findViewById(R.id.button_more);

        cardBackground = cardLayout.getBackground();
        CardUtils.setPreLollipopConfig(cardLayout);
        // The button stays hidden unless setupWidgetButton is called, and setupItems here does not
        // call it.
        moreButton.setVisibility(View.GONE);
        setUpLayoutManager();
    }

    private void setUpLayoutManager(){
        scrollContainer.setLayoutManager(new LinearLayoutManager(scrollContainer.getContext(), RecyclerView.HORIZONTAL, false));
    }

    private void setCardLayout(boolean shouldHaveBackGround) {
        cardLayout.setBackground(shouldHaveBackGround ? cardBackground : null);
    }

    private String[] images_circular_blocks = new String[]{
            "https://assets2.shop.example/frontpages/5262/25_main_webp.webp?1521127624",
            "https://assets5.shop.example/frontpages/2808/06_main_webp.webp?1521127377",
            "https://assets2.shop.example/frontpages/5258/22_main_webp.webp?1521127614",
            "https://assets0.shop.example/frontpages/5232/18_main_webp.webp?1519654060",
            "https://assets4.shop.example/frontpages/5257/21_main_webp.webp?1519806952",
            "https://assets3.shop.example/frontpages/3849/Latest-Lehenga-Designs_main_webp.webp?1517583508",
            "https://assets2.shop.example/frontpages/3916/Anarkalis_main_webp.webp?1517583478",
            "https://assets0.shop.example/frontpages/3848/Party-Wear-Anarkalis_main_webp.webp?1517583514"
    };

    public void setupItems(HomepageWidget widget, int type){
        // Same as the three-argument form with no image URL list.
        setupItems(widget, type, null);
    }

    /**
     * The aspect ratio drives both the card background and the adapter's item size, and the new
     * adapter is swapped in last.
     */
    public void setupItems(HomepageWidget widget, int type, ArrayList<String> imagesUrl) {
        setTitle(widget.getName());
        List<BoardItem> items = widget.getBoardItems();
        HorizontalRecyclerAdapter adapter = new HorizontalRecyclerAdapter(type, items, widget, imagesUrl, scrollContainer);
        hideBackground(widget.getAspectRatio());
        adapter.setSize(widget.getAspectRatio());
        scrollContainer.swapAdapter(adapter, false);
    }

    /**
     * Shows the button only when the widget is present and both key and value are non-blank; every
     * other case hides it. The key and value are captured at bind time for use in the click
     * handler.
     */
    void setupWidgetButton(final HomepageWidget widget) {
        if(widget == null) {
            moreButton.setVisibility(View.GONE);
            return;
        }
        final String key = widget.getKey();
        final String value = widget.getValue();
        if(StringUtils.isBlank(key) || StringUtils.isBlank(value)) {
            moreButton.setVisibility(View.GONE);
            return;
        }
        moreButton.setVisibility(View.VISIBLE);
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The redirect uses the widget's name along with the captured key and value.
                HomePageRedirectionUtil.redirect(moreButton.getContext(), widget.getName(), key, value);
            }
        });
    }

    // very wide items (aspect ratio 5 or more) are shown without the card background
    private void hideBackground(float aspectRatio) {
        boolean shouldHaveBackGround = true;
        // A ratio of 5.0 removes the background, and 4.9 keeps it.
        if(aspectRatio >= 5.0f)
            shouldHaveBackGround = false;
        // The background is set on every bind, either restored or cleared, so a reused card never
        // keeps the previous item's state.
        setCardLayout(shouldHaveBackGround);
    }

    /**
     * Each call adds one more decoration, and earlier ones are kept, so subclasses call it once
     * from their constructor.
     */
    public void addItemDecoration(RecyclerView.ItemDecoration itemDecoration) {
        scrollContainer.addItemDecoration(itemDecoration);
    }

    public void setTitle(String title) {
        if (StringUtils.isBlank(title)) {
            widgetTitle.setVisibility(View.GONE);
        } else {
            widgetTitle.setVisibility(View.VISIBLE);
            widgetTitle.setText(title);
        }
    }

    /**
     * Inflates the same horizontal-scroll layout as the design variant, without attaching it to
     * the parent.
     */
    public static HorizontalScrollWidget viewInflate(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.widget_horizontal_scroll, parent, false);
        return new HorizontalScrollWidget(view);
    }
}
