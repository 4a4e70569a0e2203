/*
 * Pager adapter with one page per drawable id. Pages before the last are plain ImageViews using
 * the id as a stretched background. The last page is a GuideLastView whose left swipe and tap both
 * call the NextModule set by setNextModule, if any. Views are added to the container in
 * instantiateItem and never removed, so the pager's offscreen limit must cover every page.
 */
package com.telderio.splash.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.telderio.splash.view.GuideLastView;

public class GuideAdapter extends PagerAdapter{
	private static final String TAG = "GuideAdapter";
    private int[] mResource;
    private Context mContext;
    private NextModule mNextModule;

    public GuideAdapter(Context context, int[] resource) {
        mContext = context;
        mResource = resource;
    }

    @Override
    public int getCount() {
        return mResource.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // instantiateItem returns the view itself as the page key, so identity comparison is
        // enough.
        return view == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = null;
        // With 3 resources only position 2 takes this branch; an empty array gives count 0 and no
        // page is built.
        if(position == mResource.length-1){
        	GuideLastView lastView = new GuideLastView(mContext);
            imageView = lastView;            
            lastView.setGuideListener(new GuideLastView.GuideListener() {
				
				@Override
				public void close() {
					if(mNextModule != null) {
						mNextModule.onNext();
					}
				}
			});
            // Set as image content, not background; GuideLastView already applies FIT_XY in its
            // constructor.
            lastView.setImageResource(mResource[position]);
            lastView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if(mNextModule != null) {
                        mNextModule.onNext();
                    }
                }
            });
            container.addView(imageView);
        }else{
        	imageView = new ImageView(mContext);
        	imageView.setBackgroundResource(mResource[position]);
        	imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        	container.addView(imageView);
        }
        return imageView;
        
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

    }

    public void setNextModule(NextModule nextModule) {
        mNextModule = nextModule;
    }

    public interface NextModule {
        public void onNext();
    }
}
