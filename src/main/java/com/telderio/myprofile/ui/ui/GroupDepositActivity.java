/*
 * Lists the group deposit records held by the VaultInfoManager singleton and shows their summed
 * deposit as a yuan total. Tapping a row opens GroupTradeDetailActivity with that record passed
 * under the "info" extra.
 */
package com.telderio.myprofile.ui.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telderio.myprofile.R;
import com.telderio.myprofile.ui.adapter.GroupVaultAdapter;
import com.telderio.myprofile.ui.manager.VaultInfoManager;
import com.telderio.myprofile.ui.model.GroupDepositInfo;
import com.telderio.sdk.common.ui.BaseActivity;
import com.telderio.sdk.common.utils.ToastUtil;

import java.text.DecimalFormat;
import java.util.List;

public class GroupDepositActivity extends BaseActivity {
    private static final String TAG = GroupDepositActivity.class.getSimpleName();

    private GroupVaultAdapter mAdapter;
    private List<GroupDepositInfo> mList;

    private ImageView mBtnBack;
    private TextView mTxtGroupTotal;
    private ListView mListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_group_deposit);

        // initViews must run first, because initData fills the list and total views it finds.
        initViews();
        initData();
    }

    private void initViews() {
        mBtnBack = (ImageView) findViewById(R.id.left_back);
        mBtnBack.setOnClickListener(mOnClickListener);

        mTxtGroupTotal = (TextView) findViewById(R.id.title_money);
        mListView = (ListView) findViewById(R.id.listview);
    }

    private void initData() {
        mList = VaultInfoManager.getInstance().getVaultInfoList();
        // Only a null list closes the screen. An empty list is shown as empty rows with a total of
        // 0.00.
        if (mList == null) {
            ToastUtil.showToastShort(this, getString(R.string.vault_list_null));
            finish();
        } else {
            mAdapter = new GroupVaultAdapter(getBaseContext(), mList);
            mListView.setAdapter(mAdapter);
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                    Intent intent = new Intent();
                    intent.setClass(getBaseContext(), GroupTradeDetailActivity.class);
                    GroupDepositInfo info = (GroupDepositInfo) mAdapter.getItem(position);
                    // Read back with getSerializableExtra by GroupTradeDetailActivity, which needs
                    // this extra to build its screen.
                    intent.putExtra("info", info);
                    startActivity(intent);
                }
            });
            // The sum is kept in a long and treated as cents.
            long total = 0;
            for (GroupDepositInfo info : mList) {
                total += info.deposit;
            }
            // The cent total is divided by 100 and formatted to two decimals. For example, 12345
            // becomes "123.45" and 5 becomes "0.05".
            float money_yuan = total / 100.0F;
            DecimalFormat df = new DecimalFormat("0.00");
            mTxtGroupTotal.setText(getString(R.string.trade_detail_no_yuan, df.format(money_yuan)));
        }
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == mBtnBack) {
                finish();
            }
        }
    };
}
