/*
 * Turns a Volley string response into a Result and hands it to an OnNetCallBack on the main
 * thread, returning the request code and caller Bundle given to the constructor. onResponse parses
 * the JSON through BaseBean and posts a success message carrying the Result. A parse exception or
 * a Volley error posts an error message instead, which shows a short toast and passes an empty
 * Result.
 */
package com.telderio.sdk.network.listener;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.telderio.sdk.common.BaseApplication;
import com.telderio.sdk.common.PalLog;
import com.telderio.sdk.common.utils.ToastUtil;
import com.telderio.sdk.network.R;
import com.telderio.sdk.network.Result;
import com.telderio.sdk.network.base.BaseBean;

public class ResponseListener extends BaseResponseListener{
	public ResponseListener(int requestCode, Bundle bundle,
			OnNetCallBack callback) {
		this.requestCode = requestCode;
		this.bundle = bundle;
		this.callback = callback;
	}
	
	private final int ACTION_NET_SU = 0;
	private final int ACTION_NET_ERR = 1;
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ACTION_NET_SU:
				if (callback != null) {
					Result result = (Result) msg.getData().getSerializable(
							"result");
					callback.networkCallBack(requestCode, bundle, result);
				}
				break;
			case ACTION_NET_ERR:
				if (callback != null) {
					// The toast is shown only when a callback exists, so a null callback silences
					// errors entirely.
					ToastUtil.showToastShort(BaseApplication.getAppInstance(), R.string.net_request_error);
					callback.networkCallBack(requestCode, bundle, new Result());
				}
				break;

			default:
				break;
			}
		}
	};
	
	@Override
	public void onErrorResponse(VolleyError error) {
		handler.sendEmptyMessage(ACTION_NET_ERR);
	}
	
	@Override
	public void onResponse(String json) {
		Result result = new Result();
		try {
			PalLog.d("volley_response", json);
			BaseBean baseBean = new BaseBean(json);
			result.code = baseBean.code;
			result.message = baseBean.message;
			
			// Absent data or an empty cursor leaves the Result's own default in place rather than
			// overwriting it.
			if (baseBean.data != null) {
				result.data = baseBean.data;
			}
			if(!TextUtils.isEmpty(baseBean.cursor)){
				result.cursor = baseBean.cursor;
			}
		} catch (Exception e) {
			e.printStackTrace();
			// The return stops the success message below, so each response yields exactly one
			// message.
			handler.sendEmptyMessage(ACTION_NET_ERR);
			return;
		}
		// This local Bundle only carries the Result; the handler still passes the constructor's
		// bundle field to the callback.
		Bundle bundle = new Bundle();
		bundle.putSerializable("result", result);
		final Message msg = handler.obtainMessage(ACTION_NET_SU);
		msg.setData(bundle);
		handler.sendMessage(msg);
	}

	private OnNetCallBack callback = null;
	private int requestCode = 0;
	private Bundle bundle = null;
}
