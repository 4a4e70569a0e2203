/*
 * Stand-in for the Umeng share SDK's platform names. The stand-in share goes through the system's
 * share chooser whatever the platform; the name is handed back to the listener.
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN, WEIXIN_CIRCLE, QQ, QZONE, SINA, DOUBAN
}
