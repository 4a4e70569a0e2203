/*
 * Lets the user pick up to three weekly leave days, or none at all, and returns the choice to the
 * calling screen as the "leave_date" extra. Selection state is held in a seven-entry flag list
 * aligned with the Monday-to-Sunday labels, and every change re-sends both lists to the adapter.
 * Finishing either returns the "norest" marker or a comma-joined list of weekday numbers.
 */
package com.telderio.mygroup.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telderio.mygroup.R;
import com.telderio.mygroup.adapter.LeaveDateAdapter;
import com.telderio.sdk.common.ui.BaseActivity;
import com.telderio.sdk.common.utils.ToastUtil;

import java.util.ArrayList;

/**
 * 请假日期
 */

public class NewGroupLeaveDateActivity extends BaseActivity implements View.OnClickListener {
    private ImageView mBack;
    private TextView mFinish, mNoVacation;
    private ListView mListView;
    private LeaveDateAdapter mAdapter;
    /**
     * One flag per weekday, in the same order as mList: 1 means selected and 0 means not.
     */
    private ArrayList<Integer> mBool = new ArrayList<>();
    private Intent mTempIntent;
    /**
     * When set, any weekday flags are ignored and finishing returns "norest".
     */
    private boolean isChooseNoVacation = false;
    private ArrayList<String> mList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_group_leave_date);
        initView();
    }

    private void initView() {
        mList.add(getString(R.string.Monday));
        mList.add(getString(R.string.Tuesday));
        mList.add(getString(R.string.Wednesday));
        mList.add(getString(R.string.Thursday));
        mList.add(getString(R.string.Friday));
        mList.add(getString(R.string.Saturday));
        mList.add(getString(R.string.Sunday));
        // Seven zero flags are added so each label in mList has a matching flag from the start.
        for (int i = 0; i < 7; i++) {
            mBool.add(0);
        }
        mBack = (ImageView) findViewById(R.id.back);
        mBack.setOnClickListener(this);
        mFinish = (TextView) findViewById(R.id.finish);
        mFinish.setOnClickListener(this);
        mNoVacation = (TextView) findViewById(R.id.no_vacation);
        mNoVacation.setOnClickListener(this);
        mListView = (ListView) findViewById(R.id.lv);
        mAdapter = new LeaveDateAdapter(this);
        mListView.setAdapter(mAdapter);
        mAdapter.setData(mList, mBool);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                mNoVacation.setTextColor(ContextCompat.getColor(NewGroupLeaveDateActivity.this, R.color.text_color_gray));
                isChooseNoVacation = false;
                // Counts the current selections before toggling, so the limit check sees the state
                // before this tap.
                int selectedCount = 0;
                for (int j = 0; j < mBool.size(); j++) {
                    if (mBool.get(j) == 1) {
                        selectedCount++;
                    }
                }
                if (mBool.get(position) == 1) {
                    mBool.set(position, 0);
                } else {
                    // At three selected days, tapping a fourth unselected day only shows a toast;
                    // tapping an already selected day still clears it.
                    if (selectedCount == 3) {
                        showToast(R.string.three_days);
                    } else {
                        mBool.set(position, 1);
                    }
                }
                mAdapter.setData(mList, mBool);
            }
        });
    }

    @Override
    public void onClick(View view) {
        if (view == mBack) {
            finish();
        } else if (view == mNoVacation) {
            if (isChooseNoVacation) { // 点击状态  已经选择
                isChooseNoVacation = false;
                mNoVacation.setTextColor(ContextCompat.getColor(NewGroupLeaveDateActivity.this, R.color.text_color_gray));
            } else {
                //反选
                isChooseNoVacation = true;
                mNoVacation.setTextColor(ContextCompat.getColor(NewGroupLeaveDateActivity.this, R.color.text_color_green));
            }
            // Either way the toggle clears all weekday flags, so choosing no rest days and
            // choosing weekdays exclude each other.
            for (int i = 0; i < mBool.size(); i++) {
                mBool.set(i, 0);
            }
            mAdapter.setData(mList, mBool);
        } else if (view == mFinish) {
            //判断是否选择了全年无休
            if (isChooseNoVacation) {
                mTempIntent = new Intent();
                mTempIntent.putExtra("leave_date", "norest");
            } else {
                //拼接选中的星期，周日为0
                StringBuilder builder = new StringBuilder();
                // Maps list positions to weekday numbers: Monday through Saturday become 1 to 6
                // and Sunday becomes 0, so Monday plus Sunday yields "1,0,".
                for (int i = 0; i < 7; i++) {
                    if (mBool.get(i) == 1) {
                        switch (i) {
                            case 0:
                                builder.append("1").append(",");
                                break;
                            case 1:
                                builder.append("2").append(",");
                                break;
                            case 2:
                                builder.append("3").append(",");
                                break;
                            case 3:
                                builder.append("4").append(",");
                                break;
                            case 4:
                                builder.append("5").append(",");
                                break;
                            case 5:
                                builder.append("6").append(",");
                                break;
                            case 6:
                                builder.append("0").append(",");
                                break;

                        }
                    }
                }
                mTempIntent = new Intent();
                if (builder.length() == 0) {
                    // 未选任何请假日，按全年无休处理
                    mTempIntent.putExtra("leave_date", "norest");
                } else {
                    // Drops the trailing comma, turning "1,0," into "1,0".
                    mTempIntent.putExtra("leave_date", builder.toString().substring(0, builder.length() - 1));
                }
            }
            // The calling screen reads this result under its leave-date request code.
            setResult(RESULT_OK, mTempIntent);
            finish();
        }
    }

    private boolean isEmpty() {
        return false;
    }

    private boolean isTextEmpty(String text) {
        return TextUtils.isEmpty(text);
    }

    private void showToast(int res) {
        ToastUtil.showToastShort(this, getString(res));
    }
}
