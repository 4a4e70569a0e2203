/*
 * Shows toasts through one shared static Toast, so a new message replaces the text of the one on
 * screen instead of queueing another. The short and long variants set that toast's duration before
 * showing it. The resource-id overloads resolve the string and delegate. showCustomToast builds
 * its own centered toast from a layout.
 */
package com.telderio.sdk.common.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

/**
 * @类 描 述  :单例，toast使用，防止toast多次弹出
 */
public class ToastUtil {

    public static Toast toast;

    /**
     * 短时间显示Toast
     *
     * @param context
     * @param toastText 内容为空时不显示
     */
    public static void showToastShort(Context context, String toastText) {
        if (toast == null) {
            // The context is used only here, when the shared toast is first created. Later calls
            // reuse this toast whatever context they pass.
            toast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
        } else if (toast.getDuration() == Toast.LENGTH_LONG) {
            toast.setDuration(Toast.LENGTH_SHORT);
        }
        // Empty or null text still creates or re-times the toast but shows nothing.
        if (!TextUtils.isEmpty(toastText)) {
            toast.setText(toastText);
            toast.show();
        }
    }

    /**
     * 长时间显示Toast
     *
     * @param context
     * @param toastText 内容为空时不显示
     */
    public static void showToastLong(Context context, String toastText) {
        if (toast == null) {
            toast = Toast.makeText(context, "", Toast.LENGTH_LONG);
        } else if (toast.getDuration() == Toast.LENGTH_SHORT) {
            toast.setDuration(Toast.LENGTH_LONG);
        }
        if (!TextUtils.isEmpty(toastText)) {
            toast.setText(toastText);
            toast.show();
        }
    }

    /**
     * 短时间显示Toast
     *
     * @param context
     * @param stringId
     */
    public static void showToastShort(Context context, int stringId) {
        showToastShort(context, context.getString(stringId));
    }

    /**
     * 长时间显示Toast
     *
     * @param context
     * @param stringId
     */
    public static void showToastLong(Context context, int stringId) {
        showToastLong(context, context.getString(stringId));
    }

    public interface OnInitToast {
        void onInit(View view);
    }

    @SuppressLint("ShowToast")
    public static void showCustomToast(Context context, int layoutId, OnInitToast listener) {
        // Each call makes a separate toast rather than using the shared one, so the shared toast's
        // text and duration are left untouched.
        Toast t = Toast.makeText(context, "", Toast.LENGTH_SHORT);
        t.setGravity(Gravity.CENTER, 0, 0);

        View view = LayoutInflater.from(context).inflate(layoutId, null);
        // The listener fills in the inflated views before the toast is shown. With a null listener
        // the layout appears as inflated.
        if (listener != null) {
            listener.onInit(view);
        }
        t.setView(view);
        t.show();
    }
}
