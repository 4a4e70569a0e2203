/*
 * Fills each cell of an image grid with an ImageView that loads the middle-size version of that
 * position's link. A passed view is reused only when it already is an ImageView. A light grey
 * shows while the image loads and a darker grey on failure.
 */
package com.telderio.mygroup.adapter;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.telderio.sdk.common.BaseApplication;
import com.telderio.sdk.common.glide.GlideHelper;
import com.w4lle.library.NineGridAdapter;

import java.util.List;

/**
 * The cells of a check-in's image grid: each link loaded into a square image.
 */
public class NineGridLayoutAdapter extends NineGridAdapter {

    public NineGridLayoutAdapter(Context context, List<String> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView) {
        ImageView imageView = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Glide is bound to the application instead of this adapter's context, so the load does
        // not follow that screen's lifecycle.
        Glide.with(BaseApplication.getAppInstance())
                .load(GlideHelper.getMiddleImgUrl(getUrl(position)))
                .placeholder(new ColorDrawable(0xFFDDDDDD))
                .error(new ColorDrawable(0xFFBBBBBB))
                .centerCrop()
                .into(imageView);
        return imageView;
    }
}
