/*
 * Receives results that the WeChat SDK delivers to this activity. onCreate takes the shared IWXAPI
 * from WeChatHelper and lets it dispatch the launching intent to onResp; a null API means no
 * dispatch. Login responses become a ThirdPartyBean posted on the default EventBus: success
 * carries the auth code, while cancel and other errors carry a message string. Share responses
 * only close the activity, and other types leave it open. Each posted bean is followed by finish.
 */
package com.telderio.wxapi;

import android.os.Bundle;
import android.view.Window;

import com.telderio.R;
import com.telderio.sdk.common.PalLog;
import com.telderio.sdk.common.bean.ThirdPartyBean;
import com.telderio.sdk.common.wxapi.WeChatHelper;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.umeng.socialize.weixin.view.WXCallbackActivity;

import org.greenrobot.eventbus.EventBus;

public class WXEntryActivity extends WXCallbackActivity implements IWXAPIEventHandler {

    private static final String TAG = WXEntryActivity.class.getSimpleName();

    private static final String ACCESS_URL = "https://api.weixin.qq.com/sns/oauth2/access_token";

    private static final String USER_INFO_URL = "https://api.weixin.qq.com/sns/userinfo";

    /**
     * Compared with baseResp.getType() in onResp to pick the login branch.
     */
    private static final int RETURN_MSG_TYPE_LOGIN = 1;

    /**
     * Compared with baseResp.getType() in onResp to pick the share branch.
     */
    private static final int RETURN_MSG_TYPE_SHARE = 2;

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
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        PalLog.d(TAG, "type="+baseResp.getType());

        ThirdPartyBean bean;
        switch (baseResp.getType()) {
            case RETURN_MSG_TYPE_LOGIN:
                //登录回调
                if (baseResp.errCode == BaseResp.ErrCode.ERR_OK) {
                    // The cast assumes responses of the login type are SendAuth.Resp instances.
                    SendAuth.Resp sendAuthResp = (SendAuth.Resp) baseResp;
                    PalLog.d(TAG, "code="+sendAuthResp.code);
                    bean = new ThirdPartyBean(true,null);
                    // Only the auth code is passed on; subscribers receive it through respCode.
                    bean.respCode = sendAuthResp.code;
                    sendLoginWXBroadcast(bean);
                }else if(baseResp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL){
                    sendLoginWXBroadcast(new ThirdPartyBean(false, getString(R.string.account_login_err_cancel)));
                }else {
                    // Any error code other than success or user cancel is reported with the
                    // generic request-error text.
                    sendLoginWXBroadcast(new ThirdPartyBean(false, getString(R.string.account_request_error)));
                }
                finish();
                break;
            case RETURN_MSG_TYPE_SHARE:
                //分享回调
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Posts to the default EventBus, so only subscribers registered at that moment see the result.
     */
    public void sendLoginWXBroadcast(ThirdPartyBean bean) {
        EventBus.getDefault().post(bean);
        finish();
    }
}
