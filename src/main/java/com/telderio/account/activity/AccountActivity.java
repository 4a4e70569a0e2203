/*
 * Runs the login screen, which offers account login by opening LoginActivity or a WeChat sign-in
 * that runs as a chain of asynchronous steps. doLoginWeixin sends a WeChat OAuth request, and the
 * result comes back as a ThirdPartyBean over EventBus to onMessageEvent. That handler posts the
 * returned code to the server under LOGIN_REQUEST, and networkCallBack parses the user and token
 * out of the reply. loginEMChat then signs in to the Hyphenate chat client; on success it stores
 * the user and token, starts background profile updates and opens the main page. One lazily built
 * loading dialog is shown when the request starts and hidden on each failure, on success and in
 * onDestroy.
 */
package com.telderio.account.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telderio.account.R;
import com.telderio.myprofile.ui.task.UpdateEaseMobNickName;
import com.telderio.myprofile.ui.task.UploadEasemobAvatar;
import com.telderio.baseui.LoadingDialog;
import com.telderio.sdk.common.PalLog;
import com.telderio.sdk.common.SharedPrefManager;
import com.telderio.sdk.common.bean.ThirdPartyBean;
import com.telderio.sdk.common.bean.UserInfo;
import com.telderio.sdk.common.utils.DLThreadPoolManager;
import com.telderio.sdk.common.utils.DeviceUtil;
import com.telderio.sdk.common.utils.ToastUtil;
import com.telderio.sdk.common.wxapi.WeChatHelper;
import com.telderio.sdk.network.NetManager;
import com.telderio.sdk.network.RequestIdManager;
import com.telderio.sdk.network.Result;
import com.telderio.sdk.network.listener.OnNetCallBack;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chatuidemo.ChatApplication;
import com.hyphenate.chatuidemo.DemoHelper;
import com.hyphenate.chatuidemo.db.DemoDBManager;
import com.hyphenate.easeui.domain.EaseUser;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账号登录页
 */
public class AccountActivity extends Activity implements
        View.OnClickListener, OnNetCallBack {

    private final static String TAG = AccountActivity.class.getSimpleName();

    private Button mLoginBtn;
    private LinearLayout mWeChatLoginBtn;
    /**
     * Null until the first showLoadingView call, then reused for every later show and hide.
     */
    private Dialog mLoadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        PalLog.d(TAG, "onCreate");
        // Must come before initViews, whose findViewById lookups only find views in this layout;
        // without it the buttons would be null.
        this.setContentView(R.layout.activity_account);

        initViews();
        // Subscribed for the activity's whole life: the WeChat result arrives while it is stopped.
        EventBus.getDefault().register(this);
    }

    private void initViews() {
        mLoginBtn = (Button) findViewById(R.id.login_btn);
        mWeChatLoginBtn = (LinearLayout) findViewById(R.id.wechat_btn);

        mLoginBtn.setOnClickListener(this);
        mWeChatLoginBtn.setOnClickListener(this);
    }

    @Override
    public void onDestroy() {
        hideLoadingView();
        // Pairs with the register call in onCreate so EventBus drops its reference to this
        // activity and stops delivering events to it.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }


    @Override
    public void onClick(View v) {
        // Compares the clicked view's id with each button's id; a click from any other view does
        // nothing.
        if (v.getId() == mLoginBtn.getId()) {
            startActivity(new Intent(this,LoginActivity.class));
        }
        else if (v.getId() == mWeChatLoginBtn.getId()) {
            doLoginWeixin();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * A null or empty msg falls back to the data_loading string, so onPreExecute and loginEMChat
     * can both pass null.
     */
    protected void showLoadingView(String msg) {
        if (mLoadingDialog == null) {
            mLoadingDialog = LoadingDialog.createLoadingDialog(this, null);

        }
        TextView tvMsg = (TextView) mLoadingDialog
                .findViewById(com.telderio.sdk.common.R.id.tipTextView);
        if (!TextUtils.isEmpty(msg)) {
            tvMsg.setText(msg);
        } else {
            tvMsg.setText(getString(com.telderio.sdk.common.R.string.data_loading));
        }
        // Calling this twice in one login keeps a single dialog on screen, and it is never shown
        // once the activity is closing.
        if (!mLoadingDialog.isShowing() && !this.isFinishing()) {
            mLoadingDialog.show();
        }
    }

    protected void hideLoadingView() {

        // Safe to call before any show, because the dialog only exists after the first
        // showLoadingView.
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    private void doLoginWeixin() {
        // Registration runs before every check, so the app is registered again on each tap; if
        // WeChat reports it is not registered, only a toast appears.
        WeChatHelper.getInstance().registerWeixin(this);
        if (!WeChatHelper.getInstance().isRegWeixin()) {
            ToastUtil.showToastShort(this,R.string.wechat_no_install);
        } else {
            // When the API object is null, nothing happens and no message is shown.
            if(WeChatHelper.getInstance().getWXApi()!=null){
                // send oauth request
                final SendAuth.Req req = new SendAuth.Req();
                // The scope asks for the user's profile, and WeChat returns the state value
                // unchanged in its response.
                req.scope = "snsapi_userinfo";
                req.state = "telderio";
                WeChatHelper.getInstance().getWXApi().sendReq(req);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ThirdPartyBean bean) {
        // On failure the bean's own message is shown, or account_login_fail when that message is
        // empty.
        PalLog.d(TAG, "onMessageEvent bean=" + bean.isSuccess);
        if (!bean.isSuccess) {
            ToastUtil.showToastShort(AccountActivity.this,TextUtils.isEmpty(bean.message) ? getString(R.string.account_login_fail) : bean.message);
        } else {
            //微信登录成功才需要调用登录接口
            HashMap<String, String> params = new HashMap<String, String>();
            // The value from the WeChat result goes to the server as the code parameter, together
            // with the device IP and a device label built from Build.DEVICE.
            params.put("code", bean.respCode);
            params.put("clientIP", DeviceUtil.getIpAddress(this));
            params.put("device", getString(R.string.device_info, Build.DEVICE));
            // The request id must match the check in networkCallBack, or the response is
            // ignored.
            NetManager.getInstance().requestPostNetworkData(this, RequestIdManager.LOGIN_REQUEST,
                    null, "https://api.backend.example/v4/sso/login", params, null);
        }
    }

    @Override
    public void onPreExecute(int requestCode) {
        // Runs for any request code, so the dialog appears before the login request is sent.
        showLoadingView(null);
    }

    @Override
    public void networkCallBack(int requestCode, Bundle bundle, Result result) {
        // Responses with other request codes are ignored, and the dialog stays as it is.
        if (requestCode == RequestIdManager.LOGIN_REQUEST) {
            if (result.code == Result.RESPONSE_CODE_SU) {
                try {
                    // getInt and getString throw when id, nickname, easemob_uid, easemob_pwd or
                    // token is missing, which lands in the catch that hides the dialog without a
                    // toast; headimgurl uses optString, so an absent value becomes an empty
                    // string.
                    JSONObject data = new JSONObject(result.data.toString());
                    final UserInfo userInfo = new UserInfo();
                    userInfo.id = data.getInt("id");
                    userInfo.nickname = data.getString("nickname");
                    userInfo.easemob_uid = data.getString("easemob_uid");
                    userInfo.easemob_pwd = data.getString("easemob_pwd");
                    userInfo.headimgurl = data.optString("headimgurl");
                    final String token = data.getString("token");
                    // The dialog stays up across this call, and loginEMChat reuses it for the chat
                    // login.
                    loginEMChat(token,userInfo);
                } catch (JSONException e) {
                    e.printStackTrace();
                    hideLoadingView();
                }
            } else {
                // A non-success reply hides the dialog and shows the server's message to the user.
                hideLoadingView();
                PalLog.d(TAG, result.message);
                ToastUtil.showToastShort(this,result.message);
            }
        }
    }

    /**
     * 登录环信
     * @param userInfo
     */
    private void loginEMChat(final String token,final UserInfo userInfo) {
        showLoadingView(null);

        // The chat database is closed before the current user name changes and the new login
        // starts.
        DemoDBManager.getInstance().closeDB();

        DemoHelper.getInstance().setCurrentUserName(userInfo.easemob_uid);
        PalLog.d(TAG, "EMClient.getInstance().login");
        // The callbacks post all UI work through runOnUiThread.
        EMClient.getInstance().login(userInfo.easemob_uid, userInfo.easemob_pwd, new EMCallBack() {

            @Override
            public void onSuccess() {
                PalLog.d(TAG, "EMChat login Success");

                //保存用户信息
                SharedPrefManager.getInstance().setUserInfo(userInfo);
                SharedPrefManager.getInstance().setAppToken(token);

                // These steps run only after the user info and token are stored, because the tasks
                // below read them back from SharedPrefManager.
                EMClient.getInstance().groupManager().loadAllGroups();
                EMClient.getInstance().chatManager().loadAllConversations();
                // A failed nick update is only logged, and the login still goes on.
                boolean updatenick = EMClient.getInstance().updateCurrentUserNick(ChatApplication.currentUserNick.trim());
                if (!updatenick) {
                    PalLog.e(TAG, "update current user nick fail");
                }


                // The runnable reads the saved user from SharedPrefManager; its local userInfo
                // hides the captured parameter, so it uses whatever is stored at the moment it
                // runs.
                DLThreadPoolManager.getInstance().executeRunnable(
                        new Runnable() {
                            @Override
                            public void run() {
                                PalLog.d(TAG, "save current user info to hx db");
                                UserInfo userInfo = SharedPrefManager.getInstance().getUserInfo();
                                //保存自己的信息到环信数据库
                                EaseUser user = new EaseUser(userInfo.easemob_uid);
                                user.setDltUid(userInfo.id);
                                user.setAvatar(userInfo.headimgurl);
                                user.setNickname(userInfo.nickname);
                                DemoHelper.getInstance().saveEaseUser(user);
                            }
                        }
                );


                //更新环信的用户昵称
                DLThreadPoolManager.getInstance().executeRunnable(
                        new UpdateEaseMobNickName(SharedPrefManager.getInstance().getUserInfo().nickname));
                //更新环信的头像
                DLThreadPoolManager.getInstance().executeRunnable(
                        new UploadEasemobAvatar(SharedPrefManager.getInstance().getUserInfo().headimgurl));


                // The main page is opened by class name string, and finish removes this login
                // screen from the back stack.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoadingView();
                        Intent intent = new Intent();
                        intent.setClassName(AccountActivity.this,"com.telderio.baseui.MainPage");
                        startActivity(intent);
                        finish();
                    }
                });
            }

            @Override
            public void onProgress(int progress, String status) {
                // Progress reports are only logged.
                PalLog.d(TAG, "login: onProgress");
            }

            @Override
            public void onError(final int code, final String message) {
                // Nothing is stored in SharedPrefManager on this path, since saving happens only
                // in onSuccess; the code and message go only to the log, and the user sees the
                // generic Login_failed text.
                PalLog.d(TAG, "login: onError: " + code);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoadingView();
                        ToastUtil.showToastShort(getBaseContext(),getString(R.string.Login_failed));
                    }
                });
            }
        });
    }


}
