package com.telderio.baseui;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.telderio.R;

/**
 * A small spinner with a line of text (R.id.tipTextView), shown while a request runs.
 */
public class LoadingDialog {

    /**
     * msg null or empty shows the default loading text.
     */
    public static Dialog createLoadingDialog(Context context, String msg) {
        View view = LayoutInflater.from(context).inflate(R.layout.loading_dialog, null);
        TextView tip = (TextView) view.findViewById(R.id.tipTextView);
        tip.setText(TextUtils.isEmpty(msg) ? context.getString(R.string.data_loading) : msg);
        Dialog dialog = new Dialog(context, R.style.base_dialog);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}
