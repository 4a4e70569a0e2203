/*
 * Receives WeChat pay results through the SDK's IWXAPIEventHandler. The shared IWXAPI from
 * WeChatHelper dispatches the launching intent in onCreate and any later intent in onNewIntent to
 * onResp. For a pay response, onResp maps the error code to a ThirdPartyBean (success, user
 * cancel, or failure with a message) and posts it on the default EventBus before finishing.
 * Responses of any other type just finish.
 */
package com.telderio.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.telderio.R;
import com.telderio.sdk.common.PalLog;
import com.telderio.sdk.common.bean.ThirdPartyBean;
import com.telderio.sdk.common.wxapi.WeChatHelper;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import org.greenrobot.eventbus.EventBus;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler{
	private static final String TAG = WXPayEntryActivity.class.getSimpleName();

    private IWXAPI mApi;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        PalLog.d(TAG, "onCreate");
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        mApi = WeChatHelper.getInstance().getWXApi();
        if(mApi != null) {
            mApi.handleIntent(getIntent(),this);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent must come first so getIntent below returns the new intent, not the one that
        // first created the activity.
        setIntent(intent);
        if(mApi != null){
            mApi.handleIntent(getIntent(), this);
        }
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp resp) {
        PalLog.d(TAG, "onPayFinish, errCode = " + resp.errCode);
        // Only pay responses produce an EventBus event; everything else closes silently.
        if(resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX){
            ThirdPartyBean bean;
            PalLog.d(TAG, "pay error code:"+resp.errCode);
            switch (resp.errCode){
                case BaseResp.ErrCode.ERR_OK://支付成功
                    // The success bean is built with the no-argument constructor and carries no
                    // message text, only isSuccess set to true.
                    bean = new ThirdPartyBean();
                    bean.isSuccess = true;
                    sendPayWXBroadcast(bean);
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL://支付取消
                    sendPayWXBroadcast(new ThirdPartyBean(false, getString(R.string.pay_wxpay_err_cancel)));
                    break;
                // Every error code other than success and user cancel is treated as a failed
                // payment.
                default://支付失败
                    sendPayWXBroadcast(new ThirdPartyBean(false, getString(R.string.pay_wxpay_request_error)));
                    break;
            }
        }else{
            finish();
        }
    }

    public void sendPayWXBroadcast(ThirdPartyBean payBean){
        // Posting happens before finish, so subscribers get the result even as this screen closes.
        EventBus.getDefault().post(payBean);
        finish();
    }

}
