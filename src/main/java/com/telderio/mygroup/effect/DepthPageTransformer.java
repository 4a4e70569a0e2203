/*
 * Animates ViewPager pages by their offset from center.
 */
package com.telderio.mygroup.effect;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Pages leaving to the left slide out; pages coming from the right fade in, growing from 75%.
 */
public class DepthPageTransformer implements ViewPager.PageTransformer {
    private static final float MIN_SCALE = 0.75f;

    @Override
    public void transformPage(View view, float position) {
        // Pages at or left of center stay opaque, full size and unshifted, so they slide out by
        // normal scrolling. Pages more than one width away on either side are hidden.
        if (position <= 0 || position > 1) {
            view.setAlpha(position < -1 || position > 1 ? 0 : 1);
            view.setTranslationX(0);
            view.setScaleX(1);
            view.setScaleY(1);
        } else {
            view.setAlpha(1 - position);
            view.setTranslationX(view.getWidth() * -position);
            // At position 0.5: alpha 0.5, scale 0.75 + 0.25 × 0.5 = 0.875, and a shift of half a
            // width left that cancels the scroll.
            float scale = MIN_SCALE + (1 - MIN_SCALE) * (1 - position);
            view.setScaleX(scale);
            view.setScaleY(scale);
        }
    }
}
