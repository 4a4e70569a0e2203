/*
 * Callback receiving a wheel with its previous and new integer values.
 */
package com.telderio.baseui.wheel;

public interface OnWheelChangedListener {
	/**
	 *滚轮值改变
	 */
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
