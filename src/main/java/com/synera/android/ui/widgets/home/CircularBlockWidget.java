/*
 * Binds one board item as an image with an optional caption. The image URL comes from
 * BlockWidget.getPhotoUrl, and a tap anywhere on the item redirects through
 * HomePageRedirectionUtil. The tap also logs the click with the board id and board type kept by
 * the BoardItemViewHolder base.
 */
package com.synera.android.ui.widgets.home;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.synera.android.R;
import com.synera.android.Utils.HomePageRedirectionUtil;
import com.synera.android.Utils.StringUtils;
import com.synera.android.events.HomePageEvents;
import com.synera.android.models.homepage.BoardItem;
import com.synera.android.ui.widgets.WrapContentDraweeView;

public class CircularBlockWidget extends BoardItemViewHolder{

    private WrapContentDraweeView blockImage;
    private TextView blockText;

    public CircularBlockWidget(View itemView) {
        super(itemView);
        blockImage = itemView.findViewById(R.id.block_image);
        blockText = itemView.findViewById(R.id.block_title);
    }

    public void setupBlocks(final BoardItem item) {

        Uri imageUri = Uri.parse(BlockWidget.getPhotoUrl(item));
        blockImage.setDiskCache(true);
        blockImage.setImageURI(imageUri);

        // The listener is replaced on every bind and captures the final item, so a tap always acts
        // on the item from the latest bind.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HomePageRedirectionUtil.redirect(v.getContext(), item);
                HomePageEvents.tagBoardItemClicked(item, getBoardId(), getBoardType());
            }
        });
        setTitle(item.getName());
    }

    /**
     * Shown or hidden in both branches so a reused holder never keeps a caption or a GONE state
     * from an earlier item.
     */
    public void setTitle(String title) {
        if(StringUtils.isBlank(title)) {
            blockText.setVisibility(View.GONE);
        } else {
            blockText.setVisibility(View.VISIBLE);
            blockText.setText(title);
        }
    }

    public static CircularBlockWidget viewInflate(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.widget_circular_block, parent, false);
        return new CircularBlockWidget(view);
    }
}
