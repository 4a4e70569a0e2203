package com.telderio.baseui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.telderio.R;
import com.telderio.sdk.db.model.MyGroup;

/**
 * Tells that a group's balance no longer covers a fine and offers to recharge it.
 */
public class GroupRechargeDialog extends Dialog implements View.OnClickListener {

    public interface ClickListenerInterface {
        void doCancel();

        void doConfirm();
    }

    private ClickListenerInterface mListener;

    public GroupRechargeDialog(Context context, MyGroup group) {
        super(context, R.style.base_dialog);
        setContentView(R.layout.dialog_base);
        ((TextView) findViewById(R.id.dialog_title)).setText(R.string.recharge_title);
        ((TextView) findViewById(R.id.dialog_message)).setText(context.getString(R.string.recharge_message,
                group.name, group.balance / 100f, group.deposit * group.fine / 100 / 100f));
        TextView confirm = (TextView) findViewById(R.id.dialog_confirm);
        TextView cancel = (TextView) findViewById(R.id.dialog_cancel);
        confirm.setText(R.string.recharge_now);
        cancel.setText(R.string.cancel);
        confirm.setOnClickListener(this);
        cancel.setOnClickListener(this);
    }

    public void setClicklistener(ClickListenerInterface listener) {
        mListener = listener;
    }

    @Override
    public void onClick(View v) {
        if (mListener == null) {
            dismiss();
        } else if (v.getId() == R.id.dialog_confirm) {
            mListener.doConfirm();
        } else {
            mListener.doCancel();
        }
    }
}
