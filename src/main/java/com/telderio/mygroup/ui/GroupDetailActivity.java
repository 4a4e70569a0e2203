package com.telderio.mygroup.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telderio.baseui.SystemAlertDialog;
import com.telderio.mygroup.R;
import com.telderio.mygroup.adapter.MemberAdapter;
import com.telderio.mygroup.model.ClockMember;
import com.telderio.mygroup.model.GroupState;
import com.telderio.sdk.common.PalLog;
import com.telderio.sdk.common.SharedPrefManager;
import com.telderio.sdk.common.bean.UserInfo;
import com.telderio.sdk.common.ui.BaseActivity;
import com.telderio.sdk.common.utils.ToastUtil;
import com.telderio.sdk.common.utils.UiUtils;
import com.telderio.sdk.db.MyGroupDBManager;
import com.telderio.sdk.db.model.MyGroup;
import com.telderio.sdk.network.NetManager;
import com.telderio.sdk.network.Result;
import com.telderio.sdk.network.listener.OnNetCallBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GroupDetailActivity extends BaseActivity implements OnNetCallBack, View.OnClickListener {
    private static final String TAG = GroupDetailActivity.class.getSimpleName();
    /**
     * Intent extra key for the group id, read in initData and also passed on to
     * GroupIntroActivity.
     */
    private static final String BUNDLE_GROUP_ID = "group_id";
    private TextView mTitleTv;

    /**
     * Taken from the launching intent; every request and every child screen this activity opens
     * uses it.
     */
    private int groupId;

    private LinearLayout mHasPunchLayout;
    private GridView mHasPunchGrid;

    private LinearLayout mNoPunchLayout;
    private GridView mNoPunchGrid;

    private LinearLayout mLeavePunchLayout;
    private GridView mLeavePunchGrid;

    private Button mLeaveClockBtn;
    private Button mRechargeBtn;
    private TextView mQuitGroupBtn;

    private RelativeLayout mCheckRuleLayout;

    private TextView mDepositBalanceTv;
    private ProgressBar mBalanceProgress;

    private TextView mHasClockMore;
    private TextView mNoClockMore;
    private TextView mLeaveClockMore;

    /**
     * These three lists are given to the adapters once and then refilled in place by refreshViews,
     * so the adapters never need to be replaced.
     */
    private List<ClockMember> mHasPunchList = new ArrayList<ClockMember>();
    private List<ClockMember> mNoPunchList = new ArrayList<ClockMember>();
    private List<ClockMember> mLeavePunchList = new ArrayList<ClockMember>();

    private MemberAdapter mHasPunchAdapter;
    private MemberAdapter mNoPunchAdapter;
    private MemberAdapter mLeavePunchAdapter;

    /**
     * Registered as each grid's empty view, so they take the grid's place while its adapter has no
     * items.
     */
    private View mHasPunchEmpty;
    private View mNoPunchEmpty;
    private View mLeavePunchEmpty;

    /**
     * Stays null until the first successful status reply; the recharge click checks for null.
     */
    private GroupState mGroupState;

    private String mOrderSn;
    /**
     * Its id keys the locally cached group record, which is deleted on quit and read for the logo
     * on recharge.
     */
    private UserInfo mUserInfo;

    /**
     * Entry point for other screens; the id must be positive or the screen closes itself at once.
     */
    public static void startGroupDetailActivity(Context context, int groupId) {
        Intent intent = new Intent(context, GroupDetailActivity.class);
        intent.putExtra(BUNDLE_GROUP_ID, groupId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_detail);
        initActionbar();
        // Must run before initData, which attaches adapters and listeners to the grids found here.
        initViews();
        initData();
    }

    private void initActionbar() {
        mTitleTv = (TextView) findViewById(R.id.toolbar_title);
        ImageView leftBackIv = (ImageView) findViewById(R.id.left_back);
        leftBackIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initViews() {
        mHasPunchLayout = (LinearLayout) findViewById(R.id.group_has_punch);
        mHasPunchGrid = (GridView) findViewById(R.id.has_punch_grid);

        mNoPunchLayout = (LinearLayout) findViewById(R.id.group_no_punch);
        mNoPunchGrid = (GridView) findViewById(R.id.no_punch_grid);

        mLeavePunchLayout = (LinearLayout) findViewById(R.id.group_leave_punch);
        mLeavePunchGrid = (GridView) findViewById(R.id.leave_punch_grid);

        mCheckRuleLayout = (RelativeLayout) findViewById(R.id.check_rule);

        mLeaveClockBtn = (Button) findViewById(R.id.leave_clock_btn);
        mRechargeBtn = (Button) findViewById(R.id.recharge_btn);
        mQuitGroupBtn = (TextView) findViewById(R.id.apply_quit_btn);
        mLeaveClockBtn.setOnClickListener(this);
        mQuitGroupBtn.setOnClickListener(this);
        mRechargeBtn.setOnClickListener(this);
        mCheckRuleLayout.setOnClickListener(this);

        mDepositBalanceTv = (TextView) findViewById(R.id.deposit_balance_tv);
        mBalanceProgress = (ProgressBar) findViewById(R.id.balance_progress);

        mHasClockMore = (TextView) findViewById(R.id.has_clock_more);
        mNoClockMore = (TextView) findViewById(R.id.no_clock_more);
        mLeaveClockMore = (TextView) findViewById(R.id.leave_clock_more);

        mHasClockMore.setOnClickListener(this);
        mNoClockMore.setOnClickListener(this);
        mLeaveClockMore.setOnClickListener(this);

        mHasPunchEmpty = findViewById(R.id.has_punch_empty_view);
        mNoPunchEmpty = findViewById(R.id.no_punch_empty_view);
        mLeavePunchEmpty = findViewById(R.id.leave_punch_empty_view);

        mHasPunchGrid.setEmptyView(mHasPunchEmpty);
        mNoPunchGrid.setEmptyView(mNoPunchEmpty);
        mLeavePunchGrid.setEmptyView(mLeavePunchEmpty);
    }

    private void initData() {
        mUserInfo = SharedPrefManager.getInstance().getUserInfo();
        // A missing extra gives -1. Both -1 and 0 are rejected, and the return is needed because
        // finish() does not stop the rest of this method from running.
        groupId = getIntent().getIntExtra(BUNDLE_GROUP_ID, -1);
        if (groupId <= 0) {
            finish();
            ToastUtil.showToastShort(this, R.string.group_id_error);
            return;
        }

        mHasPunchAdapter = new MemberAdapter(this, mHasPunchList);
        mHasPunchGrid.setAdapter(mHasPunchAdapter);
        mHasPunchGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Each grid opens the tapped member's profile by uid, reading the member from the
                // adapter that backs that grid.
                ClockMember clockMember = (ClockMember) mHasPunchAdapter.getItem(i);
                UiUtils.gotoUserInfoActivity(GroupDetailActivity.this, clockMember.uid);
            }
        });

        mNoPunchAdapter = new MemberAdapter(this, mNoPunchList);
        mNoPunchAdapter.setMemberNone(true);
        mNoPunchGrid.setAdapter(mNoPunchAdapter);
        mNoPunchGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                ClockMember clockMember = (ClockMember) mNoPunchAdapter.getItem(i);
                UiUtils.gotoUserInfoActivity(GroupDetailActivity.this, clockMember.uid);
            }
        });

        mLeavePunchAdapter = new MemberAdapter(this, mLeavePunchList);
        mLeavePunchGrid.setAdapter(mLeavePunchAdapter);
        mLeavePunchGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                ClockMember clockMember = (ClockMember) mLeavePunchAdapter.getItem(i);
                UiUtils.gotoUserInfoActivity(GroupDetailActivity.this, clockMember.uid);
            }
        });
        // Sent last, so the adapters already exist when the reply reaches refreshViews.
        getGroupDetails();
    }

    @Override
    public void onPreExecute(int requestCode) {
        // Runs for every request this screen sends; each request-code branch in networkCallBack
        // hides the loading view again.
        showLoadingView();
    }

    @Override
    public void networkCallBack(int requestCode, Bundle requestArgs, Result result) {
        if (requestCode == GROUP_STATE_REQUEST) {
            hideLoadingView();
            if (result.code == Result.RESPONSE_CODE_SU) {
                // Kept in a field because the recharge click reads the id, name, deposit and
                // balance from it.
                mGroupState = result.getBean(GroupState.class);
                PalLog.d(TAG, mGroupState.toString());
                refreshViews(mGroupState);
            } else {
                handleError(result.code);
            }
        } else if (requestCode == LEAVE_CLOCK_REQUEST) {
            hideLoadingView();
            if (result.code == Result.RESPONSE_CODE_SU) {
                // result 1 means the request was accepted. The is_leave flag comes back from the
                // bundle built in onActivityResult and tells applying for leave apart from
                // cancelling it.
                LeaveResponse leaveResponse = result.getBean(LeaveResponse.class);
                if (leaveResponse.result == 1) {
                    boolean isLeave = requestArgs.getBoolean("is_leave");
                    if (isLeave) {
                        SystemAlertDialog alertDialog = new SystemAlertDialog(this, getString(R.string.leave_clock_success, leaveResponse.begin_time));
                        alertDialog.show();
                        // The button text is the only record of the leave state; onClick compares
                        // it with the group_leave_clock string.
                        mLeaveClockBtn.setText(R.string.group_cancel_leave);
                    } else {
                        // The effective value only chooses between two success messages; in both
                        // cases the button goes back to offering leave.
                        if (leaveResponse.effective == 0) {
                            SystemAlertDialog alertDialog = new SystemAlertDialog(this, getString(R.string.cancel_leave_success));
                            alertDialog.show();
                            mLeaveClockBtn.setText(R.string.group_leave_clock);
                        } else {
                            SystemAlertDialog alertDialog = new SystemAlertDialog(this, getString(R.string.cancel_leave_success2));
                            alertDialog.show();
                            mLeaveClockBtn.setText(R.string.group_leave_clock);
                        }
                    }
                } else {
                    // On rejection the button text is left as it was, so the user can try the same
                    // action again.
                    boolean isLeave = requestArgs.getBoolean("is_leave");
                    if (isLeave) {
                        SystemAlertDialog alertDialog = new SystemAlertDialog(this, getString(R.string.leave_clock_failure));
                        alertDialog.show();
                    } else {
                        SystemAlertDialog alertDialog = new SystemAlertDialog(this, getString(R.string.cancel_leave_failure));
                        alertDialog.show();
                    }
                }
            } else {
                ToastUtil.showToastShort(this, result.message);
                handleError(result.code);
            }
        } else if (requestCode == QUIT_GROUP_REQUEST) {
            hideLoadingView();
            if (result.code == Result.RESPONSE_CODE_SU) {
                // The payload is expected to be an Integer; 1 means the user has left the group.
                int res = (Integer) result.data;
                if (res == 1) {
                    try {
                        // Drops the locally cached group for this user before going to the main
                        // page; if any of these steps throws, the error is only printed and this
                        // screen stays open.
                        MyGroupDBManager.getInstance().deleteCachedMyGroup(this, mUserInfo.id, groupId);
                        UiUtils.gotoMainPage(this);
                        finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    ToastUtil.showToastShort(this, result.message);
                    SystemAlertDialog alertDialog = new SystemAlertDialog(this, result.message);
                    alertDialog.show();
                }
            } else {
                ToastUtil.showToastShort(this, result.message);
                SystemAlertDialog alertDialog = new SystemAlertDialog(this, result.message);
                // For a failed quit request, handleError is delayed until the user confirms the
                // dialog.
                alertDialog.setClicklistener(new SystemAlertDialog.ClickListenerInterface() {

                    @Override
                    public void doConfirm() {
                        handleError(result.code);
                    }
                });
                alertDialog.show();
            }
        }
    }

    /**
     * Called only with mGroupState, so groupState and mGroupState are the same object inside this
     * method.
     */
    private void refreshViews(GroupState groupState) {
        mTitleTv.setText(groupState.name);
        if (groupState.isLeave()) {
            mLeaveClockBtn.setText(R.string.group_cancel_leave);
        } else {
            mLeaveClockBtn.setText(R.string.group_leave_clock);
        }

        // Recharge is allowed only while the balance is below the required deposit.
        if (mGroupState.balance < mGroupState.deposit) {
            mRechargeBtn.setEnabled(true);
        } else {
            mRechargeBtn.setEnabled(false);
        }
        // The balance is divided by 100 as a double, so a balance of 2550 is shown as 25.5.
        mDepositBalanceTv.setText(getString(R.string.group_money_balance, groupState.balance * 1.0 / 100));

        // The bar always shows the smaller amount as a percentage of the larger one, using integer
        // division. With deposit 5000 and balance 8000 it shows 5000*100/8000 = 62 and uses the
        // money drawable. With balance 3000 and deposit 5000 it shows 60 and uses the balance
        // drawable. A zero divisor is avoided by showing 100 instead.
        if (groupState.balance >= groupState.deposit) {
            if (groupState.balance > 0) {
                mBalanceProgress.setProgress(groupState.deposit * 100 / groupState.balance);
            } else {
                mBalanceProgress.setProgress(100);
            }
            mBalanceProgress.setProgressDrawable(getResources().getDrawable(R.drawable.money_progress));
        } else {
            if (groupState.deposit > 0) {
                mBalanceProgress.setProgress(groupState.balance * 100 / groupState.deposit);
            } else {
                mBalanceProgress.setProgress(100);
            }
            mBalanceProgress.setProgressDrawable(getResources().getDrawable(R.drawable.balance_progress));
        }

        mHasPunchList.clear();
        // At most 15 members are shown. With 20 members, the first 15 appear and the "more" link
        // becomes visible; that link opens the full list in ClockMemberActivity.
        if (groupState.clockList.size() <= 15) {
            mHasPunchList.addAll(groupState.clockList);
            mHasClockMore.setVisibility(View.GONE);
        } else {
            mHasPunchList.addAll(groupState.clockList.subList(0, 15));
            mHasClockMore.setVisibility(View.VISIBLE);
        }
        mHasPunchAdapter.notifyDataSetChanged();

        mNoPunchList.clear();
        if (groupState.noClockList.size() <= 15) {
            mNoPunchList.addAll(groupState.noClockList);
            mNoClockMore.setVisibility(View.GONE);
        } else {
            mNoPunchList.addAll(groupState.noClockList.subList(0, 15));
            mNoClockMore.setVisibility(View.VISIBLE);
        }
        mNoPunchAdapter.notifyDataSetChanged();

        mLeavePunchList.clear();
        // The leave list is copied whole, without the 15-member cap.
        mLeavePunchList.addAll(groupState.leaveList);
        mLeavePunchAdapter.notifyDataSetChanged();

        // A grid is hidden when its list is empty; the three lists are fields created at
        // construction, so the null checks never match.
        if (mHasPunchList == null || mHasPunchList.size() == 0) {
            mHasPunchGrid.setVisibility(View.GONE);
        } else {
            mHasPunchGrid.setVisibility(View.VISIBLE);
        }

        if (mNoPunchList == null || mNoPunchList.size() == 0) {
            mNoPunchGrid.setVisibility(View.GONE);
        } else {
            mNoPunchGrid.setVisibility(View.VISIBLE);
        }

        if (mLeavePunchList == null || mLeavePunchList.size() == 0) {
            mLeavePunchGrid.setVisibility(View.GONE);
        } else {
            mLeavePunchGrid.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Filled by Result.getBean from the leave reply: result 1 means accepted, effective picks the
     * cancel message, and begin_time is inserted into the leave-success message.
     */
    class LeaveResponse {
        public int result;
        public int effective;
        public String begin_time;
        public String end_time;
    }

    @Override
    public void onClick(View view) {
        // One listener serves every clickable view; views are matched by identity against the
        // fields set in initViews.
        if (view == mLeaveClockBtn) {
            // Text equal to "leave" asks for a reason and sends type 0 (apply, result 103); any
            // other text confirms and sends type 1 (cancel, result 104).
            if (mLeaveClockBtn.getText().equals(getString(R.string.group_leave_clock))) {
                startActivityForResult(new Intent(this, LeaveClockReasonActivity.class), 103);
            } else {
                startActivityForResult(new Intent(this, UnLeaveClockReasonActivity.class), 104);
            }
        } else if (view == mQuitGroupBtn) {
            // Opens the quit reason screen with code 102; if the launch fails, a quit-failure
            // toast is shown instead.
            try {
                Intent intent = new Intent();
                intent.setClass(this, QuitGroupReasonActivity.class);
                this.startActivityForResult(intent,
                        102);
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtil.showToastShort(this,
                        R.string.quick_group_failure);
            }
        } else if (view == mRechargeBtn && mGroupState != null) {
            // The amount comes from the loaded state, so a tap before it arrives does nothing.
            Intent intent = new Intent();
            intent.setClass(getApplicationContext(),
                    DepositPayActivity.class);
            // The payment screen gets a group built from the loaded state, with pay_type 2. The
            // logo comes from the local cache for this user and is null when the group is not
            // cached; if the lookup throws, the logo is simply left unset.
            MyGroup group = new MyGroup();
            group.id = mGroupState.id;
            group.name = mGroupState.name;
            group.deposit = mGroupState.deposit;
            group.balance = mGroupState.balance;
            try {
                MyGroup myGroup = MyGroupDBManager.getInstance().getCachedMyGroupByMyGroupID(getApplicationContext(), mUserInfo.id, mGroupState.id);
                group.logo = myGroup != null ? myGroup.logo : null;
            } catch (Exception e) {
                e.printStackTrace();
            }
            intent.putExtra("my_group", group);
            intent.putExtra("pay_type", 2);
            startActivityForResult(intent,
                    101);
        } else if (view == mCheckRuleLayout) {
            Intent intent = new Intent();
            intent.setClass(this.getBaseContext(), GroupIntroActivity.class);
            intent.putExtra(BUNDLE_GROUP_ID, groupId);
            // hide_join is passed so that the intro screen opens in its no-join mode.
            intent.putExtra("hide_join", true);
            startActivity(intent);
        } else if (view == mHasClockMore) {
            // Type 1 lists clocked-in members and type 0 lists members who have not clocked in.
            ClockMemberActivity.startClockMember(this, 1, groupId);
        } else if (view == mNoClockMore) {
            ClockMemberActivity.startClockMember(this, 0, groupId);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 203 from the quit screen sends the quit request; any other result is
        // ignored. The reason screen must return data carrying "reason", because data is read
        // without a null check.
        if (requestCode == 102) {
            if (resultCode == 203) {
                String reason = data.getStringExtra("reason");
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("gid", String.valueOf(groupId));
                params.put("reason", reason);
                NetManager.getInstance().requestPostNetworkData(this, QUIT_GROUP_REQUEST, null, "https://api.grouptrack.example/v4/group/sign-out", params, null);
            }
        } else if (requestCode == 103 && resultCode == RESULT_OK) {
            String reason = data.getStringExtra("reason");
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("gid", "" + groupId);
            params.put("reason", reason);
            Bundle bundle = new Bundle();
            params.put("type", "0");
            bundle.putBoolean("is_leave", true);
            NetManager.getInstance().requestPostNetworkData(this, LEAVE_CLOCK_REQUEST, bundle, "https://api.grouptrack.example/v4/group/leave", params, null);
        } else if (requestCode == 104 && resultCode == RESULT_OK) {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("gid", "" + groupId);
            Bundle bundle = new Bundle();
            params.put("type", "1");
            bundle.putBoolean("is_leave", false);
            NetManager.getInstance().requestPostNetworkData(this, LEAVE_CLOCK_REQUEST, bundle, "https://api.grouptrack.example/v4/group/leave", params, null);
        } else if (requestCode == 101) {
            if (resultCode == 201) {
                getGroupDetails();
            } else {
                PalLog.d(TAG, "group recharge failed");
            }
        }
    }

    /**
     * The group id goes in the query string. onPreExecute shows the loading view, and the reply is
     * handled by the GROUP_STATE_REQUEST branch of networkCallBack.
     */
    private void getGroupDetails() {
        String url = "https://api.grouptrack.example/v4/group/status?gid=" + groupId;
        NetManager.getInstance().requestGetNetworkData(this, GROUP_STATE_REQUEST, null, url);
    }
}
