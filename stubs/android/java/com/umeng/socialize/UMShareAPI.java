/*
 * Stand-in for the Umeng share SDK's per-activity API: keeps the share under way and reports it
 * done to its listener when the activity hands over the chooser's result. The chooser cannot tell
 * a finished share from a dismissed one, so its return counts as done.
 */
package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;
import java.util.WeakHashMap;

public class UMShareAPI {
    static final int REQUEST_SHARE = 0x5a7e;
    private static final Map<Context, UMShareAPI> sApis = new WeakHashMap<Context, UMShareAPI>();

    private final Context mContext;
    private SHARE_MEDIA mPlatform;
    private UMShareListener mListener;

    private UMShareAPI(Context context) {
        mContext = context;
    }

    public static synchronized UMShareAPI get(Context context) {
        UMShareAPI api = sApis.get(context);
        if (api == null) {
            api = new UMShareAPI(context);
            sApis.put(context, api);
        }
        return api;
    }

    void begin(SHARE_MEDIA platform, UMShareListener listener) {
        mPlatform = platform;
        mListener = listener;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        UMShareListener listener = mListener;
        if (requestCode != REQUEST_SHARE || listener == null) {
            return;
        }
        mListener = null;
        listener.onResult(mPlatform);
    }

    public void release() {
        mListener = null;
        synchronized (UMShareAPI.class) {
            sApis.remove(mContext);
        }
    }
}
