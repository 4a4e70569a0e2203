/*
 * Callback receiving a wheel and the index of its clicked item.
 */
package com.telderio.baseui.wheel;

public interface OnWheelClickedListener {
	
	/**
	 * 点击滚轮
	 * 
	 */
	void onItemClicked(WheelView wheel, int itemIndex);
}
