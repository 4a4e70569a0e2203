/*
 * Shows the vault balance, reads a withdrawal amount in yuan, checks it against the balance and
 * posts it in fen to the cash endpoint. onCreate wires cancel and confirm to onClick. A valid
 * confirm starts the request with the dialog itself as the callback. Its onPreExecute and
 * networkCallBack pass events on to the listener in the order pre, post, then success or failure.
 * Both callbacks call the listener directly, so it has to be set with setClicklistener before a
 * request is sent.
 */
package com.telderio.myprofile.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.telderio.myprofile.R;
import com.telderio.myprofile.ui.net.NetConstants;
import com.telderio.sdk.common.utils.ToastUtil;
import com.telderio.sdk.network.NetManager;
import com.telderio.sdk.network.Result;
import com.telderio.sdk.network.listener.OnNetCallBack;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.HashMap;

/**
 * Withdraws from the vault: the user types an amount in yuan, at most the balance (in fen), and
 * it is sent as amount (fen) to users/cash. The listener hears the request's start, end and result.
 */
public class CashDialog extends Dialog implements View.OnClickListener, OnNetCallBack {

    public interface ClickListenerInterface {
        void onPreCash();

        void onPostCash();

        void onCashSuccess();

        void onCashFailure(int errorCode);
    }

    private final Context mContext;
    /**
     * Balance in fen. The upper limit in onClick uses it, and onCreate shows it as yuan with two
     * decimals, so 12345 shows as 123.45.
     */
    private final int mBalance;
    private ClickListenerInterface mClickListener;
    private EditText mAmountEdit;

    public CashDialog(Context context, int balance) {
        super(context);
        mContext = context;
        mBalance = balance;
    }

    public void setClicklistener(ClickListenerInterface clickListener) {
        mClickListener = clickListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_cash);
        ((TextView) findViewById(R.id.cash_balance)).setText(mContext.getString(R.string.cash_balance,
                new DecimalFormat("0.00").format(mBalance / 100.0)));
        mAmountEdit = (EditText) findViewById(R.id.cash_amount);
        findViewById(R.id.cash_cancel).setOnClickListener(this);
        findViewById(R.id.cash_confirm).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.cash_cancel) {
            dismiss();
            return;
        }
        int amount;
        try {
            // The text is read as yuan, shifted two places to fen and cut down to whole fen, so
            // "12.349" gives 1234.9 and then 1234. Empty or non-numeric text and values beyond int
            // range throw and become 0, which lands in the invalid branch. Negatives and anything
            // under one fen, such as "0.004", land there too.
            amount = new BigDecimal(mAmountEdit.getText().toString().trim()).movePointRight(2)
                    .setScale(0, RoundingMode.DOWN).intValueExact();
        } catch (ArithmeticException | NumberFormatException e) {
            amount = 0;
        }
        if (amount <= 0) {
            ToastUtil.showToastShort(mContext, R.string.cash_amount_invalid);
        } else if (amount > mBalance) {
            ToastUtil.showToastShort(mContext, R.string.cash_amount_over);
        } else {
            HashMap<String, String> params = new HashMap<>();
            params.put("amount", String.valueOf(amount));
            NetManager.getInstance().requestPostNetworkData(this, CASH_REQUEST, null, NetConstants.CASH_URL, params, null);
        }
    }

    @Override
    public void onPreExecute(int requestCode) {
        mClickListener.onPreCash();
    }

    @Override
    public void networkCallBack(int requestCode, Bundle bundle, Result result) {
        // onPostCash runs for every reply before the outcome, so the listener can end its progress
        // state either way. On failure the server's message is toasted and its code is passed on.
        mClickListener.onPostCash();
        if (result.code == Result.RESPONSE_CODE_SU) {
            mClickListener.onCashSuccess();
        } else {
            ToastUtil.showToastShort(mContext, result.message);
            mClickListener.onCashFailure(result.code);
        }
    }
}
