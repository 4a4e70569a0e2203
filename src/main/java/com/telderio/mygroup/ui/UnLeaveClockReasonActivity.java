/*
 * Shows a message filled with today's date and offers a quit button that returns RESULT_OK to the
 * caller and closes the screen. The back button closes without setting a result, which the caller
 * receives as RESULT_CANCELED.
 */
package com.telderio.mygroup.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.telderio.mygroup.R;
import com.telderio.sdk.common.ui.BaseActivity;
import com.telderio.sdk.common.utils.DateUtil;

/**
 * 取消打卡原因界面
 *
 */

public class UnLeaveClockReasonActivity extends BaseActivity {

    private final static String TAG = UnLeaveClockReasonActivity.class.getSimpleName();

    private ImageView mBtnBack;
    private Button mBtnQuit;
    private TextView mReasonMsgTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_unleave_clock_reason);
        initViews();
    }

    private void initViews() {
        mBtnBack = findViewById(R.id.left_back);
        mBtnBack.setOnClickListener(mOnClickListener);
        mBtnQuit = findViewById(R.id.btn_quit);
        mBtnQuit.setOnClickListener(mOnClickListener);
        mReasonMsgTv = findViewById(R.id.txt_reason);
        // The string resource takes the current date, formatted with a year-month-day pattern, as
        // its argument.
        mReasonMsgTv.setText(getString(R.string.finish_leave_clock_msg, DateUtil.getCurrDate("yyyy年MM月dd日")));
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Finishing without setResult leaves the default RESULT_CANCELED for the caller.
            if (v == mBtnBack) {
                finish();
            } else if (v == mBtnQuit) {
                unLeaveClock();
            }
        }
    };

    /**
     * 返回 RESULT_OK 并关闭界面
     */
    private void unLeaveClock() {
        // The result has to be set before finish for it to reach the calling activity.
        setResult(Activity.RESULT_OK);
        finish();
    }
}
