// Stand-in for badoualy's StepperIndicator (not served by any registry): a row of step circles
// joined by a line; steps up to the pager's current page are filled.
package com.badoualy.stepperindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class StepperIndicator extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mRadius;
    private int mStepCount = 1;
    private int mCurrentStep;

    public StepperIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRadius = 8 * getResources().getDisplayMetrics().density;
        mPaint.setColor(Color.GRAY);
        mPaint.setStrokeWidth(mRadius / 4);
    }

    public void setStepCount(int stepCount) {
        mStepCount = Math.max(1, stepCount);
        requestLayout();
        invalidate();
    }

    /** Follows the pager's page; the step count is set by the caller. */
    public void setViewPager(ViewPager pager) {
        mCurrentStep = pager.getCurrentItem();
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                mCurrentStep = position;
                invalidate();
            }
        });
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (3 * mRadius) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = getPaddingLeft() + mRadius * 1.5f;
        float span = getWidth() - getPaddingRight() - mRadius * 1.5f - left;
        float y = getHeight() / 2f;
        float gap = mStepCount > 1 ? span / (mStepCount - 1) : 0;
        for (int i = 0; i < mStepCount; i++) {
            float x = mStepCount > 1 ? left + i * gap : getWidth() / 2f;
            mPaint.setStyle(i <= mCurrentStep ? Paint.Style.FILL : Paint.Style.STROKE);
            canvas.drawCircle(x, y, mRadius, mPaint);
            if (i > 0) {
                canvas.drawLine(x - gap + mRadius, y, x - mRadius, y, mPaint);
            }
        }
    }
}
