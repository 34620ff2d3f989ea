package com.synera.android.ui.widgets.home;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.synera.android.R;
import com.synera.android.Utils.SharedPreferencesManager;
import com.synera.android.Utils.StringUtils;
import com.synera.android.events.HomePageEvents;
import com.synera.android.models.homepage.BoardItem;
import com.synera.android.ui.activities.StoryActivity;
import com.synera.android.ui.widgets.WrapContentDraweeView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * Round tile of a story collection in a story row. A tap records the collection as seen (the home
 * feed sends seen ids with its next request and prunes them after the validation period), opens
 * the collection's stories and brings the next story of the row into view.
 */
public class StoryBlockWidget extends BoardItemViewHolder {

    /**
     * The pattern of the seen times, written here and parsed by HomeLongScrollFragment.
     */
    public static final String SEEN_TIME_FORMAT = "dd/MM/yyyy HH:mm:ss";

    private final WrapContentDraweeView blockImage;
    private final TextView blockText;
    private final RecyclerView mScrollContainer;

    public StoryBlockWidget(View itemView, RecyclerView scrollContainer) {
        super(itemView);
        blockImage = itemView.findViewById(R.id.block_image);
        blockText = itemView.findViewById(R.id.block_title);
        mScrollContainer = scrollContainer;
    }

    /**
     * @param itemPosition position of this tile in the row
     * @param storyIds     ids of every story collection in the row, in row order
     */
    public void setupBlocks(final BoardItem item, final int boardId, final int itemPosition, final ArrayList<String> storyIds) {
        Uri imageUri = Uri.parse(BlockWidget.getPhotoUrl(item));
        blockImage.setDiskCache(true);
        blockImage.setImageURI(imageUri);

        if (StringUtils.isBlank(item.getName())) {
            blockText.setVisibility(View.GONE);
        } else {
            blockText.setVisibility(View.VISIBLE);
            blockText.setText(item.getName());
        }

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                markSeen(v.getContext(), String.valueOf(item.getId()));
                HomePageEvents.tagBoardItemClicked(item, boardId, getBoardType());
                v.getContext().startActivity(new Intent(v.getContext(), StoryActivity.class).putExtra("storyCollectionId", item.getId()));
                if (mScrollContainer != null && storyIds != null && itemPosition + 1 < storyIds.size()) {
                    mScrollContainer.smoothScrollToPosition(itemPosition + 1);
                }
            }
        });
    }

    /**
     * Adds (or refreshes) the collection in the stored map of seen story ids to seen times.
     */
    private static void markSeen(Context context, String storyId) {
        SharedPreferencesManager preferences = new SharedPreferencesManager(context);
        Gson gson = new Gson();
        HashMap<String, String> seenStories = null;
        if (preferences.getTimeStamp() != null) {
            seenStories = gson.fromJson(preferences.getTimeStamp(), new TypeToken<HashMap<String, String>>() {}.getType());
        }
        if (seenStories == null) {
            seenStories = new HashMap<>();
        }
        seenStories.put(storyId, new SimpleDateFormat(SEEN_TIME_FORMAT).format(new Date()));
        preferences.setTimeStamp(gson.toJson(seenStories));
    }

    public static StoryBlockWidget viewInflate(ViewGroup parent, RecyclerView scrollContainer) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.widget_circular_block, parent, false);
        return new StoryBlockWidget(view, scrollContainer);
    }
}
