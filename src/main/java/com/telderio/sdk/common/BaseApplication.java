package com.telderio.sdk.common;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.bumptech.glide.Glide;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chatuidemo.ChatApplication;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.loader.ImageLoader;
import com.telderio.sdk.common.manager.MessageManager;

/**
 * The application: holds the app context, the chat message listener, the picker's image loader,
 * the OSS client for uploads and the chat sign-out.
 */
public class BaseApplication extends ChatApplication {
    public static Context mContext;
    private static BaseApplication instance;
    private static OSS oss;

    @Override
    public void onCreate() {
        instance = this;
        mContext = getApplicationContext();
        // Before the chat client starts (and signs its last user in again), so no message is missed.
        MessageManager.getInstance().registerMessageListener();
        super.onCreate();
        // The picker's grid and preview draw local files and web links alike through Glide.
        ImagePicker.getInstance().setImageLoader(new ImageLoader() {
            @Override
            public void displayImage(Activity activity, String path, ImageView imageView, int width, int height) {
                Glide.with(activity).load(path).override(width, height).into(imageView);
            }
        });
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
