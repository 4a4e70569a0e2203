/*
 * Stand-in for the Umeng share SDK's WeChat callback screen, the base of <package>.wxapi
 * .WXEntryActivity: hands the intent WeChat started it with to the WeChat SDK's
 * IWXAPI.handleIntent, which calls onReq/onResp (here: just close). The intent is handled once:
 * afterwards the activity keeps an empty one, so a subclass handing getIntent() over again gets
 * no second onResp.
 */
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXCallbackActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (WXAPIFactory.createWXAPI(this, null, false).handleIntent(getIntent(), this)) {
            setIntent(new Intent());
        }
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        finish();
    }
}
