/*
 * Supplies the pages of a banner pager, turning each of a board's items into a block widget. Each
 * page view carries its BlockWidget in its tag, so recycled views skip inflation and are only
 * re-sized and re-bound. When looping is on, the page count is multiplied and every pager position
 * is folded back onto the real item list by modulo, so swiping seems endless.
 */
package com.synera.android.ui.adapters.home;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.synera.android.R;
import com.synera.android.Utils.Utils;
import com.synera.android.models.homepage.BoardItem;
import com.synera.android.models.homepage.HomepageWidget;
import com.synera.android.ui.widgets.RecyclingPagerAdapter;
import com.synera.android.ui.widgets.home.BlockWidget;

import java.util.List;

public class BannerAdapter extends RecyclingPagerAdapter {

    private String[] images = {
            "https://assets2.cdn.example/banner_sliders/4334/Lavender---romantic-yet-elegant_main_webp.webp?1519637825",
            "https://assets5.cdn.example/banner_sliders/4336/Pink-is-the-Winner-Again_main_webp.webp?1520847121",
            "https://assets3.cdn.example/banner_sliders/4335/Sky-Blue----A-fresh-color-of-serenity_main_webp.webp?1520849354",
            "https://assets5.cdn.example/banner_sliders/4337/This-spring-is-all-about-Vibrance.-Yellow-is-In._main_webp.webp?1520847126",
            "https://assets4.cdn.example/banner_sliders/3146/2018-01-17_main_webp.webp?1516259554",
            "https://assets0.cdn.example/banner_sliders/2914/2018-02-19_main_webp.webp?1519114048",
            "https://assets0.cdn.example/banner_sliders/4435/15_main_webp.webp?1520864945"
    };

    private List<BoardItem> boardItems;
    private Boolean infiniteLoop;
    private int layout = 0;
    private HomepageWidget board;

    /**
     * Reads the item list from the board once, so the board must be non-null, and the item count
     * is fixed by the list this returns.
     */
    public BannerAdapter(Boolean infiniteLoop, int layout, HomepageWidget board) {
        this.infiniteLoop = infiniteLoop;
        this.layout = layout;
        this.board = board;
        this.boardItems = board.getBoardItems();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup container) {

        BoardItem boardItem = getItem(position);
        BlockWidget blockWidget;

        // A new view gets its BlockWidget and board once and stores the widget in the tag; a
        // recycled view gets the same widget back from the tag, so board setup is not repeated.
        if (convertView == null) {
            convertView = LayoutInflater.from(container.getContext()).inflate(R.layout.widget_block, container, false);
            blockWidget = new BlockWidget(convertView, false);
            blockWidget.setBoard(board);
            convertView.setTag(blockWidget);
        } else {
            blockWidget = (BlockWidget) convertView.getTag();
        }

        // The banner size is only forced on pre-Lollipop devices; newer ones keep whatever size
        // the widget already has.
        if (Utils.isPreLollipop()) {
            blockWidget.setBannerSize();
        }
        // Layout 0, the default, shows card corners; any other layout value hides them.
        blockWidget.showCardCorners(layout == 0);
        blockWidget.setupBlocks(boardItem);

        return convertView;
    }

    public int getItemCount() {
        return boardItems.size();
    }

    /**
     * With 7 items and looping on, the pager reports 7000 pages; with looping off, it reports 7.
     */
    @Override
    public int getCount() {
        // Infinite loop
        return isInfiniteLoop() ? getItemCount() * 1000 : getItemCount();
    }

    /**
     * Maps a pager position to a list index, e.g. position 15 with 7 items gives index 1; an empty
     * list reports 0 pages, so no position reaches here.
     */
    private int getPosition(int position) {
        // Infinite loop
        return isInfiniteLoop() ? position % getItemCount() : position;
    }

    private BoardItem getItem(int position) {
        return boardItems.get(getPosition(position));
    }

    /**
     * @return infiniteLoop
     */
    public boolean isInfiniteLoop() {
        return infiniteLoop;
    }
}
