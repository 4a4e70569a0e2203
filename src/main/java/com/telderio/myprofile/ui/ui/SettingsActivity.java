/*
 * Settings screen with four actions: back, logout, about, and a phone-binding entry that only
 * shows a short toast. Logout runs in stages: a confirm dialog, then chat sign-out through
 * BaseApplication, then, only if that succeeds, a POST logout request whose answer arrives in
 * mOnNetCallback. Each outcome except one ends the same way: the stored app token is set to null,
 * the login activity is started with FLAG_ACTIVITY_CLEAR_TOP, this activity finishes and the
 * "com.telderio.logout" broadcast is sent. The exception is a successful response whose data is
 * not 1, which only shows the server message and leaves the user on this screen.
 */
package com.telderio.myprofile.ui.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.telderio.baseui.ConfirmDialog;
import com.telderio.myprofile.R;
import com.telderio.sdk.common.BaseApplication;
import com.telderio.sdk.common.SharedPrefManager;
import com.telderio.sdk.common.ui.BaseActivity;
import com.telderio.sdk.common.utils.ToastUtil;
import com.telderio.sdk.network.NetManager;
import com.telderio.sdk.network.RequestIdManager;
import com.telderio.sdk.network.Result;
import com.telderio.sdk.network.listener.OnNetCallBack;
import com.hyphenate.EMCallBack;

public class SettingsActivity extends BaseActivity {

    private static final String TAG = SettingsActivity.class.getSimpleName();
    private ImageView mBtnBack;
    private View mBtnLogout;
    private View mBtnAbout;
    private View mBthWithPhone;

    /**
     * One listener serves all four buttons, telling them apart by view identity.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == mBtnBack) {
                finish();
            } else if (v == mBtnLogout) {
                // Nothing is logged out until the user confirms; cancel only closes the dialog.
                final ConfirmDialog dialog = new ConfirmDialog(SettingsActivity.this, getString(R.string.quit_app_name), getString(R.string.confirm), getString(R.string.cancel), getString(R.string.sure_quit_app));
                dialog.setClicklistener(new ConfirmDialog.ClickListenerInterface() {
                    @Override
                    public void doConfirm() {
                        doLogout();
                        dialog.dismiss();
                    }

                    @Override
                    public void doCancel() {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            } else if (v == mBtnAbout) {
                Intent intent = new Intent();
                intent.setClass(getBaseContext(), AboutActivity.class);
                startActivity(intent);
            } else if (v == mBthWithPhone) {
                ToastUtil.showToastShort(SettingsActivity.this, "功能暂未开放");
            }
        }
    };

    private OnNetCallBack mOnNetCallback = new OnNetCallBack() {
        @Override
        public void onPreExecute(int requestCode) {
            // Shows the loading view as soon as the logout request starts; each branch of
            // networkCallBack below hides it again.
            showLoadingView();
        }

        @Override
        public void networkCallBack(int requestCode, Bundle bundle, Result result) {
            if (requestCode == LOG_OUT_REQUEST) {
                hideLoadingView();
                if (result.code == Result.RESPONSE_CODE_SU) {
                    // The data's text is parsed as an integer, and only 1 counts as a completed
                    // logout.
                    if (1 == Integer.parseInt(result.data.toString())) {
                        ToastUtil.showToastShort(SettingsActivity.this, "登出成功");
                        Intent intent = new Intent();
                        intent.setClassName(getBaseContext(), "com.telderio.account.activity.LoginActivity");
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        // The token is cleared before the login screen starts, so no stored token
                        // survives the logout.
                        SharedPrefManager.getInstance().setAppToken(null);
                        startActivity(intent);
                        finish();
                        // finish() does not stop this method, so the logout broadcast is still
                        // sent after it.
                        sendBroadcast(new Intent("com.telderio.logout"));
                    } else {
                        ToastUtil.showToastShort(getBaseContext(), result.message);
                    }
                } else {

                    // A failed server call still logs out locally, with the same token clearing,
                    // navigation and broadcast as the success path.
                    ToastUtil.showToastShort(SettingsActivity.this, "登出失敗");
                    Intent intent = new Intent();
                    intent.setClassName(getBaseContext(), "com.telderio.account.activity.LoginActivity");

                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    SharedPrefManager.getInstance().setAppToken(null);
                    startActivity(intent);
                    finish();
                    sendBroadcast(new Intent("com.telderio.logout"));
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_settings);
        initViews();
    }


    private void initViews() {
        mBtnBack = (ImageView) findViewById(R.id.left_back);
        mBtnBack.setOnClickListener(mOnClickListener);
        mBtnLogout = findViewById(R.id.btn_logout);
        mBtnLogout.setOnClickListener(mOnClickListener);
        mBtnAbout = findViewById(R.id.btn_aboutus);
        mBtnAbout.setOnClickListener(mOnClickListener);
        mBthWithPhone = findViewById(R.id.btn_wechat_with_phone);
        mBthWithPhone.setOnClickListener(mOnClickListener);
    }

    private void doLogout() {
        showLoadingView();
        // The logout request is sent only after the chat sign-out succeeds; a chat failure skips
        // the server call and logs out locally right away.
        BaseApplication.getAppInstance().logoutEmChat(new EMCallBack() {
            @Override public void onSuccess() {
                // The chat callbacks may run off the main thread, so both of them switch to the UI
                // thread before touching views or starting the request.
                runOnUiThread(new Runnable() {
                    @Override public void run() {
                        NetManager.getInstance().requestPostNetworkData(mOnNetCallback, RequestIdManager.LOG_OUT_REQUEST, null, "https://api.service.example/v4/sso/logout", null, null);
                    }
                });
            }

            @Override public void onError(int errorCode, String description) {
                runOnUiThread(new Runnable() {
                    @Override public void run() {
                        // Hides the loading view shown at the start of doLogout, because no
                        // network callback will follow on this path.
                        hideLoadingView();
                        ToastUtil.showToastShort(SettingsActivity.this, "环信退出失败");

                        Intent intent = new Intent();
                        intent.setClassName(getBaseContext(), "com.telderio.account.activity.LoginActivity");

                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        SharedPrefManager.getInstance().setAppToken(null);
                        startActivity(intent);
                        finish();

                        Intent bdIntent = new Intent("com.telderio.logout");
                        sendBroadcast(bdIntent);
                    }
                });

            }

            @Override public void onProgress(int i, String s) {

            }
        });
    }
}
