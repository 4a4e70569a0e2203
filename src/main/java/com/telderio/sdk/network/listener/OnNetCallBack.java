package com.telderio.sdk.network.listener;

import android.os.Bundle;

import com.telderio.sdk.network.RequestIdManager;
import com.telderio.sdk.network.Result;

/**
 * Description: 网络请求回调接口
 */
public interface OnNetCallBack extends RequestIdManager {
	/**
	 * 网络请求开始前回调
	 * @param cmd 开启网络请求前的cmd
	 */
	public void onPreExecute(int cmd);

	/**
	 * 网络请求回调
	 * @param cmd 网络请求cmd
	 * @param bundle 传递业务参数数据
	 * @param result 网络请求返回数据
	 */
	public void networkCallBack(int cmd, Bundle bundle, Result result);
}
