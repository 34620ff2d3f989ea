/*
 * Feeds one horizontal RecyclerView whose rows are all the same widget kind, chosen by the view
 * type passed to the constructor. The item list is untyped, and each item is cast to BoardItem,
 * LineItem or Design according to that view type when it is bound. Every holder is made by the
 * widget's static inflater and gets the board. Block widgets also take the size from setSize, and
 * story widgets take the story id list, their position, the board id and the optional scroll
 * container.
 */
package com.synera.android.ui.adapters.home;

import android.util.Log;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.synera.android.models.cart.LineItem;
import com.synera.android.models.homepage.BoardItem;
import com.synera.android.models.homepage.HomepageWidget;
import com.synera.android.models.searchResults.Design;
import com.synera.android.ui.widgets.home.BlockWidget;
import com.synera.android.ui.widgets.home.CartItemWidget;
import com.synera.android.ui.widgets.home.CircularBlockWidget;
import com.synera.android.ui.widgets.home.DesignItemWidget;
import com.synera.android.ui.widgets.home.StoryBlockWidget;

import java.util.ArrayList;
import java.util.List;

public class HorizontalRecyclerAdapter extends RecyclerView.Adapter {

    /**
     * These constants must match the element type of items: BLOCK, CIRCULAR_BLOCK and
     * STORY_COLLECTION need BoardItem, CART_ITEMS needs LineItem, and DESIGN_ITEMS needs Design.
     */
    public static final int BLOCK = 0;
    public static final int CIRCULAR_BLOCK = 1;
    public static final int CART_ITEMS = 2;
    public static final int DESIGN_ITEMS = 3;
    public static final int STORY_COLLECTION = 4;

    /**
     * Both constructors replace this list with the caller's, and it is then passed unchanged to
     * every story widget as it is bound.
     */
    private ArrayList<String> mStoryId = new ArrayList<String>();
    private List<?> items;
    private int viewType;
    private HomepageWidget board;

    /*
     * Scroll container
     */
    private RecyclerView mScrollContainer;


    public HorizontalRecyclerAdapter(int viewType, List<?> items, HomepageWidget board, ArrayList<String> mStoryid) {
        this.viewType = viewType;
        this.items = items;
        this.board = board;
        this.mStoryId = mStoryid;

    }

    public HorizontalRecyclerAdapter(int viewType, List<?> items, HomepageWidget board, ArrayList<String> mStoryid, RecyclerView mScrollContainer) {
        this.viewType = viewType;
        this.items = items;
        this.board = board;
        this.mStoryId = mStoryid;
        this.mScrollContainer = mScrollContainer;
    }

    /**
     * Only block widgets use this size. It stays null until setSize is called, and because setSize
     * triggers no refresh, rows that are already bound keep their old size.
     */
    private Float size;

    public void setSize(Float size) {
        this.size = size;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // The type here always equals the constructor's viewType, because getItemViewType returns
        // it for every position.
        switch (viewType) {
            case BLOCK:
                return createBlockWidgetHolder(parent);
            case CIRCULAR_BLOCK:
                return createCircularBlockWidget(parent);
            case STORY_COLLECTION:
                return createStoryBlockWidget(parent);
            case CART_ITEMS:
                return createCartItemWidget(parent);
            case DESIGN_ITEMS:
                return createDesignItemWidget(parent);
            default:
                return null;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // The holder cast matches the widget that onCreateViewHolder built for this same constant,
        // so each case casts to its own widget class.
        switch (getItemViewType(position)) {
            case BLOCK: {
                BoardItem item = (BoardItem) getItem(position);
                bindBlockWidget((BlockWidget) holder, item);
                break;
            }
            case CIRCULAR_BLOCK: {
                BoardItem item = (BoardItem) getItem(position);
                bindCircularBlockWidget((CircularBlockWidget) holder, item);
                break;
            }
            case CART_ITEMS: {
                LineItem item = (LineItem) getItem(position);
                bindCartItemWidget((CartItemWidget) holder, item);
                break;
            }

            case DESIGN_ITEMS: {
                Design item = (Design) getItem(position);
                bindDesignItemWidget((DesignItemWidget) holder, item);
                break;
            }

            case STORY_COLLECTION: {
                BoardItem item = (BoardItem) getItem(position);
                Log.d("StoryBLOCK", "StoryBLOCKStoryBLOCK");

                // Story rows also receive the board id and their adapter position, which the story
                // widget uses along with the shared story id list.
                bindStoryBlockWidget((StoryBlockWidget) holder, item, board.getId(), position, mStoryId);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Every position shares one type, so a CART_ITEMS adapter shows a CartItemWidget in every
        // row.
        return viewType;
    }

    public Object getItem(int position) {
        // A null or empty list gives null, and any other index is passed straight to the list.
        if (items == null || items.isEmpty()) return null;
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so RecyclerView never calls onBindViewHolder and never
        // reaches getItem.
        if (items == null) return 0;
        return items.size();
    }

    private BlockWidget createBlockWidgetHolder(ViewGroup parent) {

        BlockWidget blockWidget = BlockWidget.viewInflate(parent, false);
        blockWidget.setBoard(board);
        return blockWidget;
    }

    private void bindBlockWidget(BlockWidget holder, BoardItem item) {
        // The size is applied before the blocks are set up, and corners are always shown here,
        // whatever the layout.
        holder.setBlockSize(size);
        holder.showCardCorners(true);
        holder.setupBlocks(item);
    }

    private CircularBlockWidget createCircularBlockWidget(ViewGroup parent) {
        CircularBlockWidget circularBlockWidget = CircularBlockWidget.viewInflate(parent);
        circularBlockWidget.setBoard(board);
        return circularBlockWidget;
    }

    private StoryBlockWidget createStoryBlockWidget(ViewGroup parent) {
        // The story widget gets the scroll container at inflation, so it is fixed for the holder's
        // lifetime.
        StoryBlockWidget storyBlockWidget = StoryBlockWidget.viewInflate(parent, mScrollContainer);
        storyBlockWidget.setBoard(board);
        return storyBlockWidget;
    }

    private void bindCircularBlockWidget(CircularBlockWidget holder, BoardItem item) {
        holder.setupBlocks(item);
    }

    private void bindStoryBlockWidget(StoryBlockWidget holder, BoardItem item, int boardId, int itemPosition, ArrayList<String> mStoryId) {
        // Passes the story ids and the position along, so the widget can place this item within
        // the story collection.
        holder.setupBlocks(item, boardId, itemPosition, mStoryId);
    }

    private CartItemWidget createCartItemWidget(ViewGroup parent) {
        CartItemWidget cartItemWidget = CartItemWidget.viewInflate(parent);
        cartItemWidget.setBoard(board);
        return cartItemWidget;
    }

    private void bindCartItemWidget(CartItemWidget holder, LineItem item) {
        holder.setupCartItem(item);
    }


    private DesignItemWidget createDesignItemWidget(ViewGroup parent) {
        DesignItemWidget designItemWidget = DesignItemWidget.viewInflate(parent);
        designItemWidget.setBoard(board);
        return designItemWidget;
    }

    private void bindDesignItemWidget(DesignItemWidget holder, Design item) {
        holder.setupDesignItem(item);
    }

}
