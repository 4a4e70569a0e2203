/*
 * Shows full-size previews of picked images with the top bar forced visible; a single tap passes
 * the current image's file path, the pager and this activity to SaveImageUtils.
 */
package com.telderio.mygroup.ui;

import android.os.Bundle;
import android.view.View;

import com.telderio.sdk.common.uploadimage.SaveImageUtils;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImagePreviewBaseActivity;

/**
 * <p>描述：图片预览(查看大图)</p>
 */
public class ImagePreviewActivity extends ImagePreviewBaseActivity {
    private ImageItem mCurrentImageItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        topBar.setVisibility(View.VISIBLE);
    }

    /*单击图片事件*/
    @Override
    public void onImageSingleTap() {
        mCurrentImageItem = mImageItems.get(mCurrentPosition);
        // Built only for what its constructor does; the instance is not kept.
        new SaveImageUtils(mViewPager, ImagePreviewActivity.this, mCurrentImageItem.path);
    }
}
