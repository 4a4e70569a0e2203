/*
 * Stand-in for the image picker library's preview screen base, built in code: pages through the
 * images of the intent's EXTRA_IMAGE_ITEMS (ArrayList<ImageItem>, paths or links) from
 * EXTRA_SELECTED_IMAGE_POSITION; a horizontal swipe turns the page, a tap calls onImageSingleTap().
 * The top bar shows back and "position/count".
 */
package com.lzy.imagepicker.ui;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;

import java.util.ArrayList;

public abstract class ImagePreviewBaseActivity extends Activity {
    protected View topBar;
    protected ArrayList<ImageItem> mImageItems;
    protected int mCurrentPosition;
    protected View mViewPager;
    private ImageView mImage;
    private TextView mTitle;

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCurrentPosition = getIntent().getIntExtra(ImagePicker.EXTRA_SELECTED_IMAGE_POSITION, 0);
        mImageItems = (ArrayList<ImageItem>) getIntent().getSerializableExtra(ImagePicker.EXTRA_IMAGE_ITEMS);
        if (mImageItems == null) {
            mImageItems = new ArrayList<ImageItem>();
        }
        mImage = new ImageView(this);
        mImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // mViewPager is the single ImageView here, not the library's ViewPager of zoomable photo
        // views: pages change only on a fling, with no sliding between them and no pinch zoom.
        mViewPager = mImage;
        mTitle = new TextView(this);
        topBar = ImageGridActivity.bar(this, mTitle, null);
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        root.addView(mImage, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        root.addView(topBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        setContentView(root);

        final GestureDetector detector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                onImageSingleTap();
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (Math.abs(velocityX) > Math.abs(velocityY)) {
                    show(mCurrentPosition + (velocityX < 0 ? 1 : -1));
                }
                return true;
            }
        });
        mImage.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return detector.onTouchEvent(event);
            }
        });
        show(mCurrentPosition);
    }

    private void show(int position) {
        if (position < 0 || position >= mImageItems.size()) {
            return;
        }
        mCurrentPosition = position;
        mTitle.setText((position + 1) + "/" + mImageItems.size());
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        ImageGridActivity.display(this, mImageItems.get(position).path, mImage, Math.max(metrics.widthPixels, metrics.heightPixels));
    }

    public abstract void onImageSingleTap();
}
