package com.synera.android.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import java.util.ArrayList;
import java.util.List;

/**
 * ExpandableListView whose groups can open and close with their children fading in and out. It
 * needs an AnimatedExpandableListAdapter, which marks the children of a group being expanded.
 */
public class AnimatedExpandableListView extends ExpandableListView {

    private static final long ANIMATION_DURATION = 250;

    private AnimatedExpandableListAdapter mAdapter;

    public AnimatedExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(ExpandableListAdapter adapter) {
        super.setAdapter(adapter);
        mAdapter = adapter instanceof AnimatedExpandableListAdapter ? (AnimatedExpandableListAdapter) adapter : null;
    }

    /**
     * Expands the group; its children fade in as the list lays them out.
     */
    public boolean expandGroupWithAnimation(int groupPosition) {
        if (mAdapter == null) {
            return expandGroup(groupPosition);
        }
        mAdapter.mExpandingGroup = groupPosition;
        // Layout binds the new children before the next draw, so the mark is dropped right then.
        getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                getViewTreeObserver().removeOnPreDrawListener(this);
                mAdapter.mExpandingGroup = -1;
                return true;
            }
        });
        return expandGroup(groupPosition);
    }

    /**
     * Fades out the group's visible children, then collapses it. Returns false when the group is
     * not expanded (including a position of -1).
     */
    public boolean collapseGroupWithAnimation(final int groupPosition) {
        if (groupPosition < 0 || !isGroupExpanded(groupPosition)) {
            return false;
        }
        final List<View> children = new ArrayList<>();
        int childCount = getExpandableListAdapter().getChildrenCount(groupPosition);
        for (int i = 0; i < childCount; i++) {
            int flatPosition = getFlatListPosition(getPackedPositionForChild(groupPosition, i));
            View child = getChildAt(flatPosition - getFirstVisiblePosition());
            if (child != null) {
                children.add(child);
            }
        }
        if (children.isEmpty()) {
            return collapseGroup(groupPosition);
        }
        for (View child : children) {
            child.animate().alpha(0f).setDuration(ANIMATION_DURATION);
        }
        children.get(children.size() - 1).animate().withEndAction(new Runnable() {
            @Override
            public void run() {
                collapseGroup(groupPosition);
                // Row views are recycled, so they get their opacity back.
                for (View child : children) {
                    child.setAlpha(1f);
                }
            }
        });
        return true;
    }

    /**
     * Adapter for AnimatedExpandableListView: subclasses give their children through
     * getRealChildView and getRealChildrenCount.
     */
    public static abstract class AnimatedExpandableListAdapter extends BaseExpandableListAdapter {

        private int mExpandingGroup = -1;

        public abstract View getRealChildView(int groupPosition, int childPosition, boolean isLastChild,
                                              View convertView, ViewGroup parent);

        public abstract int getRealChildrenCount(int groupPosition);

        @Override
        public final View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                                       View convertView, ViewGroup parent) {
            View view = getRealChildView(groupPosition, childPosition, isLastChild, convertView, parent);
            if (groupPosition == mExpandingGroup) {
                AlphaAnimation fadeIn = new AlphaAnimation(0f, 1f);
                fadeIn.setDuration(ANIMATION_DURATION);
                view.startAnimation(fadeIn);
            }
            return view;
        }

        @Override
        public final int getChildrenCount(int groupPosition) {
            return getRealChildrenCount(groupPosition);
        }
    }
}
