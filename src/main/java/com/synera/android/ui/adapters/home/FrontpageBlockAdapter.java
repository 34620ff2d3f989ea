/*
 * Lists a board's items as image blocks in a RecyclerView, each built from a single layout. The
 * constructor trims the item list to an even length before any row is counted or bound. Each
 * holder receives the board when it is created. On each bind it loads the item photo's main-size
 * image and installs a click handler that opens the item's target, then records the click together
 * with the board's id and type.
 */
package com.synera.android.ui.adapters.home;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.synera.android.R;
import com.synera.android.Utils.HomePageRedirectionUtil;
import com.synera.android.Utils.StringUtils;
import com.synera.android.Utils.Utils;
import com.synera.android.events.HomePageEvents;
import com.synera.android.models.homepage.BoardItem;
import com.synera.android.models.homepage.HomepageWidget;
import com.synera.android.ui.widgets.WrapContentDraweeView;
import com.synera.android.ui.widgets.home.BoardItemViewHolder;

import java.util.List;

public class FrontpageBlockAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    private List<BoardItem> boardItemList;
    private HomepageWidget board;

    public FrontpageBlockAdapter(HomepageWidget board) {

        this.board = board;
        this.boardItemList = this.board.getBoardItems();

        // Trimming happens in the constructor, so getItemCount and getItem already see the
        // even-length list from the first layout pass.
        makeEven();

    }

    // Drops the last item so blocks fill complete rows of two
    private void makeEven() {

        // With 5 items, index 4 is removed and 4 remain; with 0 or 6 items, nothing is removed.
        int number = this.boardItemList.size();

        boolean isEven = number % 2 == 0;
        if (isEven) return;

        this.boardItemList.remove(number - 1);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return createBlockViewHolder(parent);

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever builds BlockViewHolder.
        bindBlockViewHolder((BlockViewHolder) holder, this.getItem(position));
    }


    /**
     * Follows photo, then sizes, then the main size, so each of these must be present on every
     * bound item.
     */
    private String getPhotoUri(BoardItem item) {
        return item.getPhoto().getSizes().getMain();
    }

    public BoardItem getItem(int position) {
        return boardItemList.get(position);
    }

    @Override
    public int getItemCount() {
        return boardItemList.size();
    }

    private BlockViewHolder createBlockViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.widget_frontpage_block, parent, false);
        BlockViewHolder blockViewHolder = new BlockViewHolder(view);
        // The board is attached once per holder, so the click handler can report the board's id
        // and type without any extra lookup.
        blockViewHolder.setBoard(board);
        return blockViewHolder;
    }

    private void bindBlockViewHolder(BlockViewHolder holder, BoardItem item) {
        holder.setupBlock(item);
    }

    class BlockViewHolder extends BoardItemViewHolder {

        WrapContentDraweeView blockImage;

        TextView blockTitle;

        BlockViewHolder(View itemView) {
            super(itemView);

            blockImage = (WrapContentDraweeView) itemView.findViewById(R.id.block_image);
            blockTitle = (TextView) itemView.findViewById(R.id.block_title);
            // Resizing is turned off, so the image view keeps the size given by the layout rather
            // than adapting to the loaded image.
            blockImage.setResizeView(false);

        }

        void setupBlock(final BoardItem item) {

            String photoUrl = getPhotoUri(item);
            // The scheme is added before parsing, so the URI the image view receives has a scheme.
            Uri photoUri = Uri.parse(Utils.addHttpSchemeIfMissing(photoUrl));
            blockImage.setDiskCache(true);
            blockImage.setImageURI(photoUri);

            // A new listener is set on every bind and captures that bind's item, so a recycled row
            // never redirects to, or reports, its previous item.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The user is sent to the item's destination first, and the analytics event is
                    // tagged afterwards.
                    HomePageRedirectionUtil.redirect(view.getContext(), item);

                    HomePageEvents.tagBoardItemClicked(item, getBoardId(), getBoardType());

                }
            });

            if (StringUtils.isBlank("")) {
                blockTitle.setVisibility(View.GONE);
            } else {
                blockTitle.setVisibility(View.VISIBLE);
                blockTitle.setText("");
            }


        }
    }

}
