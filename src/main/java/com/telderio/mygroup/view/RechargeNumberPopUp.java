/*
 * A full-width popup with a number field and a confirm button. On confirm, empty input shows a
 * toast; otherwise the text is parsed as an int and handed to NumberInputListener. Only the
 * constructor that takes a listener sets it; after the AttributeSet constructors it stays null, so
 * confirm does nothing for non-empty input.
 */
package com.telderio.mygroup.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.telderio.mygroup.R;
import com.telderio.sdk.common.utils.ToastUtil;

public class  RechargeNumberPopUp extends PopupWindow {
    private Context mContext;
    private EditText mEditText;
    private TextView mConfirm;
    /**
     * Set only by the listener constructor and never replaced afterwards.
     */
    private NumberInputListener mOnNumberInputListener;

    public RechargeNumberPopUp(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RechargeNumberPopUp(Context context, AttributeSet attrs,
                               int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public interface NumberInputListener {
        void onNumberInput(int num);
    }

    public RechargeNumberPopUp(Context context, NumberInputListener listener) {
        super(context);
        mOnNumberInputListener = listener;
        init(context);
    }

    /**
     * Shared by all constructors: inflates the layout, sizes it full width and content height, and
     * makes it focusable so the field can take keyboard input.
     */
    private void init(Context context) {
        mContext = context;
        View contentView = View.inflate(mContext, R.layout.recharge_num_popup,
                null);
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        mEditText = (EditText) contentView.findViewById(R.id.edit);
        mConfirm = (TextView) contentView.findViewById(R.id.confirm);
        mConfirm.setOnClickListener(mOnClickListener);
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == mConfirm) {
                // Only empty text is rejected here; any other content goes on to parsing.
                if (TextUtils.isEmpty(mEditText.getEditableText().toString())) {
                    ToastUtil.showToastShort(mContext,
                            mContext.getString(R.string.pay_num_zero));
                } else {
                    if (mOnNumberInputListener != null) {
                        // Integer.parseInt throws NumberFormatException for text that is not a
                        // whole number within int range, such as "99999999999", and the exception
                        // propagates out of onClick.
                        int num = Integer.parseInt(mEditText.getEditableText()
                                .toString());
                        mOnNumberInputListener.onNumberInput(num);
                    }
                }
            }
        }
    };
}
