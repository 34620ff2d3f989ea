package com.synera.android.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.synera.android.sharedresources.Logger;

import java.lang.reflect.Field;

/**
 * ViewPager that moves to the next page every interval once startAutoScroll is called. A touch
 * pauses it and lifting the finger resumes it; it also pauses while detached from the window.
 */
public class AutoScrollViewPager extends ViewPager {

    private static final String TAG = AutoScrollViewPager.class.getSimpleName();
    private static final long DEFAULT_INTERVAL = 1500;

    private long mInterval = DEFAULT_INTERVAL;
    private boolean mCycle = true;
    private boolean mAutoScroll = false;
    private DurationScroller mScroller;

    private final Runnable mScrollRunnable = new Runnable() {
        @Override
        public void run() {
            if (scrollOnce()) {
                postDelayed(this, mInterval);
            }
        }
    };

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        // ViewPager keeps its page scroller private; it is swapped for one whose duration can be
        // stretched for automatic moves.
        try {
            Field scrollerField = ViewPager.class.getDeclaredField("mScroller");
            scrollerField.setAccessible(true);
            mScroller = new DurationScroller(context);
            scrollerField.set(this, mScroller);
        } catch (Exception e) {
            mScroller = null;
            Logger.e(TAG, "Scroll duration factor unavailable: " + e);
        }
    }

    public void setInterval(long interval) {
        mInterval = interval;
    }

    /**
     * True wraps from the last page to the first; false stops automatic scrolling on the last page.
     */
    public void setCycle(boolean cycle) {
        mCycle = cycle;
    }

    /**
     * Automatic page moves take factor times the pager's usual duration; swipes are unchanged.
     */
    public void setAutoScrollDurationFactor(double factor) {
        if (mScroller != null) {
            mScroller.mAutoFactor = factor;
        }
    }

    public void startAutoScroll() {
        startAutoScroll((int) mInterval);
    }

    /**
     * Starts (or restarts) automatic scrolling with the first move after delayTimeInMills.
     */
    public void startAutoScroll(int delayTimeInMills) {
        mAutoScroll = true;
        removeCallbacks(mScrollRunnable);
        postDelayed(mScrollRunnable, delayTimeInMills);
    }

    /**
     * Moves one page on; returns false when automatic scrolling has ended on the last page.
     */
    private boolean scrollOnce() {
        PagerAdapter adapter = getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        if (count <= 1) {
            return true;
        }
        int next = getCurrentItem() + 1;
        if (next >= count) {
            if (mCycle) {
                setCurrentItem(0, false);
                return true;
            }
            mAutoScroll = false;
            return false;
        }
        if (mScroller != null) {
            mScroller.mUseFactor = true;
        }
        setCurrentItem(next, true);
        if (mScroller != null) {
            mScroller.mUseFactor = false;
        }
        return true;
    }

    private void pauseAutoScroll() {
        removeCallbacks(mScrollRunnable);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (mAutoScroll) {
            int action = event.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN) {
                pauseAutoScroll();
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                startAutoScroll();
            }
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mAutoScroll) {
            startAutoScroll();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        pauseAutoScroll();
        super.onDetachedFromWindow();
    }

    private static class DurationScroller extends Scroller {

        private double mAutoFactor = 1;
        private boolean mUseFactor = false;

        DurationScroller(Context context) {
            super(context, new Interpolator() {
                // The interpolator ViewPager itself uses.
                @Override
                public float getInterpolation(float t) {
                    t -= 1.0f;
                    return t * t * t * t * t + 1.0f;
                }
            });
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            super.startScroll(startX, startY, dx, dy, mUseFactor ? (int) (duration * mAutoFactor) : duration);
        }
    }
}
