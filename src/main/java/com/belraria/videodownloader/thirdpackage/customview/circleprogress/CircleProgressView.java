/*
 * Draws a white ring whose arc grows clockwise from twelve o'clock with the percent passed to
 * setValue, which triggers a redraw.
 */
package com.belraria.videodownloader.thirdpackage.customview.circleprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class CircleProgressView extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mPercent;

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(6);
        mPaint.setColor(Color.WHITE);
    }

    // percent: 0..100
    public void setValue(float percent) {
        mPercent = percent;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The 3-pixel inset is half the stroke width of 6, which keeps the stroke inside the view.
        // A value of 25 sweeps 90 degrees starting at -90.
        canvas.drawArc(3, 3, getWidth() - 3, getHeight() - 3, -90, 360 * mPercent / 100, false, mPaint);
    }
}
