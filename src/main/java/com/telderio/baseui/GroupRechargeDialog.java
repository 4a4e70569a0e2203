package com.telderio.baseui;

import android.content.Context;

import com.telderio.R;
import com.telderio.sdk.db.model.MyGroup;

/**
 * Tells that a group's balance no longer covers a fine and offers to recharge it.
 */
public class GroupRechargeDialog extends ConfirmDialog {

    public GroupRechargeDialog(Context context, MyGroup group) {
        super(context, context.getString(R.string.recharge_title), context.getString(R.string.recharge_now),
                context.getString(R.string.cancel), context.getString(R.string.recharge_message,
                        group.name, group.balance / 100f, group.deposit * group.fine / 100 / 100f));
    }
}
