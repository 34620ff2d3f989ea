/*
 * Draws its own close button. The constructor turns the fixed size into pixels and prepares two
 * paints, onMeasure reports that size, and onDraw fills the circle and strokes the cross inside
 * it.
 */
package com.synera.android.inapp;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.widget.ImageView;

/**
 * Round close button for in-app messages: a dark circle with a white cross, always 40 dp square
 * whatever size its layout params ask for.
 */
public class CloseImageView extends ImageView {

    private static final int SIZE_DP = 40;

    private final int mSize;
    private final Paint mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mCrossPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CloseImageView(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to the nearest pixel: at density 2.62, 104.8 becomes
        // 105 rather than 104.
        mSize = (int) (SIZE_DP * density + 0.5f);
        mCirclePaint.setColor(Color.argb(0xCC, 0x20, 0x20, 0x20));
        mCrossPaint.setColor(Color.WHITE);
        mCrossPaint.setStrokeWidth(2.5f * density);
        mCrossPaint.setStrokeCap(Paint.Cap.ROUND);
        setContentDescription("Close");
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Both measure specs are ignored, so the view always reports the full square.
        setMeasuredDimension(mSize, mSize);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centre = mSize / 2f;
        canvas.drawCircle(centre, centre, centre, mCirclePaint);
        // Each cross arm reaches 18% of the size from the centre, so at 80 px the lines run 14.4
        // px either side of it.
        float arm = mSize * 0.18f;
        canvas.drawLine(centre - arm, centre - arm, centre + arm, centre + arm, mCrossPaint);
        canvas.drawLine(centre - arm, centre + arm, centre + arm, centre - arm, mCrossPaint);
    }
}
