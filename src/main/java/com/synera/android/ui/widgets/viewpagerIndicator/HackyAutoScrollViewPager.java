package com.synera.android.ui.widgets.viewpagerIndicator;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.synera.android.sharedresources.Logger;
import com.synera.android.ui.widgets.AutoScrollViewPager;

/**
 * AutoScrollViewPager that survives the "pointerIndex out of range" IllegalArgumentException
 * ViewPager can throw on multi-touch gestures; such an event is simply not intercepted.
 */
public class HackyAutoScrollViewPager extends AutoScrollViewPager {

    private static final String TAG = HackyAutoScrollViewPager.class.getSimpleName();

    public HackyAutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        try {
            return super.onInterceptTouchEvent(event);
        } catch (IllegalArgumentException e) {
            Logger.e(TAG, "onInterceptTouchEvent: " + e);
            return false;
        }
    }
}
