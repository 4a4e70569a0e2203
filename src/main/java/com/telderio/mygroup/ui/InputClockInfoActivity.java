/*
 * Lets a member choose whether clock-ins for the group in the intent start in the current period
 * or the next one, posts that choice, and opens the group's clock chat on success. onCreate finds
 * the views, then reads the intent's MyGroup and today flag to preset the radio buttons and fill
 * the header. The commit button sends gid and a type of 0 or 1 through NetManager with this
 * activity as callback, so onPreExecute shows the loading view and networkCallBack hides it and
 * acts on the reply.
 */
package com.telderio.mygroup.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.telderio.mygroup.R;
import com.telderio.sdk.common.BaseApplication;
import com.telderio.sdk.common.SharedPrefManager;
import com.telderio.sdk.common.bean.UserInfo;
import com.telderio.sdk.common.glide.GlideHelper;
import com.telderio.sdk.common.ui.BaseActivity;
import com.telderio.sdk.common.utils.ToastUtil;
import com.telderio.sdk.common.utils.UiUtils;
import com.telderio.sdk.db.model.MyGroup;
import com.telderio.sdk.network.NetManager;
import com.telderio.sdk.network.RequestIdManager;
import com.telderio.sdk.network.Result;
import com.telderio.sdk.network.listener.OnNetCallBack;

import java.util.HashMap;

/**
 * 描述：打卡信息填写页面<br>
 */
public class InputClockInfoActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener, View.OnClickListener, OnNetCallBack {

    private TextView groupName;
    private ImageView logo;
    private RadioGroup mClockRg;
    private RadioButton mCurrentRb;
    private RadioButton mNextRb;
    private TextView mCommitBtn;
    int mGid;
    String mGroupName, mLogo;
    UserInfo mUserInfo;
    private MyGroup mMyGroup;
    boolean canClockToday;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input_clock_info);
        // Must run before initViews, which attaches the click listener to mCommitBtn found here.
        initActionbar();
        // Runs before initData because that presets mCurrentRb and mNextRb and fills groupName and
        // logo.
        initViews();
        initData();
    }

    private void initActionbar() {
        TextView titleTv = (TextView) findViewById(R.id.toolbar_title);
        titleTv.setText(getTitle());
        mCommitBtn = (TextView) findViewById(R.id.info_commit);
    }

    private void initViews() {
        logo = (ImageView) findViewById(R.id.logo);
        groupName = (TextView) findViewById(R.id.group_name);
        mClockRg = (RadioGroup) findViewById(R.id.clock_time_rg);
        mClockRg.setOnCheckedChangeListener(this);
        mCommitBtn.setOnClickListener(this);
        mCurrentRb = (RadioButton) findViewById(R.id.clock_current_rb);
        mNextRb = (RadioButton) findViewById(R.id.clock_next_rb);
    }

    private void initData() {
        // The whole group arrives as a Serializable extra under "my_group"; without it a toast is
        // shown and the page closes.
        mMyGroup = (MyGroup) getIntent().getSerializableExtra("my_group");
        if(mMyGroup==null){
            ToastUtil.showToastShort(getBaseContext(),getString(R.string.group_not_exist));
            finish();
        }else{
            // A missing "today" extra counts as 1, so the current period is allowed unless the
            // caller passes 0.
            int today=getIntent().getIntExtra("today",1);
            // With 0 the current-period option is disabled and the next period preselected;
            // canClockToday is checked again on commit.
            if(today==0){
               canClockToday=false;
                mNextRb.setChecked(true);
                mCurrentRb.setEnabled(false);

            }else{
                canClockToday=true;
                mCurrentRb.setChecked(true);
            }

            mGid = mMyGroup.id;
            mGroupName = mMyGroup.name;
            mLogo = mMyGroup.logo;
            groupName.setText("" + mGroupName);
            Glide.with(BaseApplication.getAppInstance())
                    .load(GlideHelper.getSmallImgUrl("" + mLogo)).placeholder(R.drawable.ic_default_person_drawable_middle_corner).
                    error(R.drawable.ic_default_person_drawable_middle_corner)
                    .into(logo);
            // The logged-in user's info is only read for a positive group id.
            if (mGid > 0) {
                mUserInfo= SharedPrefManager.getInstance().getUserInfo();
            }
        }

    }

    @Override
    public void onBackPressed() {
        // Back leads to the main page rather than the previous screen, and this page is closed.
        UiUtils.gotoMainPage(this);
        finish();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {

    }

    @Override
    public void onClick(View v) {
        if (v == mCommitBtn) {//提交
            // Type 0 is sent for the current period and 1 for the next; both go to the same
            // endpoint under CLOCK_TYPE_REQUEST.
            if (mClockRg.getCheckedRadioButtonId() == R.id.clock_current_rb) {//本期打卡
              if(!canClockToday){
                  ToastUtil.showToastShort(getBaseContext(),getString(R.string.today_can_not_clock));
              }else {
                  HashMap<String, String> params = new HashMap<String, String>();
                  params.put("gid", "" + mGid);
                  params.put("type", "0");
                  NetManager.getInstance().requestPostNetworkData(this, RequestIdManager.CLOCK_TYPE_REQUEST, null, "https://api.clockgroup.example/v4/group/clock-type", params, null);
              }

            } else if (mClockRg.getCheckedRadioButtonId() == R.id.clock_next_rb) {//下期打卡
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("gid", "" + mGid);
                params.put("type", "1");
                NetManager.getInstance().requestPostNetworkData(this, RequestIdManager.CLOCK_TYPE_REQUEST, null, "https://api.clockgroup.example/v4/group/clock-type", params, null);

            } else {//没有选择本期打卡还是下期打卡
                // Neither option is checked, so nothing is sent.
                ToastUtil.showToastShort(this,R.string.toast_null_check_clock_type);
            }
        }
    }

    @Override
    public void onPreExecute(int requestCode) {
        showLoadingView();
    }

    @Override
    public void networkCallBack(int requestCode, Bundle bundle, Result result) {
        if (requestCode == RequestIdManager.CLOCK_TYPE_REQUEST) {//选择打卡时间
            // The loading view from onPreExecute is hidden before the result is checked, whatever
            // the outcome.
            hideLoadingView();
            if (result.code == Result.RESPONSE_CODE_SU) {
                try {
                    // The reply's data must parse as an integer: 1 means the choice was saved, any
                    // other number shows a failure toast, and a non-numeric value is caught below
                    // and only logged.
                    if (1 == Integer.parseInt(result.data.toString())) {
                        // formal_clock mirrors the sent type; e.g. choosing the next period stores
                        // 1 before the group is passed on, the current period stores 0.
                        mMyGroup.formal_clock=(mClockRg.getCheckedRadioButtonId() == R.id.clock_current_rb)?0:1;
                        Intent i = new Intent();
                        i.setClass(getBaseContext(), ClockChatActivity.class);
                        i.putExtra("my_group", mMyGroup);
                        i.putExtra("first_entergroup_in", true);
                        startActivity(i);
                        // Closing here keeps back from the chat from returning to this choice.
                        finish();
                    } else {
                        ToastUtil.showToastShort(getBaseContext(),getString(R.string.clock_type_choose_failure));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Non-success codes go to the base class's handleError, then the server message is
                // shown as a toast.
                handleError(result.code);
                ToastUtil.showToastShort(this, result.message);
            }
        }
    }
}
