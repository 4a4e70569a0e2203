/*
 * A one-button notice built on the shared dialog_base layout with the title and cancel button
 * hidden, showing the given message and a confirm label.
 */
package com.telderio.baseui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.telderio.R;

/**
 * A message with one OK button, which closes it and then tells the listener, if one is set.
 */
public class SystemAlertDialog extends Dialog implements View.OnClickListener {

    public interface ClickListenerInterface {
        void doConfirm();
    }

    private ClickListenerInterface mListener;

    public SystemAlertDialog(Context context, String content) {
        super(context, R.style.base_dialog);
        setContentView(R.layout.dialog_base);
        findViewById(R.id.dialog_title).setVisibility(View.GONE);
        findViewById(R.id.dialog_cancel).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.dialog_message)).setText(content);
        TextView confirm = (TextView) findViewById(R.id.dialog_confirm);
        confirm.setText(R.string.confirm);
        confirm.setOnClickListener(this);
    }

    public void setClicklistener(ClickListenerInterface listener) {
        mListener = listener;
    }

    @Override
    public void onClick(View v) {
        // The dialog closes before doConfirm runs, so the listener does not need to dismiss it,
        // unlike ConfirmDialog.
        dismiss();
        if (mListener != null) {
            mListener.doConfirm();
        }
    }
}
