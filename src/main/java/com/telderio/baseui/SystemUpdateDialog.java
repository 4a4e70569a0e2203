/*
 * An update prompt on the shared dialog_base layout: the message is formatted with the new
 * version, the confirm button passes the UpdateInfo's url to the listener, and the other button
 * calls doCancel.
 */
package com.telderio.baseui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.telderio.R;
import com.telderio.sdk.db.model.UpdateInfo;

/**
 * Tells of a new version; confirming hands its download url to the listener.
 */
public class SystemUpdateDialog extends Dialog implements View.OnClickListener {

    public interface ClickListenerInterface {
        void doConfirm(String url);

        void doCancel();
    }

    /**
     * Kept so onClick can read the url at click time.
     */
    private final UpdateInfo mUpdateInfo;
    private ClickListenerInterface mListener;

    public SystemUpdateDialog(Context context, UpdateInfo updateInfo) {
        super(context, R.style.base_dialog);
        mUpdateInfo = updateInfo;
        setContentView(R.layout.dialog_base);
        ((TextView) findViewById(R.id.dialog_title)).setText(R.string.update_title);
        ((TextView) findViewById(R.id.dialog_message)).setText(context.getString(R.string.update_message, updateInfo.version));
        TextView confirm = (TextView) findViewById(R.id.dialog_confirm);
        TextView cancel = (TextView) findViewById(R.id.dialog_cancel);
        confirm.setText(R.string.update_now);
        cancel.setText(R.string.update_later);
        confirm.setOnClickListener(this);
        cancel.setOnClickListener(this);
    }

    public void setClicklistener(ClickListenerInterface listener) {
        mListener = listener;
    }

    @Override
    public void onClick(View v) {
        // Without a listener both buttons only close the dialog; with one, closing is left to
        // doConfirm or doCancel.
        if (mListener == null) {
            dismiss();
        } else if (v.getId() == R.id.dialog_confirm) {
            mListener.doConfirm(mUpdateInfo.url);
        } else {
            mListener.doCancel();
        }
    }
}
