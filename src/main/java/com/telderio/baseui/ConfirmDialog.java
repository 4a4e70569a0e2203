/*
 * A two-button dialog on the shared dialog_base layout, with title, message and button texts given
 * by the caller; both buttons go to one onClick, which passes the choice to
 * ClickListenerInterface.
 */
package com.telderio.baseui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.telderio.R;

/**
 * A question with a title and two buttons; the listener decides what each button does.
 */
public class ConfirmDialog extends Dialog implements View.OnClickListener {

    public interface ClickListenerInterface {
        void doConfirm();

        void doCancel();
    }

    private ClickListenerInterface mListener;

    public ConfirmDialog(Context context, String title, String confirmText, String cancelText, String content) {
        super(context, R.style.base_dialog);
        setContentView(R.layout.dialog_base);
        ((TextView) findViewById(R.id.dialog_title)).setText(title);
        ((TextView) findViewById(R.id.dialog_message)).setText(content);
        TextView confirm = (TextView) findViewById(R.id.dialog_confirm);
        TextView cancel = (TextView) findViewById(R.id.dialog_cancel);
        confirm.setText(confirmText);
        cancel.setText(cancelText);
        confirm.setOnClickListener(this);
        cancel.setOnClickListener(this);
    }

    public void setClicklistener(ClickListenerInterface listener) {
        mListener = listener;
    }

    @Override
    public void onClick(View v) {
        // With no listener either button just closes the dialog; with a listener set the dialog
        // does not dismiss itself, so doConfirm and doCancel must close it if that is wanted.
        if (mListener == null) {
            dismiss();
        } else if (v.getId() == R.id.dialog_confirm) {
            mListener.doConfirm();
        } else {
            mListener.doCancel();
        }
    }
}
