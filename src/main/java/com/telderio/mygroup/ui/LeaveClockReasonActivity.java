/*
 * Collects the reason a member gives for leaving clock-in and returns it to the calling activity.
 * The reason comes from whichever of the first three preset radio buttons is checked, or else from
 * the free-text field, and is sent back under "reason" with RESULT_OK; the back arrow closes the
 * page without a result.
 */
package com.telderio.mygroup.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.telderio.mygroup.R;
import com.telderio.sdk.common.ui.BaseActivity;
import com.telderio.sdk.common.utils.DateUtil;
import com.telderio.sdk.common.utils.ToastUtil;

/**
 * @描述 退出打卡的原因
 */
public class LeaveClockReasonActivity extends BaseActivity {

    private final static String TAG = LeaveClockReasonActivity.class.getSimpleName();

    private ImageView mBtnBack;
    private RadioButton mRb1, mRb2, mRb3, mRb4;
    private Button mBtnQuit;
    private EditText mEditText;
    private TextView mReasonMsgTv;
    private RadioGroup mRadioGroup;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_leave_clock_reason);
        initViews();
    }

    private void initViews() {
        mBtnBack = (ImageView) findViewById(R.id.left_back);
        mBtnBack.setOnClickListener(mOnClickListener);
        mRadioGroup = (RadioGroup) findViewById(R.id.rg_reason);
        mRb1 = (RadioButton) findViewById(R.id.rb1);
        mRb2 = (RadioButton) findViewById(R.id.rb2);
        mRb3 = (RadioButton) findViewById(R.id.rb3);
        mRb4 = (RadioButton) findViewById(R.id.rb4);
        mEditText = (EditText) findViewById(R.id.editText);
        mBtnQuit = (Button) findViewById(R.id.btn_quit);
        mBtnQuit.setOnClickListener(mOnClickListener);
        mReasonMsgTv = (TextView) findViewById(R.id.txt_reason);
        // The message is filled with today's date in the yyyy年MM月dd日 pattern.
        mReasonMsgTv.setText(getString(R.string.leave_clock_msg, DateUtil.getCurrDate("yyyy年MM月dd日")));
    }

    /**
     * Shared by the back arrow and the quit button, which are told apart by identity.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == mBtnBack) {
                finish();
            } else if (v == mBtnQuit) {
                leaveClock();
            }
        }
    };

    private void leaveClock() {
        String result=null;
        if(mRb1.isChecked()){
            result= (String) mRb1.getText();

        }else if(mRb2.isChecked()){
            result= (String) mRb2.getText();

        }else if(mRb3.isChecked()){
            result= (String) mRb3.getText();

        }else {
            // Reached when rb4 is checked or when no button is; then only the typed text is used,
            // not rb4's label.
            result=mEditText.getText().toString();
        }
        // An empty reason keeps the page open with a toast; e.g. rb4 checked with nothing typed
        // gives an empty string here.
        if(!TextUtils.isEmpty(result)){
            Intent intent = new Intent();
            intent.putExtra("reason", result);
            setResult(RESULT_OK, intent);
            finish();
        }else{
            ToastUtil.showToastShort(this,getString(R.string.leave_clock_reason_lack));
        }

    }
}
