/*
 * Holds one WeChat API handle for the app. registerWeixin creates the handle with the fixed app id
 * and records whether registration succeeded, getWXApi hands the handle out, and unregisterWeixin
 * clears the flag. registerWeixin must run before getWXApi returns anything but null.
 */
package com.telderio.sdk.common.wxapi;

import android.content.Context;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WeChatHelper {
    private static WeChatHelper mInstance;
    private IWXAPI mWXApi = null;

    public static WeChatHelper getInstance() {
        if (mInstance == null) {
            mInstance = new WeChatHelper();
        }
        return mInstance;
    }

    // 微信APP ID
    public static final String WEIXIN_CLIENT_ID = "YOUR_WECHAT_APP_ID";
    // 微信APP SECRET
    public static final String WEIXIN_CLIENT_SECRET = "";

    private boolean bWeiXin;

    public void registerWeixin(Context context) {
        // 微信
        mWXApi = WXAPIFactory.createWXAPI(context, WEIXIN_CLIENT_ID, true);
        // bWeiXin keeps registerApp's result, which isRegWeixin reports until unregisterWeixin
        // sets it to false.
        bWeiXin = mWXApi.registerApp(WEIXIN_CLIENT_ID);
    }

    public IWXAPI getWXApi() {
        return mWXApi;
    }

    public void unregisterWeixin() {
        // Calling this before registerWeixin does nothing. The handle is kept after unregistering,
        // so getWXApi still returns it.
        if (mWXApi != null) {
            mWXApi.unregisterApp();
            bWeiXin = false;
        }
    }

    public boolean isRegWeixin() {
        return bWeiXin;
    }
}
