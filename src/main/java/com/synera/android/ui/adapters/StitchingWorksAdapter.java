/*
 * Feeds an animated expandable list of question-and-answer groups. Each group shows a title, and
 * each child shows a bulleted question with optional answer text and an optional answer image.
 * setData must run before the list asks for counts or items, because mGroupItems stays null until
 * then and every count and lookup reads it. Views are reused through holder objects kept in each
 * view's tag. Tapping a child's image opens ZoomInAndZoomOutActivity with a one-image list built
 * from the image URL.
 */
package com.synera.android.ui.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.synera.android.R;
import com.synera.android.Utils.Utils;
import com.synera.android.models.productDetail.Image;
import com.synera.android.models.productDetail.Sizes;
import com.synera.android.ui.activities.ZoomInAndZoomOutActivity;
import com.synera.android.ui.fragments.StitchingWorksDialogFragment;
import com.synera.android.ui.widgets.AnimatedExpandableListView;
import com.synera.android.ui.widgets.WrapContentDraweeView;

import java.util.ArrayList;
import java.util.List;

public class StitchingWorksAdapter extends AnimatedExpandableListView.AnimatedExpandableListAdapter {
    private LayoutInflater mLayoutInflater;
    private List<StitchingWorksDialogFragment.GroupItem> mGroupItems;
    /**
     * Put before each question's text.
     */
    private String bullets = "\u25CF ";

    public StitchingWorksAdapter(Context context) {
        mLayoutInflater = LayoutInflater.from(context);
    }

    public void setData( List<StitchingWorksDialogFragment.GroupItem> GroupItemList){
        mGroupItems = GroupItemList;
    }


    /**
     * Called through the animated list's adapter base for child rows; getChild supplies the item
     * from the group's items list.
     */
    @Override
    public   View getRealChildView(int groupPosition, int childPosition, boolean isLastChild,
                        View convertView, ViewGroup parent) {
        final ChildHolder childHolder;
        final StitchingWorksDialogFragment.ChildItem chidChildItem = (StitchingWorksDialogFragment.ChildItem) getChild(groupPosition, childPosition);

        // A new row is inflated and its views are cached in a ChildHolder set as its tag, while a
        // recycled row reuses its tag. Every view below is set on each call, which replaces
        // content left from an earlier child.
        if (convertView == null) {
            childHolder = new ChildHolder();
            convertView = mLayoutInflater.inflate(R.layout.list_item_stitching, parent, false);
            childHolder.mQuestionTextView = (TextView) convertView.findViewById(R.id.questionTextView);
            childHolder.mAnswerTextView = (TextView) convertView.findViewById(R.id.answerTextView);
            childHolder.mAnswerImageView = (WrapContentDraweeView) convertView.findViewById(R.id.answerImageView);
            convertView.setTag(childHolder);
        } else {
            childHolder = (ChildHolder) convertView.getTag();
        }
        childHolder.mQuestionTextView.setText(bullets + chidChildItem.question);

        // A null or empty answer hides the text view; equalsIgnoreCase against "" works here as an
        // emptiness check.
        if (chidChildItem.answer == null || chidChildItem.answer.equalsIgnoreCase("")) {
            childHolder.mAnswerTextView.setVisibility(View.GONE);
        } else {
            childHolder.mAnswerTextView.setVisibility(View.VISIBLE);
            childHolder.mAnswerTextView.setText(chidChildItem.answer);
        }

        if (chidChildItem.imageUrl == null || chidChildItem.imageUrl.equalsIgnoreCase("")) {
            childHolder.mAnswerImageView.setVisibility(View.GONE);
        } else {
            childHolder.mAnswerImageView.setVisibility(View.VISIBLE);
            Uri uri = Uri.parse(Utils.addHttpSchemeIfMissing(chidChildItem.imageUrl));
            childHolder.mAnswerImageView.setImageURI(uri);
        }

        // Opens the answer image in the zoomable viewer
        childHolder.mAnswerImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (chidChildItem.imageUrl != null && !chidChildItem.imageUrl.equalsIgnoreCase("")) {
                    Context context = childHolder.mAnswerImageView.getContext();
                    ArrayList<Image> imageList = new ArrayList<>();
                    Image image = new Image();
                    // The URL is stored as the original size of a single Image and is passed as a
                    // serializable ArrayList under the "getimg" extra.
                    Sizes sizes = new Sizes();
                    sizes.setOriginal(chidChildItem.imageUrl);
                    image.setSizes(sizes);
                    imageList.add(image);

                    Intent intentZoom = new Intent(context, ZoomInAndZoomOutActivity.class);
                    Bundle bundle = new Bundle();
                    // Position 0 selects the only image in the list.
                    int position = 0;
                    bundle.putInt("position", position);
                    bundle.putSerializable("getimg", imageList);
                    intentZoom.putExtras(bundle);
                    context.startActivity(intentZoom);
                }
            }
        });

        return convertView;
    }

    private static class ChildHolder {
        TextView mQuestionTextView, mAnswerTextView;
        WrapContentDraweeView mAnswerImageView;
    }

    @Override
    public int getRealChildrenCount(int groupPosition) {
        // Each group's child count is the size of its items list, read at call time.
        return mGroupItems.get(groupPosition).items.size();
    }

    @Override
    public int getGroupCount() {
        return mGroupItems.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mGroupItems.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return mGroupItems.get(groupPosition).items.get(childPosition);
    }

    /**
     * Every group id and child id is 0, which goes with hasStableIds returning false.
     */
    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                             ViewGroup parent) {
        GroupHolder holder;
        StitchingWorksDialogFragment.GroupItem groupItem = (StitchingWorksDialogFragment.GroupItem) getGroup(groupPosition);
        if (convertView == null) {
            holder = new GroupHolder();
            convertView = mLayoutInflater.inflate(R.layout.group_item, parent, false);
            holder.title = (TextView) convertView.findViewById(R.id.textTitle);
            convertView.setTag(holder);
        } else {
            holder = (GroupHolder) convertView.getTag();
        }
        // Capitalise the first letter of the group title
        if (groupItem.title.length() > 0) {
            // The title is rewritten inside the GroupItem itself, so "lining" becomes "Lining" and
            // later binds find it already capitalised. An empty title is left as it is.
            groupItem.title = String.valueOf(groupItem.title.charAt(0)).toUpperCase() +
                    groupItem.title.subSequence(1, groupItem.title.length());
        }

        holder.title.setText(groupItem.title);

        return convertView;
    }

    /**
     * Children report as not selectable; the answer image handles its own clicks.
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }


    private static class GroupHolder {
        TextView title;
    }
}
