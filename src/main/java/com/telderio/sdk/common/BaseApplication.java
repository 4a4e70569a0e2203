package com.telderio.sdk.common;

import android.content.Context;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chatuidemo.ChatApplication;

/**
 * The application: holds the app context, the OSS client for uploads and the chat sign-out.
 */
public class BaseApplication extends ChatApplication {
    public static Context mContext;
    private static BaseApplication instance;
    private static OSS oss;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        mContext = getApplicationContext();
    }

    public static BaseApplication getAppInstance() {
        return instance;
    }

    /**
     * The OSS client; its endpoint is the `api.host` setting, with path-style access.
     */
    public static synchronized OSS getOSS() {
        if (oss == null) {
            ClientConfiguration conf = new ClientConfiguration();
            conf.setPathStyleAccessEnable(true);
            oss = new OSSClient(mContext, System.getProperty("api.host", "http://127.0.0.1:8080"),
                    new OSSPlainTextAKSKCredentialProvider("app", "app"), conf);
        }
        return oss;
    }

    public void logoutEmChat(EMCallBack callBack) {
        EMClient.getInstance().logout(true, callBack);
    }
}
