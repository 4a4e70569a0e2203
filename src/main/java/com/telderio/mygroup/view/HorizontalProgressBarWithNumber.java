/*
 * Draws as a standard horizontal ProgressBar, then paints the current progress value over it. The
 * number sits at the fill edge but is kept inside the padding.
 */
package com.telderio.mygroup.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Horizontal progress bar that writes its progress as a number at the end of the filled part;
 * setSuccess turns the bar green.
 */
public class HorizontalProgressBarWithNumber extends ProgressBar {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public HorizontalProgressBarWithNumber(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
        mPaint.setColor(Color.DKGRAY);
        // 12 times the scaled density gives a 12sp text size, which follows the user's font size
        // setting.
        mPaint.setTextSize(12 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    public void setSuccess() {
        // SRC_IN keeps the drawable's shape and paints it opaque green; invalidate then redraws
        // the bar.
        getProgressDrawable().setColorFilter(0xFF4CAF50, PorterDuff.Mode.SRC_IN);
        invalidate();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        String text = String.valueOf(getProgress());
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        // This is the fill edge in pixels from the left padding, and a max of 0 gives 0 instead of
        // a division by zero. With 200 px inside the padding, progress 50 of 100 gives 100.
        float end = getMax() > 0 ? width * getProgress() / getMax() : 0;
        // Keeps the text from running past the right padding: with no padding, progress 100 of 100
        // gives an end of 200, but a 14 px wide label starts at 186.
        float x = Math.min(getPaddingLeft() + end, getWidth() - getPaddingRight() - mPaint.measureText(text));
        // ascent is negative, so subtracting half of descent plus ascent puts the middle of the
        // text on the view's middle line.
        float y = getHeight() / 2f - (mPaint.descent() + mPaint.ascent()) / 2f;
        canvas.drawText(text, Math.max(x, getPaddingLeft()), y, mPaint);
    }
}
