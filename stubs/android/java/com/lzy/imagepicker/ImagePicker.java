/*
 * Stand-in for the image picker library's settings, shared by all screens: crop (pick one image,
 * returned as a centre square) or multi-select up to the limit (9 unless set), and the app's image
 * loader. ImageGridActivity returns RESULT_CODE_ITEMS with EXTRA_RESULT_ITEMS; the preview reads
 * EXTRA_SELECTED_IMAGE_POSITION and EXTRA_IMAGE_ITEMS.
 */
package com.lzy.imagepicker;

import com.lzy.imagepicker.loader.ImageLoader;

public class ImagePicker {
    public static final int RESULT_CODE_ITEMS = 1004;
    public static final String EXTRA_RESULT_ITEMS = "extra_result_items";
    public static final String EXTRA_SELECTED_IMAGE_POSITION = "selected_image_position";
    public static final String EXTRA_IMAGE_ITEMS = "extra_image_items";

    private static ImagePicker sInstance;

    private boolean mCrop;
    private int mSelectLimit = 9;
    private ImageLoader mImageLoader;

    private ImagePicker() {
    }

    public static synchronized ImagePicker getInstance() {
        if (sInstance == null) {
            sInstance = new ImagePicker();
        }
        return sInstance;
    }

    public boolean isCrop() {
        return mCrop;
    }

    public void setCrop(boolean crop) {
        mCrop = crop;
    }

    public int getSelectLimit() {
        return mSelectLimit;
    }

    public void setSelectLimit(int selectLimit) {
        mSelectLimit = selectLimit;
    }

    public ImageLoader getImageLoader() {
        return mImageLoader;
    }

    public void setImageLoader(ImageLoader imageLoader) {
        mImageLoader = imageLoader;
    }
}
