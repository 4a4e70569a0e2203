/*
 * Gathers the remaining settings for a new group and submits the whole group to the server. It
 * starts from the bean passed in by the previous screen. Time and date pickers write their values
 * straight into that bean. Three child screens return leave days, join mode and rules through
 * onActivityResult, and those values are also folded into the bean. On finish, isEmpty validates
 * the typed fields and copies them into the bean, the bean is flattened into a string map and
 * posted, and networkCallBack closes the screen once the post succeeds.
 */
package com.telderio.mygroup.ui;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.telderio.baseui.ConfirmDialog;
import com.telderio.mygroup.Bean.NewBuildGroupBean;
import com.telderio.mygroup.R;
import com.telderio.sdk.common.PalLog;
import com.telderio.sdk.common.ui.BaseActivity;
import com.telderio.sdk.common.utils.ToastUtil;
import com.telderio.sdk.network.NetManager;
import com.telderio.sdk.network.RequestIdManager;
import com.telderio.sdk.network.Result;
import com.telderio.sdk.network.listener.OnNetCallBack;

import java.util.Calendar;
import java.util.HashMap;

public class NewGroupContentActivity extends BaseActivity implements OnNetCallBack {
    private TextView mBack, mFinish, mTimeStart, mTimeEnd, mLeaveDate, mApply, mRules, mBeginData;
    private EditText mDespoit, mFine, mLimit;
    private ImageView mLeaveDateNext, mApplyNext, mRulesNext;
    /**
     * Request codes for the three child screens; onActivityResult switches on them to tell which
     * screen returned.
     */
    private final int leave_date = 100, apply = 101, rules = 102;
    private NewBuildGroupBean mBean;
    private String rule, join_type, date;
    /**
     * Captured once when the activity is created and never refreshed, so every picker opens at
     * that moment's time and date.
     */
    private Calendar calendar = Calendar.getInstance();
    private Intent mTempIntent;
    private boolean isPass;
    private EditText mDurationTime;
    /**
     * Fixed closing paragraph that onActivityResult appends after the user's own rule paragraphs.
     */
    private final String lastrule = "<p>" + "若当日未完成打卡任务，扣除入团费的5%-15%作为罚金，罚金的90%将由完成打卡任务的团员平分。正式退团时剩余入团费将全额退回到小金库，可提现。" + "</p>";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_group_content);
        // The bean from the previous screen; every later step mutates this one object, and it is
        // what gets flattened into the request.
        mBean = getIntent().getParcelableExtra(NewGroupNameActivity.fBean);
        initView();

    }

    private void initView() {
        mBack = (TextView) findViewById(R.id.back);
        mBack.setOnClickListener(onclick);
        mFinish = (TextView) findViewById(R.id.finish);
        mFinish.setOnClickListener(onclick);
        mDespoit = (EditText) findViewById(R.id.edit_despoit);
        mFine = (EditText) findViewById(R.id.edit_fine);
        mLimit = (EditText) findViewById(R.id.edit_limit);
        mTimeStart = (TextView) findViewById(R.id.time_start);
        mTimeStart.setOnClickListener(onclick);
        mTimeEnd = (TextView) findViewById(R.id.time_end);
        mTimeEnd.setOnClickListener(onclick);
        mLeaveDate = (TextView) findViewById(R.id.tv_leave_date);
        mApply = (TextView) findViewById(R.id.apply);
        mRules = (TextView) findViewById(R.id.tv_rules);
        mLeaveDateNext = (ImageView) findViewById(R.id.leave_date_next);
        mLeaveDateNext.setOnClickListener(onclick);
        mApplyNext = (ImageView) findViewById(R.id.apply_next);
        mApplyNext.setOnClickListener(onclick);
        mRulesNext = (ImageView) findViewById(R.id.rule_next);
        mRulesNext.setOnClickListener(onclick);
        mBeginData = (TextView) findViewById(R.id.begin_time_tv);
        mBeginData.setOnClickListener(onclick);
        mDurationTime = (EditText) findViewById(R.id.edit_duration);

    }


    /**
     * A single listener shared by every clickable view, dispatching by identity comparison against
     * the stored fields.
     */
    View.OnClickListener onclick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view == mBack) {
                showDialog();
            } else if (view == mFinish) {
                // isEmpty returns false only when every check passes. It also writes deposit, fine,
                // limit and duration into mBean, so it must run before the map is built.
                if (!isEmpty()) {
                    PalLog.i("<<<", mBean.toString());
                    HashMap<String, String> map = new HashMap<>();
                    map.put("name", mBean.name);
                    map.put("type", mBean.type + "");
                    map.put("tags", 0 + "");
                    // The typed deposit is multiplied by 100 before sending, so an entry of 50 is
                    // posted as 5000.
                    map.put("deposit", mBean.deposit*100 + "");
                    map.put("fine", mBean.fine + "");
                    map.put("number", mBean.number + "");
                    map.put("leave_date", mBean.leave_date);
                    map.put("logo", mBean.logo);
                    map.put("intro", mBean.intro);
                    map.put("rule", mBean.rule);
                    map.put("clock_begin_time", mBean.clock_begin_time);
                    map.put("clock_end_time", mBean.clock_end_time);
                    map.put("join_type", mBean.join_type + "");
                    map.put("group_pwd", mBean.group_pwd);
                    map.put("begin_time",mBean.begin_time);
                    map.put("duration_time",mBean.duration_time+"");
                    map.put("status",0+"");
                    // The response arrives in networkCallBack under ADD_NEW_GROUP, which hides the
                    // loading view shown on the next line.
                    NetManager.getInstance().requestPostNetworkData(NewGroupContentActivity.this, RequestIdManager.ADD_NEW_GROUP, null, "https://api.groupapp.example/v4/group/add", map, null);
                    showLoadingView();
                }
            } else if (view == mTimeStart) {
                //打开时间选择器
                int mMinute = calendar.get(Calendar.MINUTE);
                // The 24-hour picker (last argument true) opens at the hour and minute stored in
                // calendar.
                int mHour = calendar.get(Calendar.HOUR_OF_DAY);
                TimePickerDialog mTimePicker = new TimePickerDialog(NewGroupContentActivity.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
                        mTimeStart.setText(hourOfDay + ":" + minute);
                        // Fields are not zero-padded, so 9:05 becomes label "9:5" and value
                        // "9:5:00".
                        mBean.clock_begin_time = hourOfDay + ":" + minute + ":" + "00";
                    }
                }, mHour, mMinute, true);
                mTimePicker.show();
            } else if (view == mTimeEnd) {
                int mMinute = calendar.get(Calendar.MINUTE);//结束时间
                int mHour = calendar.get(Calendar.HOUR_OF_DAY);
                TimePickerDialog mTimePicker = new TimePickerDialog(NewGroupContentActivity.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
                        mTimeEnd.setText(hourOfDay + ":" + minute);
                        // Same unpadded format as the start time; nothing here checks that the end
                        // time falls after the start time.
                        mBean.clock_end_time = hourOfDay + ":" + minute + ":" + "00";
                    }
                }, mHour, mMinute, true);
                mTimePicker.show();
            } else if (view == mLeaveDateNext) {
                startActivityForResult(NewGroupLeaveDateActivity.class, leave_date);
            } else if (view == mApplyNext) {
                startActivityForResult(NewGroupApplyActivity.class, apply);
            } else if (view == mRulesNext) {
                // The current rule text is passed along, so the rules screen receives null on the
                // first visit.
                startActivityForResult(new Intent(NewGroupContentActivity.this, NewGroupRulesActivity.class).putExtra("rules", rule), rules);
            }else if (view == mBeginData) {
                DatePickerDialog dialog = new DatePickerDialog(NewGroupContentActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                        // DatePicker months are zero-based, hence the +1; a picked March (month 2)
                        // gives "year-3-day" with no padding.
                        mBean.begin_time = ""+ year + "-" + (month + 1) + "-" + day;
                        mBeginData.setText(""+ year + "-" + (month + 1) + "-" + day);
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                dialog.show();
            }
        }
    };

    /**
     * Overload that takes a class and keeps the built intent in mTempIntent before delegating to
     * the framework method.
     */
    private void startActivityForResult(Class<?> cls, int requestCode) {
        mTempIntent = new Intent(this, cls);
        startActivityForResult(mTempIntent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled child screens or ones that return no data leave the bean and labels untouched.
        if (resultCode == RESULT_OK && null != data) {
            switch (requestCode) {
                case leave_date:
                    //判断是否全年无休
                    date = data.getStringExtra("leave_date");
                    // "norest" is the leave screen's marker for no rest days; it is stored as an
                    // empty leave_date, while weekday lists such as "1,0" are stored as given.
                    if (date.equals("norest")) {
                        mBean.leave_date = "";
                        mLeaveDate.setText("全年无休");
                    } else {
                        mBean.leave_date = date;
                        mLeaveDate.setText("" + date);
                    }
                    break;
                case apply:
                    join_type = data.getStringExtra("join_type");
                    // The apply screen returns either "0" for open joining or the password itself.
                    // Open joining sets type 1 and join_type 0. Any other value sets type 3 and
                    // join_type 1 and keeps the string as group_pwd.
                    if (join_type.equals("0")) {
                        mBean.join_type = 0;
                        mApply.setText("无密码团");
                        mBean.type=1;
                        return;
                    }
                    mBean.type=3;
                    mBean.join_type = 1;
                    mBean.group_pwd = join_type;
                    mApply.setText("入团密码" + join_type);
                    break;
                case rules:
                    rule = data.getStringExtra("rules");
                    mRules.setText("" + rule);
                    StringBuilder builder = new StringBuilder();
                    // Each comma-separated rule becomes its own paragraph, so "a,b" is stored as
                    // "<p>a</p><p>b</p>" plus lastrule; the label shows the raw text.
                    String[] pieces = rule.split(",");
                    for (int i = 0; i < pieces.length; i++) {
                        builder.append("<p>".concat(pieces[i]).concat("</p>"));
                    }
                    builder.append(lastrule);
                    mBean.rule = builder.toString();
                    break;
            }
        }
    }


    @Override
    public void onPreExecute(int taskCode) {

    }

    @Override
    public void networkCallBack(int taskCode, Bundle params, Result result) {
        // Only the add-group result is handled; success shows a pending-review toast and closes
        // the screen, while failure shows the server's message and stays open.
        if (taskCode == RequestIdManager.ADD_NEW_GROUP) {
            if (result.code == Result.RESPONSE_CODE_SU) {
                ToastUtil.showToastShort(this, "发布成功，等待审核");
                finish();
            } else {
                ToastUtil.showToastShort(this, "" + result.message);
            }
        }
        // Runs for every task code, so the loading view is hidden whether or not the request
        // succeeded.
        hideLoadingView();
    }
    private void logMessage(String msg) {
        PalLog.i("<<<" + "NewGroup", msg);
    }

    /**
     * Checks fields in a fixed order: deposit, fine, limit, clock start, clock end, begin date,
     * duration. The first failure shows its toast and stops. Fields that passed earlier are
     * already written into mBean even when a later check fails.
     */
    private boolean isEmpty() {
        boolean isPass = true;
        if (isTextEmpty(mDespoit.getText().toString().trim())) {
            showToast(R.string.please_input_deposit);
        } else {
            // The check above trims, but the parse reads the raw text.
            mBean.deposit = Integer.parseInt(mDespoit.getText().toString());
            if (isTextEmpty(mFine.getText().toString().trim())) {
                showToast(R.string.please_input_fine);
            } else {
                mBean.fine = Integer.parseInt(mFine.getText().toString());
                if (isTextEmpty(mLimit.getText().toString().trim())) {
                    showToast(R.string.please_input_limit);
                } else {
                    // Limits above 100 are refused; 100 itself passes.
                    if (Integer.parseInt(mLimit.getText().toString().trim()) > 100) {
                        showToast(R.string.limit_member);
                    } else {
                        // Reached only for limits of 100 or less; the value is parsed a second
                        // time here to store it.
                        mBean.number = Integer.parseInt(mLimit.getText().toString().trim());
                        if (isTextEmpty(mBean.clock_begin_time)){
                            showToast(R.string.clock_start_time);
                        }else if (isTextEmpty(mBean.clock_end_time)){
                            showToast(R.string.clock_end_time);
                        } else if(isTextEmpty(mBean.begin_time)){
                            showToast(R.string.brgin_time);
                        } else if(isTextEmpty(mDurationTime.getText().toString())){
                            showToast(R.string.duration_time);
                        }else if(!mDurationTime.getText().toString().equals("7")&&!mDurationTime.getText().toString().equals("14")&&!mDurationTime.getText().toString().equals("21")){
                            showToast(R.string.duration_time_7_14_21);
                        } else {
                            // Last step before success; the local isPass is set to false so the
                            // caller proceeds to submit.
                            mBean.duration_time = Integer.parseInt(mDurationTime.getText().toString());
                            isPass = false;
                        }
                    }
                }
            }
        }
        return isPass;
    }


    private boolean isTextEmpty(String text) {
        return TextUtils.isEmpty(text);
    }

    private void showToast(int res) {
        ToastUtil.showToastShort(this, getString(res));
    }

    /**
     * 退出确认对话框
     */
    private void showDialog() {
        // Confirm only shows a toast and leaves the dialog open. Cancel dismisses the dialog and
        // closes the screen, so this is the exit path from both the back button and the back key.
        final ConfirmDialog dialog = new ConfirmDialog(this, getString(R.string.quit_app_name), getString(R.string.save), getString(R.string.cancel), getString(R.string.confirm));
        dialog.setClicklistener(new ConfirmDialog.ClickListenerInterface() {
            @Override
            public void doConfirm() {
                ToastUtil.showToastShort(NewGroupContentActivity.this, "保存成功");
            }

            @Override
            public void doCancel() {
                dialog.dismiss();
                finish();
            }
        });
        dialog.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key opens the same exit dialog instead of reaching super.onKeyDown.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showDialog();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }


}
