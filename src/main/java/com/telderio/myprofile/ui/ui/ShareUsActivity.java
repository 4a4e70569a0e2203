/*
 * Shows the user's invite code and lets them share an invitation link through several share
 * targets. onCreate inflates the layout, points each share row at this activity's onClick, then
 * starts a GET for the invite code. networkCallBack stores the returned code in the code field and
 * displays it. onClick builds the share title, text, icon and link from that stored code and the
 * cached user's nickname. The UMShareAPI instance for this activity receives activity results and
 * is released in onDestroy.
 */
package com.telderio.myprofile.ui.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telderio.myprofile.R;
import com.telderio.sdk.common.SharedPrefManager;
import com.telderio.sdk.common.ui.BaseActivity;
import com.telderio.sdk.common.utils.ShareUtils;
import com.telderio.sdk.common.utils.ToastUtil;
import com.telderio.sdk.network.NetManager;
import com.telderio.sdk.network.Result;
import com.telderio.sdk.network.listener.OnNetCallBack;
import com.umeng.socialize.UMShareAPI;

public class ShareUsActivity extends BaseActivity implements View.OnClickListener, OnNetCallBack {

    private RelativeLayout mWeChat;
    private RelativeLayout mQQ;
    private RelativeLayout mWechatCircle;
    private RelativeLayout mSina;
    private RelativeLayout mQzone;
    private TextView mInviteCode;
    /**
     * Invite code from the last successful GET_INVITE_CODE response. It is assigned only in
     * networkCallBack and read by onClick to build the link.
     */
    private String code;
    private TextView mInvitePersonCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_us);
        initView();
        initData();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        UMShareAPI.get(ShareUsActivity.this).release();
    }

    /**
     * 获取邀请码
     */
    private void initData() {
        // The loading view shown here is hidden at the end of networkCallBack, whether the request
        // succeeds or fails.
        showLoadingView();
        // The response comes back to this activity's networkCallBack under the GET_INVITE_CODE
        // request code. No bundle is passed.
        NetManager.getInstance().requestGetNetworkData(ShareUsActivity.this, GET_INVITE_CODE, null, "https://api.app.example/v4/users/invitecode");
    }

    private void initView() {
        findViewById(R.id.left_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mWeChat = (RelativeLayout) findViewById(R.id.rela_wechat);
        mWeChat.setOnClickListener(ShareUsActivity.this);
        mQQ = (RelativeLayout) findViewById(R.id.rela_qq);
        mQQ.setOnClickListener(ShareUsActivity.this);
        mWechatCircle = (RelativeLayout) findViewById(R.id.rela_friend_circle);
        mWechatCircle.setOnClickListener(ShareUsActivity.this);
        mSina = (RelativeLayout) findViewById(R.id.rela_sina);
        mSina.setOnClickListener(ShareUsActivity.this);
        mQzone = (RelativeLayout) findViewById(R.id.rela_qzone);
        mQzone.setOnClickListener(ShareUsActivity.this);
        mInviteCode = (TextView) findViewById(R.id.invite_code);
        mInvitePersonCode = (TextView) findViewById(R.id.invite_person_count);
    }

    @Override
    public void onClick(View v) {
        String title = "欢迎加入核桃动力团！";
        String content = SharedPrefManager.getInstance().getUserInfo().nickname + "邀请您加入核桃动力团！";
        int icon = R.drawable.logo;
        // The link uses whatever the code field holds at click time, so it reflects the latest
        // successful invite-code response.
        String linkurl = "https://web.app.example/?r=info/invitation&code=" + code;
        // Views are matched by identity against the fields bound in initView. A click on any other
        // view does nothing.
        if (v == mWeChat) {
            new ShareUtils(ShareUsActivity.this, ShareUtils.SWECHAT).setShare(title, content, icon, linkurl);
        } else if (v == mQQ) {
            new ShareUtils(ShareUsActivity.this, ShareUtils.SQQ).setShare(title, content, icon, linkurl);
        } else if (v == mWechatCircle) {
            new ShareUtils(ShareUsActivity.this, ShareUtils.SCIRCLE).setShare(title, content, icon, linkurl);
        } else if (v == mQzone) {
            new ShareUtils(ShareUsActivity.this, ShareUtils.SQZONE).setShare(title, content, icon, linkurl);
        } else if (v == mSina) {
            // This row only shows a short toast and starts no share.
            ToastUtil.showToastShort(ShareUsActivity.this, "暂不支持新浪分享，程序员正在努力开发中");
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result is also forwarded to UMShareAPI, after the base class has handled
        // it.
        UMShareAPI.get(ShareUsActivity.this).onActivityResult(requestCode, resultCode, data);

    }

    /**
     * Nothing to do here, because initData already shows the loading view before the request
     * starts.
     */
    @Override
    public void onPreExecute(int requestCode) {
    }

    @Override
    public void networkCallBack(int requestCode, Bundle bundle, Result result) {
        // Only a successful response to the invite-code request updates the code. Any other
        // outcome, including a different request code, shows the result's message as a toast.
        if (requestCode == GET_INVITE_CODE && result.code == Result.RESPONSE_CODE_SU) {
            code = result.data.toString();
            mInviteCode.setText(code);

        } else {
            ToastUtil.showToastShort(ShareUsActivity.this, result.message);
        }
        // Runs on both branches and ends the loading view started in initData.
        hideLoadingView();
    }
}
