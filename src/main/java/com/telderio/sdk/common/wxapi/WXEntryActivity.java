/*
 * Activity that inherits all WeChat callback handling from the Umeng social base class.
 */
package com.telderio.sdk.common.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {

}
