/*
 * Rotates a view from 0 to 45 degrees about its own centre over 600 ms, speeding up as it goes,
 * and reports start and end to a RotateAnimationInterface. Calling getInstance builds the
 * animation and starts it at once. The static field keeps only the most recent instance.
 */
package com.telderio.sdk.common.animation;

import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;

import com.telderio.sdk.common.interfacePack.RotateAnimationInterface;

public class KRotateAnimation {

    /**
     * Overwritten on every getInstance call, so it holds the last animation started.
     */
    private static KRotateAnimation sRotateAnimation;


    public static KRotateAnimation getInstance(View view, boolean isFillAfter, final RotateAnimationInterface callback){
        sRotateAnimation = new KRotateAnimation(view, isFillAfter, callback);
        return sRotateAnimation;
    }


    /**
     * The callback must be non-null: the listener calls it when the animation starts and again
     * when it ends.
     */
    private KRotateAnimation(View view, boolean isFillAfter, final RotateAnimationInterface callback){
        // A pivot of 0.5 relative to self places the pivot at the view's centre, whatever its
        // size.
        RotateAnimation rotateAnimation = new RotateAnimation(
                0f,
                45f,
                Animation.RELATIVE_TO_SELF,
                0.5f,
                Animation.RELATIVE_TO_SELF,
                0.5f);

        // When true, the view stays at 45 degrees after the animation ends. When false, it snaps
        // back to 0.
        rotateAnimation.setFillAfter(isFillAfter);
        rotateAnimation.setDuration(600);
        rotateAnimation.setInterpolator(new AccelerateInterpolator());
        rotateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                callback.animStart(animation);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                callback.animEnd(animation);
            }

            // Repeats are not reported, since the animation is never set to repeat.
            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        view.startAnimation(rotateAnimation);
    }


}
