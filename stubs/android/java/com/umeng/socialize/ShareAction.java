/*
 * Stand-in for the Umeng share SDK's share action: share() tells the listener onStart, then opens
 * the system's ACTION_SEND chooser with the title as subject and the text, description and link as
 * text. When the chooser returns, the activity hands the result to UMShareAPI.onActivityResult,
 * which reports onResult; no app to share with reports onError.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.text.TextUtils;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

public class ShareAction {
    private final Activity mActivity;
    private SHARE_MEDIA mPlatform;
    private String mText;
    private UMWeb mWeb;
    private UMShareListener mListener;

    public ShareAction(Activity activity) {
        mActivity = activity;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        mPlatform = platform;
        return this;
    }

    public ShareAction withText(String text) {
        mText = text;
        return this;
    }

    public ShareAction withMedia(UMImage image) {
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        mWeb = web;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        mListener = listener;
        return this;
    }

    public void share() {
        if (mListener != null) {
            mListener.onStart(mPlatform);
        }
        String subject = mWeb != null && !TextUtils.isEmpty(mWeb.getTitle()) ? mWeb.getTitle() : mText;
        StringBuilder text = new StringBuilder();
        for (String part : new String[]{mText, mWeb == null ? null : mWeb.getDescription(), mWeb == null ? null : mWeb.toUrl()}) {
            if (!TextUtils.isEmpty(part)) {
                text.append(text.length() == 0 ? "" : "\n").append(part);
            }
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, subject);
        send.putExtra(Intent.EXTRA_TEXT, text.toString());
        UMShareAPI api = UMShareAPI.get(mActivity);
        api.begin(mPlatform, mListener);
        try {
            mActivity.startActivityForResult(Intent.createChooser(send, subject), UMShareAPI.REQUEST_SHARE);
        } catch (ActivityNotFoundException e) {
            api.begin(null, null);
            if (mListener != null) {
                mListener.onError(mPlatform, e);
            }
        }
    }
}
