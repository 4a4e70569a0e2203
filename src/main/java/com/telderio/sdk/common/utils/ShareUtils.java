/*
 * Shares a titled web link with an image to one social platform through the UMeng share SDK, with
 * a loading dialog during the wait. The constructor fixes the activity and the target platform.
 * setShare shows the dialog, builds the media and starts the share. The listener hides the dialog
 * once the SDK reports the share has started, then shows a toast for success, failure or cancel.
 * The dialog and the toasts all use the activity given at construction.
 */
package com.telderio.sdk.common.utils;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.widget.TextView;

import com.telderio.baseui.LoadingDialog;
import com.telderio.sdk.common.R;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.Log;

/**
 * @类 描 述 :分享
 */

public class ShareUtils {

    /**
     * Only its mPlatform is used: the constructor sets it and setShare reads it back.
     */
    SnsPlatform snsPlatform = new SnsPlatform();
    private Activity mActvity;

    /**
     * 微信
     */
    public static final int SWECHAT = 1;

    /**
     * 空间
     */
    public static final int SQZONE = 2;

    /**
     * 朋友圈
     */
    public static final int SCIRCLE = 3;


    /**
     * 豆瓣
     */
    public static final int SDOUBAN = 4;

    /**
     * 新浪微博
     */
    public static final int SSINA = 5;

    /**
     * QQ好友
     */
    public static final int SQQ = 6;

    /**
     * @param actvity
     * @param sharePlatform (SWECHAT 1, SQZONE 2, SCIRCLE 3, SDOUBAN 4, SSINA 5, SQQ 6)
     */
    public ShareUtils(Activity actvity, int sharePlatform) {
        mActvity = actvity;

        // A value other than the six constants matches no case, leaving mPlatform at the
        // SnsPlatform default.
        switch (sharePlatform) {
            case SWECHAT:
                snsPlatform.mPlatform = SHARE_MEDIA.WEIXIN;
                break;
            case SQZONE:
                snsPlatform.mPlatform = SHARE_MEDIA.QZONE;
                break;
            case SCIRCLE:
                snsPlatform.mPlatform = SHARE_MEDIA.WEIXIN_CIRCLE;
                break;
            case SDOUBAN:
                snsPlatform.mPlatform = SHARE_MEDIA.DOUBAN;
                break;
            case SSINA:
                snsPlatform.mPlatform = SHARE_MEDIA.SINA;
                break;
            case SQQ:
                snsPlatform.mPlatform = SHARE_MEDIA.QQ;
                break;
        }

    }

    /**
     * 分享
     *
     * @param title      分享的标题
     * @param content    分享的内容摘要
     * @param resImgPath 分享的图片
     * @param shareUrl   分享的跳转链接
     */
    public void setShare(String title, String content, int resImgPath, String shareUrl) {
        showLoadingView();
        // resImgPath is a drawable resource id, not a file path. The thumbnail is always the logo
        // drawable, set on both the image and the web link.
        UMImage image = new UMImage(mActvity, resImgPath);
        UMImage thumb = new UMImage(mActvity, R.drawable.logo);

        image.setThumb(thumb);
        UMWeb web = new UMWeb(shareUrl);
        web.setTitle(title);//标题
        web.setThumb(thumb);  //缩略图
        web.setDescription(content);//描述
        // umShareListener is already assigned here even though it is declared below, because
        // instance field initializers run before the constructor body.
        ShareAction share = new ShareAction(mActvity)
                .setPlatform(snsPlatform.mPlatform)
                .withText(title)
                .withMedia(image)
                .withMedia(web)
                .setCallback(umShareListener);
        share.share();
    }


    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
            // The dialog shown by setShare is dismissed when sharing starts, not when it ends, so
            // it covers only the hand-off to the platform.
            hideLoadingView();
            //分享开始的回调
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            ToastUtil.showToastShort(mActvity,"分享成功啦");
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            ToastUtil.showToastShort(mActvity,"分享失败啦");

            if (t != null) {
                Log.d("throw", "throw:" + t.getMessage());
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            ToastUtil.showToastShort(mActvity,"分享取消了");
        }

    };
    /**
     * Created on first use and then reused, so repeated shares through one ShareUtils show the
     * same dialog.
     */
    private Dialog mLoadingDialog;

    public void showLoadingView() {
        showLoadingView(null);
    }

    public void showLoadingView(String msg) {
        if (mLoadingDialog == null) {
            mLoadingDialog = LoadingDialog.createLoadingDialog(mActvity, null);
        }
        // The dialog's layout must contain tipTextView. A null or empty msg falls back to the
        // data_loading string.
        TextView tvMsg = mLoadingDialog.findViewById(R.id.tipTextView);
        if (!TextUtils.isEmpty(msg)) {
            tvMsg.setText(msg);
        } else {
            tvMsg.setText(mActvity.getString(R.string.data_loading));
        }
        // Showing is skipped when the dialog is already visible or the activity is finishing, so
        // it is never shown twice or over an activity that is closing.
        if (!mLoadingDialog.isShowing() && !mActvity.isFinishing()) {
            mLoadingDialog.show();
        }
    }

    public void hideLoadingView() {
        if (null != mLoadingDialog && mLoadingDialog.isShowing() && !mActvity.isFinishing()) {
            mLoadingDialog.dismiss();
        }
    }


}
