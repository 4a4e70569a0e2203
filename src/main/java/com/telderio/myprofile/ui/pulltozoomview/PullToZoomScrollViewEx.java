/*
 * Builds its own hierarchy in the constructor: a ScrollView fills this layout and holds a vertical
 * LinearLayout whose first child is a FrameLayout header, followed by the scroll content. The
 * header stacks the zoom view at the back and the header view in front. onInterceptTouchEvent
 * takes a downward drag away from the ScrollView once it is at the top and past the touch slop.
 * onTouchEvent then sets the header to its resting height plus the damped pull, and animates it
 * back on release. mHeaderHeight, the resting height, is shared by both paths.
 */
package com.telderio.myprofile.ui.pulltozoomview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.telderio.myprofile.R;

/**
 * A scroll view whose top is a header (a zoom view under a header view) above the scroll
 * content. Pulled down while at the top, the header grows with the pull, so its zoom view
 * stretches; released, it eases back. Scrolled up, the zoom view moves at half speed (parallax).
 */
public class PullToZoomScrollViewEx extends LinearLayout implements IPullToZoom<ScrollView> {

    /**
     * Pull distance is divided by this, so a 100 px drag grows the header by 50 px.
     */
    private static final float FRICTION = 2.0f;

    private final ScrollView mRootView;
    private final LinearLayout mContainer;
    private final FrameLayout mHeaderContainer;
    /**
     * The smallest downward move, in pixels, that counts as a pull rather than a tap.
     */
    private final int mTouchSlop;
    private View mZoomView;
    private View mHeaderView;
    private View mContentView;
    private boolean mZoomEnabled = true;
    private boolean mParallax = true;
    private boolean mHideHeader;
    /**
     * True while a pull has stretched the header; the release animation runs only when it is set.
     */
    private boolean mZooming;
    /**
     * Set once a gesture qualifies as a pull; returning it from onInterceptTouchEvent takes the
     * gesture away from the ScrollView.
     */
    private boolean mDragging;
    /**
     * The finger's Y at ACTION_DOWN; pull distance is measured from here.
     */
    private float mInitY;
    /**
     * The resting header height. A value of 0, or a negative layout value such as WRAP_CONTENT,
     * means it is measured at the first pull.
     */
    private int mHeaderHeight;

    public PullToZoomScrollViewEx(Context context) {
        this(context, null);
    }

    public PullToZoomScrollViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mRootView = new ScrollView(context) {
            @Override
            protected void onScrollChanged(int l, int t, int oldl, int oldt) {
                super.onScrollChanged(l, t, oldl, oldt);
                if (mParallax && mZoomView != null) {
                    // Moving the zoom view down by half the scroll makes it rise at half speed:
                    // scrolled 200 px, it sits 100 px lower in the header, so it moves only 100 px
                    // on screen.
                    mZoomView.setTranslationY(t / 2f);
                }
            }
        };
        mContainer = new LinearLayout(context);
        mContainer.setOrientation(VERTICAL);
        mHeaderContainer = new FrameLayout(context);
        // The header is added first, so it always heads the scroll content, and
        // setScrollContentView appends after it.
        mContainer.addView(mHeaderContainer);
        mRootView.addView(mContainer, new ScrollView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(mRootView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PullToZoomScrollViewEx);
            handleStyledAttributes(a);
            // Recycling returns the TypedArray to the system pool, so it must come after the
            // attributes are read.
            a.recycle();
        }
    }

    @Override
    public void handleStyledAttributes(TypedArray localTypedArray) {
        mZoomEnabled = localTypedArray.getBoolean(R.styleable.PullToZoomScrollViewEx_isZoomEnabled, true);
        mParallax = localTypedArray.getBoolean(R.styleable.PullToZoomScrollViewEx_isHeaderParallax, true);
        mHideHeader = localTypedArray.getBoolean(R.styleable.PullToZoomScrollViewEx_isHideHeader, false);
        // A hidden header is GONE, and both touch handlers also turn pull handling off for it.
        mHeaderContainer.setVisibility(mHideHeader ? GONE : VISIBLE);
    }

    public void setHeaderLayoutParams(LinearLayout.LayoutParams layoutParams) {
        mHeaderContainer.setLayoutParams(layoutParams);
        // For WRAP_CONTENT or MATCH_PARENT this height is negative, and it is replaced by the
        // measured height at the first pull.
        mHeaderHeight = layoutParams.height;
    }

    public void setZoomView(View zoomView) {
        if (mZoomView != null) {
            // Calling again replaces the old zoom view instead of stacking a second one.
            mHeaderContainer.removeView(mZoomView);
        }
        mZoomView = zoomView;
        // Index 0 puts the zoom view behind the header view, which is added on top of it.
        mHeaderContainer.addView(zoomView, 0, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setHeaderView(View headerView) {
        if (mHeaderView != null) {
            mHeaderContainer.removeView(mHeaderView);
        }
        mHeaderView = headerView;
        mHeaderContainer.addView(headerView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setScrollContentView(View contentView) {
        if (mContentView != null) {
            // The old content is removed first, so the container keeps one content view after the
            // header.
            mContainer.removeView(mContentView);
        }
        mContentView = contentView;
        mContainer.addView(contentView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!mZoomEnabled || mHideHeader) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The start point is taken here because, once the gesture is intercepted,
                // onTouchEvent never sees this ACTION_DOWN. The pull then includes the slop
                // already travelled.
                mInitY = event.getY();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // A pull starts only on a downward move of more than the slop while the ScrollView
                // is at its very top. Upward moves, and any move once scrolled, stay with the
                // ScrollView.
                if (mRootView.getScrollY() == 0 && event.getY() - mInitY > mTouchSlop) {
                    mDragging = true;
                }
                break;
            default:
                // UP, CANCEL and any other action end the gesture, so the next one starts
                // undecided.
                mDragging = false;
                break;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mZoomEnabled || mHideHeader) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mInitY = event.getY();
                // Consuming a down event that reaches this view keeps the rest of its gesture
                // coming here.
                return true;
            case MotionEvent.ACTION_MOVE:
                // Measured lazily because the header has no height until it has been laid out.
                if (mHeaderHeight <= 0) {
                    mHeaderHeight = mHeaderContainer.getHeight();
                }
                float pull = (event.getY() - mInitY) / FRICTION;
                // A finger above its start point gives a negative pull and leaves the height
                // alone, though the event is still consumed.
                if (pull > 0 && mRootView.getScrollY() == 0) {
                    mZooming = true;
                    // The height is set from the resting height each time, not added to the last
                    // value, so it tracks the finger: a 300 px rest and a 60 px drag give 330.
                    setHeaderHeight(mHeaderHeight + (int) pull);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                if (mZooming) {
                    mZooming = false;
                    // Animates from the current stretched height back to rest over 200 ms, with
                    // one height change per frame.
                    ValueAnimator animator = ValueAnimator.ofInt(mHeaderContainer.getHeight(), mHeaderHeight);
                    animator.setDuration(200);
                    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            setHeaderHeight((Integer) animation.getAnimatedValue());
                        }
                    });
                    animator.start();
                }
                return true;
            default:
                // Other actions, such as extra pointers going down, are left unhandled.
                return false;
        }
    }

    private void setHeaderHeight(int height) {
        ViewGroup.LayoutParams lp = mHeaderContainer.getLayoutParams();
        // Setting the params again with the new height makes the header lay out at that height.
        lp.height = height;
        mHeaderContainer.setLayoutParams(lp);
    }

    @Override
    public ScrollView getPullRootView() {
        return mRootView;
    }

    @Override
    public boolean isZooming() {
        return mZooming;
    }

    @Override
    public boolean isPullToZoomEnabled() {
        return mZoomEnabled;
    }

    @Override
    public boolean isParallax() {
        return mParallax;
    }

    @Override
    public View getZoomView() {
        return mZoomView;
    }

    @Override
    public View getHeaderView() {
        return mHeaderView;
    }

    @Override
    public boolean isHideHeader() {
        return mHideHeader;
    }
}
