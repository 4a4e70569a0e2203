/*
 * Signs a user in with a mobile number and SMS code, or through WeChat authorization, and then
 * logs into the chat client with the credentials the server returns. Clicks post requests through
 * NetManager with request ids, and networkCallBack parses each reply by its id before passing chat
 * credentials to loginEMChat or loginEMChatWithMobile. WeChat authorization is sent through
 * WeChatHelper and returns as a ThirdPartyBean event on the EventBus, which then posts the server
 * login. After a successful chat login the user info and token are saved in SharedPrefManager, the
 * next screen is opened, and this activity finishes.
 */
package com.telderio.account.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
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

/*
 * 登录界面
 */
public class LoginActivity extends AppCompatActivity implements OnNetCallBack, View.OnClickListener {

    private EditText mMobileNumEdit;
    /**
     * Despite its name, this field holds the SMS verification code. onClick reads it and sends it
     * as the "code" parameter.
     */
    private EditText mPwdEdit;
    private TextView mLogin;
    private TextView mWechatLogin;
    private ImageView mWechatBtn;
    /**
     * Holds the verification code typed at the last login click. It is sent with LOGIN_CODE_REQUEST
     * and passed on when RESPONSE_CODE_ADD_INFOR asks for more user info.
     */
    private String code;
    /**
     * Created lazily by the first showLoadingView call and reused afterwards. It stays null until
     * a dialog is first needed.
     */
    private Dialog mLoadingDialog;
    private TextView mCheckBtn;
    /**
     * Filled only from LOGIN_CODE_REQUEST replies. The WeChat branch builds its own local UserInfo
     * instead.
     */
    private UserInfo mUserInfo;
    /**
     * Sent after a login that leads to the main page. This activity also listens for it through
     * mLogInReceiver.
     */
    public static final String ACTION_LOG_IN = "com.dlt.login_success";
    private TextView xieyi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, because Android throws once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉标题栏
        setContentView(R.layout.activity_login);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN); // 去掉信息栏
        // Runs after setContentView, because findViewById needs the inflated layout.
        initViews();

        IntentFilter logIntent = new IntentFilter();
        logIntent.addAction(ACTION_LOG_IN);
        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // the activity.
        registerReceiver(mLogInReceiver, logIntent);
        // Subscribed for the activity's whole life: the WeChat result arrives while it is stopped.
        EventBus.getDefault().register(this);
    }

    /**
     * Binds the views and routes every clickable one to this activity's onClick. Two TextWatchers
     * then toggle whether mCheckBtn and mLogin are enabled.
     */
    private void initViews() {
        mMobileNumEdit = (EditText) findViewById(R.id.login_num);
        mMobileNumEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {// 确认手机号是否合法
                // The check runs only when the text is exactly 11 characters long, and any other
                // length leaves mCheckBtn as it was; typing a tenth digit, for example, changes
                // nothing. mCheckBtn is assigned further down, but the watcher fires only on later
                // edits, so it is set by then.
                if (mMobileNumEdit.getText().toString().length() == 11) {
                    boolean isPhoneValidate = phoneValidate(mMobileNumEdit.getText().toString());
                    if (isPhoneValidate) mCheckBtn.setEnabled(true); //手机号合法则 发送验证码可用
                    else {
                        mCheckBtn.setEnabled(false);
                        ToastUtil.showToastShort(LoginActivity.this, "请输入正确的手机号");
                    }
                }
            }
        });

        mCheckBtn = (TextView) findViewById(R.id.check_code_btn);
        mCheckBtn.setOnClickListener(this);
        mPwdEdit = (EditText) findViewById(R.id.login_password);
        mLogin = (TextView) findViewById(R.id.login_btn);
        mLogin.setOnClickListener(this);
        xieyi = (TextView) this.findViewById(R.id.xieyi);
        xieyi.setOnClickListener(this);

        mWechatLogin = (TextView) findViewById(R.id.wechat);
        mWechatBtn = (ImageView) findViewById(R.id.wechat_btn);
        mWechatLogin.setOnClickListener(this);
        mWechatBtn.setOnClickListener(this);

        mPwdEdit.addTextChangedListener(new TextWatcher() {//判断验证码是否有输入 有可用
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only edits to the code field re-run this check, so editing just the mobile field
                // does not change whether mLogin is enabled.
                if (mMobileNumEdit.getText().toString().equals("") || mPwdEdit.getText().toString().equals(""))
                    mLogin.setEnabled(false);
                else mLogin.setEnabled(true);
            }
        });
    }

    // 手机号检测，目前总是通过
    public static boolean phoneValidate(String phone) {
        return true;
    }


    /**
     * Created as a field initializer, so it already exists when onCreate registers it.
     */
    private final BroadcastReceiver mLogInReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Calling equals on the constant means an intent with a null action is ignored rather
            // than throwing.
            if (ACTION_LOG_IN.equals(action)) {// 收到登录成功广播后关闭当前页面
                finish();
            }
        }
    };

    /**
     * Shows the loading dialog with its default text for any request code. networkCallBack hides
     * it again.
     */
    @Override
    public void onPreExecute(int requestCode) {
        showLoadingView(null);
    }

    @Override
    public void networkCallBack(int requestCode, Bundle requestParams, Result result) {
        // The request ids match the ones passed to requestPostNetworkData in
        // onClick and onMessageEvent. Any other code falls through the switch, and the loading
        // dialog is hidden after every case.
        switch (requestCode) {
            case RequestIdManager.SEND_CODE_REQUEST: { // 发送验证码
                // The countdown starts only on success, and each tick of mDownTimer then keeps
                // mCheckBtn disabled.
                if (result.code == Result.RESPONSE_CODE_SU) {
                    ToastUtil.showToastShort(this, "验证码发送成功");
                    mDownTimer.start();
                } else if (result.code == 3020) {
                    ToastUtil.showToastShort(this, "发送验证码次数过多 请尝试使用微信登录");
                    SharedPrefManager.getInstance().setAppToken("");
                } else {
                    ToastUtil.showToastShort(this, R.string.account_check_failure);
                    SharedPrefManager.getInstance().setAppToken("");
                }

                break;
            }

            // On RESPONSE_CODE_SU the keys id, nickname, easemob_uid, easemob_pwd and token must be present,
            // and headimgurl may be missing. A missing required key throws JSONException, which is
            // only printed, so the user sees no message.
            case RequestIdManager.LOGIN_CODE_REQUEST: { // 验证码登录
                if (result.code == Result.RESPONSE_CODE_SU) {
                    try {
                        JSONObject jsonObject = new JSONObject(result.data
                                .toString());
                        mUserInfo = new UserInfo();
                        // getInt throws JSONException if "id" is missing or not numeric, which
                        // skips the chat login entirely.
                        mUserInfo.id = jsonObject.getInt("id");
                        mUserInfo.nickname = jsonObject.getString("nickname");
                        mUserInfo.easemob_uid = jsonObject
                                .getString("easemob_uid");
                        mUserInfo.easemob_pwd = jsonObject
                                .getString("easemob_pwd");
                        // optString returns an empty string for a missing key, so headimgurl is
                        // never null on this path.
                        mUserInfo.headimgurl = jsonObject.optString("headimgurl");
                        // The token is passed separately instead of being set on mUserInfo.
                        // loginEMChat stores it only after the chat login succeeds.
                        loginEMChat(jsonObject.getString("token"), mUserInfo);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (result.code == Result.RESPONSE_CODE_ADD_INFOR) { // 需要补充用户信息
                    try {
                        JSONObject jsonObject = new JSONObject(result.data
                                .toString());
                        mUserInfo = new UserInfo();
                        mUserInfo.id = jsonObject.getInt("id");
                        mUserInfo.nickname = jsonObject.getString("nickname");
                        mUserInfo.headimgurl = jsonObject.optString("headimgurl");
                        InputUserInfoActivity.startInputUserInfoActivity(this, mUserInfo, code);
                        finish();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // Any other result code shows the server's own message text.
                    ToastUtil.showToastShort(this, result.message);
                }
                break;
            }
            // Unlike the code login, this branch also reads token and mobile with optString, so a
            // missing mobile becomes an empty string. loginEMChatWithMobile uses that to choose
            // the next screen. The token is read again with getString on the call below, so a
            // missing token still throws there.
            case RequestIdManager.WECHAT_LOGIN_REQUEST: // 微信登录
                if (result.code == Result.RESPONSE_CODE_SU) {
                    try {
                        JSONObject jsonObject = new JSONObject(result.data
                                .toString());
                        UserInfo userInfo = new UserInfo();
                        userInfo.id = jsonObject.getInt("id");
                        userInfo.nickname = jsonObject.getString("nickname");
                        userInfo.easemob_uid = jsonObject
                                .getString("easemob_uid");
                        userInfo.easemob_pwd = jsonObject
                                .getString("easemob_pwd");
                        userInfo.headimgurl = jsonObject.optString("headimgurl");
                        userInfo.token =   jsonObject.optString("token");
                        userInfo.mobile = jsonObject.optString("mobile");
                        loginEMChatWithMobile(jsonObject.getString("token"), userInfo);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // Login failed, clear token
                    ToastUtil.showToastShort(this, R.string.account_login_fail);
                     SharedPrefManager.getInstance().setAppToken("");
                }
                break;
        }
        hideLoadingView();
    }

    // 微信授权结果
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ThirdPartyBean thirdPartyBean) {
        // TextUtils.isEmpty treats a null message like an empty one, so both fall back to
        // account_login_fail.
        if (!thirdPartyBean.isSuccess) {
            ToastUtil.showToastShort(this
                    , TextUtils.isEmpty(thirdPartyBean.message) ? getString(R.string.account_login_fail) : thirdPartyBean.message);

        } else {
            HashMap<String, String> paramsMap = new HashMap<String, String>();
            // The WeChat response code is posted as WECHAT_LOGIN_REQUEST, and its reply is handled in
            // networkCallBack.
            paramsMap.put("code", thirdPartyBean.respCode);
            paramsMap.put("clientIP", DeviceUtil.getIpAddress(this));
            // The device parameter is built by formatting the device_info string resource with
            // Build.DEVICE.
            paramsMap.put("device", getString(R.string.device_info, Build.DEVICE));

            NetManager.getInstance().requestPostNetworkData(this,
                    RequestIdManager.WECHAT_LOGIN_REQUEST, null,
                    "https://api.service.example/v4/sso/login", paramsMap, null);
        }
    }


    /**
     * Each call resets the tip text: a null or empty message shows data_loading. The dialog is not
     * shown a second time while it is already visible, or while the activity is finishing, so
     * repeated calls from onClick and onPreExecute are harmless.
     */
    protected void showLoadingView(String strMessage) {
        if (mLoadingDialog == null)
            mLoadingDialog = LoadingDialog.createLoadingDialog(this, null);

        TextView tvMsg = (TextView) mLoadingDialog.findViewById(com.telderio.sdk.common.R.id.tipTextView);
        if (!TextUtils.isEmpty(strMessage)) {
            tvMsg.setText(strMessage);
        } else {
            tvMsg.setText(getString(com.telderio.sdk.common.R.string.data_loading));
        }

        if (!mLoadingDialog.isShowing() && !isFinishing())
            mLoadingDialog.show();


    }

    /**
     * Does nothing if no dialog was ever created or if the dialog is already hidden.
     */
    protected void hideLoadingView() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        // The dialog is dismissed before destruction so it does not stay attached to the window of
        // a destroyed activity.
        hideLoadingView();
        super.onDestroy();
        // Pairs with registerReceiver in onCreate. Unregistering a receiver that is not registered
        // throws IllegalArgumentException.
        unregisterReceiver(mLogInReceiver);
        EventBus.getDefault().unregister(this);
    }

    /**
     * Switches the local chat database and user name to easemob_uid, then logs into EMClient with
     * uid and password. The result comes back through EMCallBack, and any UI work in it goes
     * through runOnUiThread.
     */
    private void loginEMChat(final String token, final UserInfo userInfo) {
        showLoadingView(null);
        DemoDBManager.getInstance().closeDB();
        DemoHelper.getInstance().setCurrentUserName(userInfo.easemob_uid);
        String currentUser = userInfo.easemob_uid;
        String currentPass = userInfo.easemob_pwd;
        EMClient.getInstance().login(currentUser, currentPass, new EMCallBack() {

            @Override
            public void onSuccess() {
                // The user info and token are saved only inside onSuccess. onError stores nothing.
                SharedPrefManager.getInstance().setUserInfo(userInfo);
                SharedPrefManager.getInstance().setAppToken(token);
                // load groups and conversations
                EMClient.getInstance().groupManager().loadAllGroups();
                EMClient.getInstance().chatManager().loadAllConversations();
                // update current user's display name for APNs
                EMClient.getInstance().updateCurrentUserNick(
                        ChatApplication.currentUserNick.trim());
                // Runs on the pool and reads the user info back from SharedPrefManager, which was
                // saved just above. It stores an EaseUser keyed by easemob_uid with the id, avatar
                // and nickname.
                DLThreadPoolManager.getInstance().executeRunnable(new Runnable() {
                    @Override
                    public void run() {
                        UserInfo userInfo = SharedPrefManager.getInstance().getUserInfo();
                        EaseUser user = new EaseUser(userInfo.easemob_uid);
                        user.setDltUid(userInfo.id );
                        user.setAvatar(userInfo.headimgurl);
                        user.setNickname(userInfo.nickname);
                        DemoHelper.getInstance().saveEaseUser(user);
                    }

                });
                // The nickname and avatar tasks also read from the stored user info, not from the
                // userInfo parameter.
                DLThreadPoolManager.getInstance().executeRunnable(new UpdateEaseMobNickName(SharedPrefManager.getInstance().getUserInfo().nickname));
                DLThreadPoolManager.getInstance().executeRunnable(new UploadEasemobAvatar(SharedPrefManager.getInstance().getUserInfo().headimgurl));

                // Only a positive id opens the main page. An id of zero or less leaves this screen
                // open and shows no message.
                if (userInfo.id > 0) {
                    SharedPrefManager.getInstance().setUserInfo(userInfo);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent();
                            intent.setClassName(LoginActivity.this, "com.telderio.baseui.MainPage"); // jump to main page
                            startActivity(intent);
                            Intent logInIntent = new Intent(ACTION_LOG_IN);// 通知其他页面登录成功
                            // This broadcast also reaches this activity's own mLogInReceiver,
                            // which calls finish as well.
                            sendBroadcast(logInIntent);
                            finish();
                        }
                    });
                }

            }

            @Override
            public void onProgress(int progress, String status) {

            }

            @Override
            public void onError(int code, final String message) {
                // The message is only logged and the error code is ignored; the user sees the
                // generic Login_failed toast.
                PalLog.i("<<<",message);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showToastShort(getBaseContext(), getString(R.string.Login_failed));
                    }
                });
            }
        });

    }

    /**
     * Performs the same chat login and storage as loginEMChat, then picks the next screen. With a
     * positive id, an empty mobile goes to WechatWithPhoneActivity and any other mobile goes to
     * the main page with the ACTION_LOG_IN broadcast. An id of zero or less clears the session and
     * restarts this screen.
     */
    private void loginEMChatWithMobile(final String token, final UserInfo userInfo) {
        showLoadingView(null);
        DemoDBManager.getInstance().closeDB();
        DemoHelper.getInstance().setCurrentUserName(userInfo.easemob_uid);
        String currentUser = userInfo.easemob_uid;
        String currentPass = userInfo.easemob_pwd;
        EMClient.getInstance().login(currentUser, currentPass, new EMCallBack() {

            @Override
            public void onSuccess() {
                SharedPrefManager.getInstance().setUserInfo(userInfo);
                SharedPrefManager.getInstance().setAppToken(token);
                // load groups and conversations
                EMClient.getInstance().groupManager().loadAllGroups();
                EMClient.getInstance().chatManager().loadAllConversations();
                // update current user's display name for APNs
                EMClient.getInstance().updateCurrentUserNick(
                        ChatApplication.currentUserNick.trim());
                DLThreadPoolManager.getInstance().executeRunnable(new Runnable() {
                    @Override
                    public void run() {
                        UserInfo userInfo = SharedPrefManager.getInstance().getUserInfo();
                        EaseUser user = new EaseUser(userInfo.easemob_uid);
                        user.setDltUid(userInfo.id );
                        user.setAvatar(userInfo.headimgurl);
                        user.setNickname(userInfo.nickname);
                        DemoHelper.getInstance().saveEaseUser(user);
                    }

                });
                DLThreadPoolManager.getInstance().executeRunnable(new UpdateEaseMobNickName(SharedPrefManager.getInstance().getUserInfo().nickname));
                DLThreadPoolManager.getInstance().executeRunnable(new UploadEasemobAvatar(SharedPrefManager.getInstance().getUserInfo().headimgurl));



                if (userInfo.id > 0) {
                    // An empty mobile (optString returned "") sends the user to
                    // WechatWithPhoneActivity with this userInfo. ACTION_LOG_IN is not broadcast
                    // on this branch.
                    if(TextUtils.isEmpty(userInfo.mobile)){
                        SharedPrefManager.getInstance().setUserInfo(userInfo);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                WechatWithPhoneActivity.startWechatInfoActivity(LoginActivity.this, userInfo);
                                finish();
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent();
                                intent.setClassName(LoginActivity.this, "com.telderio.baseui.MainPage"); // jump to main page
                                startActivity(intent);
                                Intent logInIntent = new Intent(ACTION_LOG_IN);// 通知其他页面登录成功
                                sendBroadcast(logInIntent);
                                finish();
                            }
                        });
                    }
                }else {
                    // The token and user info that onSuccess just stored are wiped before a fresh
                    // LoginActivity replaces this one.
                    SharedPrefManager.getInstance().setAppToken("");
                    SharedPrefManager.getInstance().setUserInfo(null);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.showToastShort(LoginActivity.this,"请重新登录");
                            Intent intent =new Intent(LoginActivity.this,LoginActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    });
                }

            }

            @Override
            public void onProgress(int progress, String status) {

            }

            @Override
            public void onError(int code, final String message) {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The error code and message are not shown; every failure gives the same
                        // Login_failed toast.
                        ToastUtil.showToastShort(getBaseContext(), getString(R.string.Login_failed));
                    }
                });
            }
        });

    }


    /**
     * Registers the app with WeChatHelper on every call and shows wechat_no_install if
     * registration did not take. If getWXApi returns null, no request is sent and no further
     * message appears. The authorization result returns as a ThirdPartyBean handled by
     * onMessageEvent.
     */
    private void doLoginWeixin() {
        WeChatHelper.getInstance().registerWeixin(this);

        if (!WeChatHelper.getInstance().isRegWeixin()) {
            ToastUtil.showToastShort(this, R.string.wechat_no_install);
        } else {

            if (WeChatHelper.getInstance().getWXApi() != null) {
                /*
                 * 发送授权请求给微信
                 */
                final SendAuth.Req req = new SendAuth.Req();
                // The snsapi_userinfo scope asks WeChat for user-info authorization rather than a
                // silent base login.
                req.scope = "snsapi_userinfo";
				/*
				 * 用于保持请求和回调的状态
				 */
                req.state = "telderio";

                // Sends the request to WeChat. Nothing in this method waits for an answer; the
                // answer arrives only through the EventBus subscription.
                WeChatHelper.getInstance().getWXApi().sendReq(req);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The branches are separate ifs rather than else-ifs. Each view id matches only one
        // branch, so a click runs a single action.
        if (v.getId() == R.id.login_btn) {
            // The dialog is shown here and again by onPreExecute. showLoadingView skips the second
            // show because the dialog is already visible.
            showLoadingView(null);
            String strMobile = mMobileNumEdit.getText().toString();
            code = mPwdEdit.getText().toString();
            HashMap<String, String> paramsMap = new HashMap<String, String>();
            paramsMap.put("mobile", strMobile);
            paramsMap.put("code", code);
            NetManager.getInstance().requestPostNetworkData(this,
                    RequestIdManager.LOGIN_CODE_REQUEST, null,
                    "https://api.service.example/v4/sso/loginbycode", paramsMap, null);
        }
        if (v.getId() == R.id.wechat || v.getId() == R.id.wechat_btn) {
            ToastUtil.showToastShort(this,"打开微信中 请稍后");
            doLoginWeixin();

        }

        if (v.getId() == R.id.check_code_btn) {
            // An empty mobile field disables mCheckBtn. Only the 11-character watcher or the
            // countdown's onFinish enables it again, so typing five digits afterwards leaves it
            // disabled.
            if (TextUtils.isEmpty(mMobileNumEdit.getText().toString())) {
                ToastUtil.showToastShort(this, R.string.account_mobile_num_null_message);
                mCheckBtn.setEnabled(false);
                return;
            }

            // Apart from the empty check, the number is sent at any length; the 11-character rule
            // exists only in the watcher.
            mCheckBtn.setEnabled(true);
            String strMobile = mMobileNumEdit.getText().toString();
            HashMap<String, String> paramsMap = new HashMap<String, String>();
            paramsMap.put("mobile", strMobile);

            NetManager.getInstance().requestPostNetworkData(this,
                    RequestIdManager.SEND_CODE_REQUEST, null,
                    "https://api.service.example/v4/sso/sendcode", paramsMap, null);

        }
        if (v.getId() == R.id.xieyi) {
            // Opens WebActivity with no extras.
            Intent login = new Intent(this, WebActivity.class);
            startActivity(login);
        }
    }


    /**
     * Counts down 60 s in 1000 ms ticks and starts only after SEND_CODE_REQUEST returns RESPONSE_CODE_SU. Each
     * tick keeps the button disabled and shows whole seconds left, e.g. 59400 ms shows "59".
     * onFinish restores the button text and enables it again.
     */
    CountDownTimer mDownTimer = new CountDownTimer(60 * 1000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            // Disabling on every tick means an enable from the 11-character watcher lasts at most
            // until the next one-second tick.
            mCheckBtn.setEnabled(false);
            mCheckBtn.setText(getString(R.string.account_check_time_worker, String.valueOf(millisUntilFinished / 1000)));
        }

        @Override
        public void onFinish() {
            mCheckBtn.setEnabled(true);
            mCheckBtn.setText(R.string.account_get_check_code);
        }
    };


}
