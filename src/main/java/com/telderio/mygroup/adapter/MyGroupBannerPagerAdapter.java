/*
 * Pages a list of banners, one ImageView per page, each built new when the pager asks for it. Each
 * view loads the banner's large image through GlideHelper, with a light blue fill while loading or
 * on failure. The view itself is returned as the page's key.
 */
package com.telderio.mygroup.adapter;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.telderio.sdk.common.glide.GlideHelper;
import com.telderio.sdk.db.model.Banner;

import java.util.ArrayList;
import java.util.List;

/**
 * The banner pictures of the group home, one page each.
 */
public class MyGroupBannerPagerAdapter extends PagerAdapter {
    private final Context mContext;
    private List<Banner> mBannerList = new ArrayList<>();

    public MyGroupBannerPagerAdapter(Context context) {
        mContext = context;
    }

    /**
     * Replaces the list by reference and tells the pager that its count may have changed.
     */
    public void setBannerList(List<Banner> bannerList) {
        mBannerList = bannerList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mBannerList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Works because instantiateItem returns the ImageView itself as the page object.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(mContext);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The large-size link is derived from the banner's img field, and the center crop fills
        // the whole page.
        Glide.with(mContext)
                .load(GlideHelper.getBigImgUrl(mBannerList.get(position).img))
                .placeholder(new ColorDrawable(0xFF90CAF9))
                .error(new ColorDrawable(0xFF90CAF9))
                .into(imageView);
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
