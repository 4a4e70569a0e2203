/*
 * Collects a reason for leaving a group and hands it back to the caller as the "reason" extra with
 * result code 203. The first checked of the three preset radio buttons supplies the text;
 * otherwise the free-text field is used. An empty reason is refused with a toast, and the back
 * arrow finishes without setting a result.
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

import com.telderio.mygroup.R;
import com.telderio.sdk.common.ui.BaseActivity;
import com.telderio.sdk.common.utils.ToastUtil;

/**
 * 退组界面（退组理由）
 */
public class QuitGroupReasonActivity extends BaseActivity {
	private static final String TAG = QuitGroupReasonActivity.class.getSimpleName();

	private ImageView mBtnBack;// 返回按钮

	private RadioGroup mRadioGroup;
	private RadioButton mRb1;
	private RadioButton mRb2;
	private RadioButton mRb3;
	private RadioButton mRb4;

	private EditText mEditText;
	private Button mBtnQuit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_quit_group_reason);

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
	}


	/**
	 * One listener serves both buttons and tells them apart by view identity.
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == mBtnBack) {

				QuitGroupReasonActivity.this.finish();

			} else if (v == mBtnQuit) {

				quitGroup();
			}
		}
	};

	/**
	 * Checks rb1 to rb3 in order; with rb4 or nothing checked the typed text is used, so typed
	 * text is ignored while a preset is checked.
	 */
	private void quitGroup() {
		String reason;

		if (mRb1.isChecked()) {
			reason = (String) mRb1.getText();
		} else if (mRb2.isChecked()) {
			reason = (String) mRb2.getText();
		} else if (mRb3.isChecked()) {
			reason = (String) mRb3.getText();
		} else {
			reason = mEditText.getText().toString();
		}

		if (!TextUtils.isEmpty(reason)) {
			Intent intent = new Intent();
			intent.putExtra("reason", reason);
			// The caller must match on the custom code 203 to read the "reason" extra.
			setResult(203, intent);
			finish();
		} else {
			ToastUtil.showToastShort(this, getString(R.string.group_reason_lack));
		}
	}

}
