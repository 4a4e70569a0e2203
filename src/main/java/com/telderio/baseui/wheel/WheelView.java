/*
 * A picker wheel drawn by hand: one cached view per adapter item is measured once, and onDraw
 * places each one near the centre row by its distance from mCurrentItem plus mScrollingOffset.
 * Touches go to a GestureDetector. Drags call doScroll directly, while flings and snap-back run
 * through a Scroller whose positions computeScroll turns into doScroll deltas. doScroll keeps
 * mScrollingOffset under one item height by moving mCurrentItem as whole items pass, and justify
 * snaps any leftover offset to the nearest item once the finger is up and the scroller is idle.
 */
package com.telderio.baseui.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Scroller;

import com.telderio.baseui.wheel.adapter.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical picker wheel: the adapter's items scroll past a centre row, and the item there is
 * the current one. Drags and flings scroll it and settle on an item; a tap picks the item tapped.
 */
public class WheelView extends View {

    private WheelViewAdapter mAdapter;
    private int mCurrentItem;
    private int mVisibleItems = 5;
    /**
     * Height of one row, taken from the current item's measured view; 0 means not yet measured,
     * and drawing, scrolling and taps all wait until it is set.
     */
    private int mItemHeight;
    /**
     * Pixel shift of all rows from their rest place; a positive value moves rows down, showing
     * earlier items.
     */
    private int mScrollingOffset;
    /**
     * Last Scroller y fed to doScroll; reset to 0 before each fling or snap because those start at
     * 0.
     */
    private int mLastScrollY;
    private boolean mTouching;
    private final SparseArray<View> mItemViews = new SparseArray<View>();
    private final List<OnWheelChangedListener> mChangingListeners = new ArrayList<OnWheelChangedListener>();
    private final List<OnWheelClickedListener> mClickingListeners = new ArrayList<OnWheelClickedListener>();
    private final Scroller mScroller;
    private final GestureDetector mGestureDetector;
    private final Paint mLinePaint = new Paint();
    /**
     * Never shown; only passed to the adapter as parent so inflated item views get layout params.
     */
    private final ViewGroup mItemParent;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
        mItemParent = new FrameLayout(context);
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // A touch stops any fling, and returning true lets the detector go on to see the
                // rest of the gesture.
                mScroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceY is the previous y minus the current one, so it is negated: a finger
                // moving down gives a positive delta.
                doScroll((int) -distanceY);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                mLastScrollY = 0;
                // The fling starts at y 0 with the finger's velocity; computeScroll feeds its
                // moves to doScroll.
                mScroller.fling(0, 0, 0, (int) velocityY, 0, 0, -0x7FFFFFF, 0x7FFFFFF);
                invalidate();
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (mItemHeight > 0) {
                    // Counts rows from the centre row to the tap: with a height of 250, rows of 50
                    // and no offset, a tap at y 160 gives floor((160-125+25)/50) = 1, the item
                    // below, and y 90 gives floor(-0.2) = -1, the item above.
                    int rows = (int) Math.floor((e.getY() - getHeight() / 2f - mScrollingOffset + mItemHeight / 2f) / mItemHeight);
                    int index = mCurrentItem + rows;
                    if (index >= 0 && index < getItemsCount()) {
                        setCurrentItem(index);
                        for (OnWheelClickedListener listener : mClickingListeners) {
                            listener.onItemClicked(WheelView.this, index);
                        }
                    }
                }
                return true;
            }
        });
        mLinePaint.setColor(0xFFCCCCCC);
        mLinePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
    }

    public void setViewAdapter(WheelViewAdapter adapter) {
        mAdapter = adapter;
        mItemViews.clear();
        mItemHeight = 0;
        requestLayout();
        invalidate();
    }

    public void setVisibleItems(int count) {
        mVisibleItems = count;
        requestLayout();
    }

    public void setCurrentItem(int index) {
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        // Out-of-range indexes are clamped: with 10 items, 12 becomes 9 and -1 becomes 0;
        // listeners hear only real changes.
        index = Math.max(0, Math.min(count - 1, index));
        if (index != mCurrentItem) {
            int old = mCurrentItem;
            mCurrentItem = index;
            for (OnWheelChangedListener listener : mChangingListeners) {
                listener.onChanged(this, old, index);
            }
            invalidate();
        }
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        mChangingListeners.add(listener);
    }

    public void addClickingListener(OnWheelClickedListener listener) {
        mClickingListeners.add(listener);
    }

    private int getItemsCount() {
        return mAdapter == null ? 0 : mAdapter.getItemsCount();
    }

    private View getItemView(int index, int width) {
        View view = mItemViews.get(index);
        if (view == null) {
            // Built once per index and cached, so the adapter is never given a view to reuse.
            view = mAdapter.getItem(index, null, mItemParent);
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            // Width is forced to the wheel's; height is the layout's fixed height if one is given,
            // else the view's own.
            view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), lp != null && lp.height > 0
                    ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
            mItemViews.put(index, view);
        }
        return view;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (mItemHeight == 0 && getItemsCount() > 0 && width > 0) {
            // Only the current item is measured, so every item is taken to be this height.
            mItemHeight = getItemView(mCurrentItem, width).getMeasuredHeight();
        }
        // Asks for visible rows times row height, 5 × 50 = 250 with the default count, as far as
        // the parent's spec allows.
        int height = resolveSize(mItemHeight * mVisibleItems, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw) {
            // Cached views were measured at the old width, so a width change drops them to be
            // rebuilt.
            mItemViews.clear();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = getItemsCount();
        if (count == 0 || mItemHeight == 0) {
            return;
        }
        int centerTop = (getHeight() - mItemHeight) / 2;
        // With 5 visible rows, half is 3, so items current-3 to current+3 are drawn, one beyond
        // each edge, to fill the gap while rows are shifted.
        int half = mVisibleItems / 2 + 1;
        for (int i = mCurrentItem - half; i <= mCurrentItem + half; i++) {
            if (i < 0 || i >= count) {
                continue;
            }
            canvas.save();
            canvas.translate(0, centerTop + (i - mCurrentItem) * mItemHeight + mScrollingOffset);
            getItemView(i, getWidth()).draw(canvas);
            canvas.restore();
        }
        canvas.drawLine(0, centerTop, getWidth(), centerTop, mLinePaint);
        canvas.drawLine(0, centerTop + mItemHeight, getWidth(), centerTop + mItemHeight, mLinePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || getItemsCount() == 0) {
            return false;
        }
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            mTouching = true;
            // Stops a scrolling parent from taking the drag away from the wheel.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        mGestureDetector.onTouchEvent(event);
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            mTouching = false;
            // If a fling is still running, computeScroll snaps once it ends instead.
            if (mScroller.isFinished()) {
                justify();
            }
        }
        return true;
    }

    /**
     * Moves the items by delta pixels, passing the centre row to the next item whenever a whole
     * item height has gone by; stops at the first and last items.
     */
    private void doScroll(int delta) {
        if (mItemHeight == 0) {
            return;
        }
        mScrollingOffset += delta;
        // Integer division truncates toward zero. With rows of 50, current item 3 and a delta of
        // 120, the offset is 120 and rows is 2, so the item becomes 1 and 20 px stay as offset. At
        // the first or last item, a leftover pushing past the end is dropped and any fling is
        // stopped.
        int rows = mScrollingOffset / mItemHeight;
        int target = Math.max(0, Math.min(getItemsCount() - 1, mCurrentItem - rows));
        rows = mCurrentItem - target;
        setCurrentItem(target);
        mScrollingOffset -= rows * mItemHeight;
        if ((mCurrentItem == 0 && mScrollingOffset > 0) || (mCurrentItem == getItemsCount() - 1 && mScrollingOffset < 0)) {
            mScrollingOffset = 0;
            mScroller.forceFinished(true);
        }
        invalidate();
    }

    private void justify() {
        int offset = mScrollingOffset;
        // Snaps to the nearest row: with rows of 50, an offset of 30 scrolls 20 more to 50, which
        // doScroll turns into the previous item at offset 0; an offset of 20 scrolls back to 0.
        int target = offset > mItemHeight / 2 ? mItemHeight : offset < -mItemHeight / 2 ? -mItemHeight : 0;
        if (target != offset) {
            mLastScrollY = 0;
            // Runs over 300 ms, moved by computeScroll in the same way as a fling.
            mScroller.startScroll(0, 0, 0, target - offset, 300);
            invalidate();
        }
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            int y = mScroller.getCurrY();
            doScroll(y - mLastScrollY);
            mLastScrollY = y;
            // When a fling ends with no finger down, the snap starts right away.
            if (mScroller.isFinished() && !mTouching) {
                justify();
            }
            invalidate();
        } else if (!mTouching && mScrollingOffset != 0) {
            justify();
        }
    }
}
