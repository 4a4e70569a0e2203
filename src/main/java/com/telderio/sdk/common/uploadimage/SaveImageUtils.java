/*
 * Shows a full-window popup at the bottom of the screen that lets the user save an image, copy its
 * path to the clipboard, or cancel. The three-argument constructor stores the context and image
 * path, builds the popup, wires its three buttons to this listener and shows it at once. onClick
 * then dispatches by view id. Saving goes through ImageDownloader, with a loading dialog shown
 * before the request and hidden in its callback. Copying puts the trimmed path on the clipboard.
 */
package com.telderio.sdk.common.uploadimage;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.telderio.sdk.common.R;
import com.telderio.sdk.common.utils.ToastUtil;
import com.telderio.sdk.common.view.ImageDownloader;

public class SaveImageUtils implements View.OnClickListener {
    private Context mContext;
    private PopupWindow ulPhotoPw;
    private String path;
    private Dialog mLoadingDialog;

    /**
     * Leaves the context, path and popup unset, while onClick relies on the fields that the
     * three-argument constructor fills in.
     */
    public SaveImageUtils() {
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Every branch dismisses the popup first, so it is gone before any dialog or toast
        // appears.
        if (id == R.id.save_img) {
                ulPhotoPw.dismiss();
                showLoadingView();
                // mContext must be an Activity for this cast. The callback chooses the success or
                // failure toast by whether a bitmap came back, then closes the loading dialog in
                // either case.
                ImageDownloader.getInstance().imageSave(path, (Activity) mContext, new ImageDownloader.OnImageDownload() {
                    @Override
                    public void onDownloadSucc(Bitmap bitmap, String c_url, ImageView imageView) {
                        if (bitmap!= null) {
                            ToastUtil.showToastShort(mContext, "保存成功");
                        }else {
                            ToastUtil.showToastShort(mContext, "保存失败");
                        }

                        hideLoadingView();
                    }
                });
        } else if (id == R.id.copy_link) {
                ulPhotoPw.dismiss();
                // Copies the image path string itself, not the image data.
                copy(path,  mContext);
                ToastUtil.showToastShort(mContext,"复制图片链接成功");
        } else if (id == R.id.upload_cancle) {
                ulPhotoPw.dismiss();
        }
    }

    public void showLoadingView() {
        showLoadingView(null);
    }

    /**
     * Creates the dialog on first use and reuses it afterwards. A null or empty msg falls back to
     * the data_loading string, and show() is skipped when the dialog is already visible.
     */
    public void showLoadingView(String msg) {
        if (mLoadingDialog == null) {
            mLoadingDialog = com.telderio.baseui.LoadingDialog.createLoadingDialog(mContext, null);
        }
        TextView tvMsg = (TextView) mLoadingDialog.findViewById(com.telderio.sdk.common.R.id.tipTextView);
        if (!TextUtils.isEmpty(msg)) {
            tvMsg.setText(msg);
        } else {
            tvMsg.setText(mContext.getString(com.telderio.sdk.common.R.string.data_loading));
        }
        if (!mLoadingDialog.isShowing()) {
            mLoadingDialog.show();
        }
    }

    public void hideLoadingView() {
        // Does nothing if no dialog has been created yet or if it is already hidden.
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }
    /**
     * 复制文本
     */
    private  void copy(String content,Context context)
    {
        // 得到剪贴板管理器
        android.content.ClipboardManager cmb = (android.content.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // content must be non-null, because it is trimmed before it goes on the clipboard.
        cmb.setText(content.trim());
    }
    /**
     * Opens the menu as a side effect of construction: the popup is shown immediately, anchored to
     * the bottom centre of the window that holds view.
     */
    public SaveImageUtils(View view, Context context, String ImagePath){
        this.mContext = context;
        this.path = ImagePath;
        View uploadphotoView = LayoutInflater.from(context).inflate(R.layout.save_image_layout, null);
        // Both sizes are MATCH_PARENT, so the popup covers the whole window.
        ulPhotoPw = new  PopupWindow(uploadphotoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        ulPhotoPw.setBackgroundDrawable(context.getResources().getDrawable(android.R.color.transparent));
        ulPhotoPw.setFocusable(false);
        ulPhotoPw.setAnimationStyle(R.style.upload_photos_popwin_anim_style);

        TextView savePic = (TextView) uploadphotoView.findViewById(R.id.save_img);
        TextView copyLink = (TextView) uploadphotoView.findViewById(R.id.copy_link);
        TextView cancle = (TextView) uploadphotoView.findViewById(R.id.upload_cancle);
        savePic.setOnClickListener(this);
        copyLink.setOnClickListener(this);
        cancle.setOnClickListener(this);
        ulPhotoPw.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

    }
}
