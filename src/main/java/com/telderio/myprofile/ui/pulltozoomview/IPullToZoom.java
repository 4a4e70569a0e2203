package com.telderio.myprofile.ui.pulltozoomview;

import android.content.res.TypedArray;
import android.view.View;

/**
 * 定义带缩放的ScrollView的能力
 */
public interface IPullToZoom<T extends View> {

    /**
     * Root view of the implementing widget, typed by T so callers need no cast.
     */
    public T getPullRootView();

    /**
     * @return 是否正在缩放
     */
    public boolean isZooming();

    /**
     * @return 是否开启放大功能
     */
    public boolean isPullToZoomEnabled();

    /**
     * @return 是否开启视差效果
     */
    public boolean isParallax();

    /**
     * @return 缩放的View
     */
    public View getZoomView();

    /**
     * @return 主要是为了设置padding,是缩放View的父级View
     */
    public View getHeaderView();

    /**
     * @return 是否隐藏Header
     */
    public boolean isHideHeader();

    /**
     * @param localTypedArray 自定义属性
     */
    public void handleStyledAttributes(TypedArray localTypedArray);

}
