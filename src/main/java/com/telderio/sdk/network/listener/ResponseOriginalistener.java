/*
 * Passes the raw response string to an OnNetCallBack without parsing it, on the main thread via a
 * Handler. onResponse builds a Result with the success code, a fixed message text and the whole
 * string as data. A Volley error or an exception while posting sends an error message, which calls
 * back with an empty Result and shows no toast.
 */
package com.telderio.sdk.network.listener;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.android.volley.VolleyError;
import com.telderio.sdk.common.PalLog;
import com.telderio.sdk.network.Result;

public class ResponseOriginalistener extends BaseResponseListener{
	private static final String TAG = "ResponseOriginalistener";
	public ResponseOriginalistener(int requestCode, Bundle bundle,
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
					// If the callback itself throws on the success Result, it is called a second
					// time with an empty Result, so one response can reach the callback twice.
					try {
						callback.networkCallBack(requestCode, bundle, result);
					} catch (Exception e) {
						callback.networkCallBack(requestCode, bundle, new Result());
					}
				}
				break;
			case ACTION_NET_ERR:
				if (callback != null) {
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
		// Only the error text is logged; the VolleyError itself is not passed on to the callback.
		PalLog.d(TAG, "onErrorResponse getMessage : "+ error.getMessage());
		handler.sendEmptyMessage(ACTION_NET_ERR);
	}
	
	@Override
	public void onResponse(String json) {
		PalLog.d(TAG, "onResponse json : "+json);
		Result result = new Result();
		try {
			result.code = Result.RESPONSE_CODE_SU;
			result.message = "数据异常";
			result.data = json;
			// Local Bundle shadowing the field; the field bundle is what the handler returns to
			// the callback.
			Bundle bundle = new Bundle();
			bundle.putSerializable("result", result);
			final Message msg = handler.obtainMessage(ACTION_NET_SU);
			msg.setData(bundle);
			handler.sendMessage(msg);
		} catch (Exception e) {
			PalLog.e(TAG, "error->"+e.getMessage());
			e.printStackTrace();
			handler.sendEmptyMessage(ACTION_NET_ERR);
		}
	}

	private OnNetCallBack callback = null;
	private int requestCode = 0;
	private Bundle bundle = null;
}
