/*
 * Callback pair receiving a wheel when scrolling starts and when it finishes.
 */
package com.telderio.baseui.wheel;

public interface OnWheelScrollListener {
	/**
	 * 开始滚动
	 */
	void onScrollingStarted(WheelView wheel);
	
	/**
	 * 结束滚动
	 */
	void onScrollingFinished(WheelView wheel);
}
