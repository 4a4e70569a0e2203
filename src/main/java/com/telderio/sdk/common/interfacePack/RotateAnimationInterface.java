/*
 * Start and end callbacks for a rotate animation, as KRotateAnimation drives them.
 */
package com.telderio.sdk.common.interfacePack;

import android.view.animation.Animation;

/**
 * description: 旋转动画接口
 */

public interface RotateAnimationInterface {

    void animStart(Animation animation);

    void animEnd(Animation animation);

}
