/*
 * Binds a mobile number to an account that arrives as a UserInfo extra. Both buttons share
 * onClick: the code button posts the number to the sendcode service, and the OK button puts the
 * number and the code to the users update service. Replies come back through networkCallBack,
 * keyed by request id. A successful update writes the number into the UserInfo, saves it in
 * SharedPrefManager, opens the main page and closes this screen.
 */
package com.telderio.account.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.telderio.account.R;
import com.telderio.sdk.common.SharedPrefManager;
import com.telderio.sdk.common.bean.UserInfo;
import com.telderio.sdk.common.utils.ToastUtil;
import com.telderio.sdk.network.NetManager;
import com.telderio.sdk.network.RequestIdManager;
import com.telderio.sdk.network.Result;
import com.telderio.sdk.network.listener.OnNetCallBack;

import java.util.HashMap;

/**
 * 微信账号绑定手机号: the number gets a code (sendcode), the code binds it to the account
 * (users/update), then the main page opens.
 */
public class WechatWithPhoneActivity extends AppCompatActivity implements OnNetCallBack, View.OnClickListener {

    private static final String BUNDLE_USER_INFO = "user_info";

    private EditText mMobileNumEdit;
    private EditText mCodeEdit;
    private UserInfo mUserInfo;
    private String mMobile;

    /**
     * Starts this screen with the given UserInfo as a parcelable extra; onCreate reads it back
     * under the same key.
     */
    public static void startWechatInfoActivity(Context cxt, UserInfo userInfo) {
        Intent intent = new Intent(cxt, WechatWithPhoneActivity.class);
        intent.putExtra(BUNDLE_USER_INFO, userInfo);
        cxt.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wechat_with_phone);
        mUserInfo = getIntent().getParcelableExtra(BUNDLE_USER_INFO);
        mMobileNumEdit = (EditText) findViewById(R.id.login_num);
        mCodeEdit = (EditText) findViewById(R.id.login_password);
        findViewById(R.id.check_code_btn).setOnClickListener(this);
        findViewById(R.id.btn_ok).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The number is checked for both buttons, so an empty field shows the same toast whether
        // the user asks for a code or confirms.
        String mobile = mMobileNumEdit.getText().toString();
        if (TextUtils.isEmpty(mobile)) {
            ToastUtil.showToastShort(this, R.string.account_mobile_num_null_message);
            return;
        }
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("mobile", mobile);
        if (v.getId() == R.id.check_code_btn) {
            NetManager.getInstance().requestPostNetworkData(this, RequestIdManager.SEND_CODE_REQUEST, null,
                    "https://api.service.example/v4/sso/sendcode", params, null);
        } else if (!TextUtils.isEmpty(mCodeEdit.getText().toString())) {
            // The number is kept at request time so the success callback stores the number that
            // was sent, even if the field is edited meanwhile; with an empty code field the OK
            // button does nothing at all.
            mMobile = mobile;
            params.put("code", mCodeEdit.getText().toString());
            NetManager.getInstance().requestPutNetworkData(this, RequestIdManager.UPDATE_USER_INFO_REQUEST, null,
                    "https://api.demo-app.example/v4/users/update", params, null);
        }
    }

    @Override
    public void onPreExecute(int cmd) {
    }

    @Override
    public void networkCallBack(int cmd, Bundle bundle, Result result) {
        if (result.code != Result.RESPONSE_CODE_SU) {
            // A failed code request shows a fixed failure text; a failed update shows the server's
            // own message.
            ToastUtil.showToastShort(this, cmd == RequestIdManager.SEND_CODE_REQUEST ? getString(R.string.account_check_failure) : result.message);
        } else if (cmd == RequestIdManager.SEND_CODE_REQUEST) {
            ToastUtil.showToastShort(this, "验证码发送成功");
        } else {
            mUserInfo.mobile = mMobile;
            SharedPrefManager.getInstance().setUserInfo(mUserInfo);
            Intent intent = new Intent();
            // The main page is started by its class name as a string, so a rename of that class is
            // not caught here at compile time.
            intent.setClassName(this, "com.telderio.baseui.MainPage");
            startActivity(intent);
            finish();
        }
    }
}
