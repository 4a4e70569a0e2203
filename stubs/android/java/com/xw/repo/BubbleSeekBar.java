/*
 * Stand-in for the BubbleSeekBar library's view: a SeekBar (range from android:max, 100 unless
 * set) that shows its value in a bubble above the thumb.
 */
package com.xw.repo;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * The library's BubbleSeekBar is a View set by bsb_ attributes; this stub, a SeekBar, reads none
 * and always draws the bubble, not only while dragging.
 */
public class BubbleSeekBar extends SeekBar {
    private final Paint mBubblePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mBubble = new RectF();
    private final float mDensity;

    public BubbleSeekBar(Context context) {
        this(context, null);
    }

    public BubbleSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDensity = context.getResources().getDisplayMetrics().density;
        mBubblePaint.setColor(0xFFFF7F00);
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextSize(12 * mDensity);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        setPadding(getPaddingLeft(), getPaddingTop() + (int) (28 * mDensity), getPaddingRight(), getPaddingBottom());
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int track = getWidth() - getPaddingLeft() - getPaddingRight();
        float x = getPaddingLeft() + track * (float) getProgress() / Math.max(getMax(), 1);
        mBubble.set(x - 16 * mDensity, 2 * mDensity, x + 16 * mDensity, 24 * mDensity);
        canvas.drawRoundRect(mBubble, 6 * mDensity, 6 * mDensity, mBubblePaint);
        canvas.drawText(String.valueOf(getProgress()), x, 17 * mDensity, mTextPaint);
    }
}
