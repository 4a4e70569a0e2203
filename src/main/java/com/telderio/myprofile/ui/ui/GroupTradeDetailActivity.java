/*
 * Shows one group's name and balance, taken from the GroupDepositInfo passed in the "info" extra,
 * above a paged list of the group's rewards. It uses the same flow as the favorites list. onCreate
 * requests the first page by gid, and the footer refresh asks for later pages with the last
 * reward's id as the cursor. loadData tags each request with a fresh id. The shared callback
 * ignores stale replies, then creates or extends the adapter, switches between the list, empty and
 * error views, and stops paging after a short page.
 */
package com.telderio.myprofile.ui.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telderio.baseui.AutoRefreshListView;
import com.telderio.myprofile.R;
import com.telderio.myprofile.ui.adapter.GroupTradeDetailAdapter;
import com.telderio.myprofile.ui.model.GroupDepositInfo;
import com.telderio.sdk.common.PalLog;
import com.telderio.sdk.common.bean.RewardInfo;
import com.telderio.sdk.common.ui.BaseActivity;
import com.telderio.sdk.common.utils.ToastUtil;
import com.telderio.sdk.common.utils.VGson;
import com.telderio.sdk.network.NetManager;
import com.telderio.sdk.network.RequestIdManager;
import com.telderio.sdk.network.Result;
import com.telderio.sdk.network.listener.OnNetCallBack;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupTradeDetailActivity extends BaseActivity {
    
    private static final String TAG = GroupTradeDetailActivity.class.getSimpleName();

    private TextView mTextTitle;
    private TextView mTextMoney;
    private ImageView mBtnBack;

    private View mEmptyView;
    private View mErrorView;

    private GroupTradeDetailAdapter mAdapter;
    private AutoRefreshListView mListView;
    
    /**
     * Used both as the requested page size and as the threshold that marks the final page.
     */
    private static final int PAGE_SIZE = 15;

    private boolean hasMoreData = true;

    private GroupDepositInfo mInfo;
    /**
     * Raised for each request; only the response carrying the newest value is applied.
     */
    private int mRequestID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_group_trade_detail);

        // initData must come first, because initViews reads the name and balance from mInfo and
        // loadFirstPage reads its gid.
        initData();
        initViews();

        loadFirstPage();
    }

    private void initData() {
        mInfo = (GroupDepositInfo) getIntent().getSerializableExtra("info");
    }
    
    private void initViews() {
        mTextTitle = (TextView) findViewById(R.id.txt_title);
        mTextTitle.setText(mInfo.name);
        
        mTextMoney = (TextView) findViewById(R.id.txt_money);
        // The balance is treated as cents. For example, 250 becomes 2.5 and is shown as "2.50".
        double money_yuan = mInfo.balance * 1.0 / 100;
        DecimalFormat df = new DecimalFormat("0.00");
        mTextMoney.setText(getString(R.string.trade_detail_no_yuan, df.format(money_yuan)));
        
        mBtnBack = (ImageView) findViewById(R.id.left_back);
        mBtnBack.setOnClickListener(mOnClickListener);

        mErrorView = findViewById(R.id.error_view);
        mErrorView.setOnClickListener(mOnClickListener);

        mListView = (AutoRefreshListView) findViewById(R.id.listview);
        // Later pages load only through this footer callback.
        mListView.setCallBack(new AutoRefreshListView.RefreshCallBack() {
            @Override
            public void onRefreshing() {
                loadMoreData();
            }
        });
        mEmptyView = findViewById(R.id.empty_view);
    }

    private void showListView() {
        if (mListView.getVisibility() != View.VISIBLE) {
            mListView.setVisibility(View.VISIBLE);
        }
        if (mErrorView.getVisibility() != View.GONE) {
            mErrorView.setVisibility(View.GONE);
        }
        if (mEmptyView.getVisibility() != View.GONE) {
            mEmptyView.setVisibility(View.GONE);
        }
    }

    private void showErrorView() {
        if (mErrorView.getVisibility() != View.VISIBLE) {
            mErrorView.setVisibility(View.VISIBLE);
        }
        if (mListView.getVisibility() != View.GONE) {
            mListView.setVisibility(View.GONE);
        }
        if (mEmptyView.getVisibility() != View.GONE) {
            mEmptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Unlike the favorites screen, the empty view here has no text that depends on a list type.
     */
    private void showEmptyView() {
        if (mErrorView.getVisibility() != View.GONE) {
            mErrorView.setVisibility(View.GONE);
        }
        if (mListView.getVisibility() != View.GONE) {
            mListView.setVisibility(View.GONE);
        }
        if (mEmptyView.getVisibility() != View.VISIBLE) {
            mEmptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The back icon closes the screen, and the error view retries from the first page.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == mBtnBack) {
                finish();
            } else if (v == mErrorView) {
                loadFirstPage();
            }
        }
    };

    private OnNetCallBack mOnNetCallback = new OnNetCallBack() {
        @Override
        public void onPreExecute(int requestCode) {
            // The full loading view is used only while no rewards are listed.
            if (mAdapter == null || mAdapter.getCount() == 0) {
                showLoadingView();
            }
        }

        @Override
        public void networkCallBack(int requestCode, Bundle resultBundle, Result result) {
            if (requestCode == REWARDS_REQUEST) {
                // A reply whose bundle lacks the id counts as current. Any other id that differs
                // from the latest request is discarded before touching the views.
                int reqId = resultBundle.getInt("request_id", mRequestID);
                if (reqId != mRequestID) {
                    PalLog.d(TAG, "not latest response, discard it. current request id=" + mRequestID + " but this is:" + reqId);
                    return;
                }

                hideLoadingView();

                if (result.code == Result.RESPONSE_CODE_SU) {
                    try {
                        JSONObject jsonObject = new JSONObject(result.data.toString());

                        Type type = new TypeToken<List<RewardInfo>>() {}.getType();
                        List<RewardInfo> rewardList = VGson.getGson().fromJson(jsonObject.getString("list"), type);
                        // A null parse result is replaced with an empty list, so the adapter is
                        // always built or extended from a real list.
                        if (rewardList == null) {
                            rewardList = new ArrayList<RewardInfo>();
                        }

                        // No adapter, or an empty one, means a new first page, so the adapter is
                        // replaced. Otherwise the rewards are appended after the existing rows.
                        if (mAdapter == null || mAdapter.getCount() == 0) {
                            mAdapter = new GroupTradeDetailAdapter(getBaseContext(), rewardList);
                            mListView.setAdapter(mAdapter);
                        } else {
                            mAdapter.appendData(rewardList);
                        }

                        if (mAdapter.getCount() == 0) {
                            showEmptyView();
                        } else {
                            showListView();
                        }

                        // With PAGE_SIZE 15, a page of 15 keeps paging open. A page of 3 ends it
                        // through noMoreData.
                        if (rewardList == null || rewardList.size() < PAGE_SIZE) {
                            PalLog.d(TAG, "rewardList size=" + (rewardList == null ? 0 : rewardList.size()));
                            hasMoreData = false;
                            mListView.noMoreData();
                        } else {
                            hasMoreData = true;
                            mListView.loadComplete();
                        }
                    } catch (JSONException e) {
                        // A body that fails JSON parsing is only logged, and the views stay as
                        // they were.
                        e.printStackTrace();
                    }
                } else {
                    PalLog.d(TAG, "result.code=" + result.code + "result.msg=" + result.message);
                    ToastUtil.showToastShort(GroupTradeDetailActivity.this, result.message);
                    // With nothing listed, the error view offers a retry. With rows already shown,
                    // only the footer reports the failure and the rows are kept.
                    if (mAdapter == null || mAdapter.getCount() == 0) {
                        showErrorView();
                    }
                    if (mAdapter != null && mAdapter.getCount() > 0) {
                        mListView.loadingFail();
                    }
                    handleError(result.code);
                }
            }
        }
    };

    private void loadFirstPage() {
        StringBuilder builder = new StringBuilder("https://api.service.example");
        // The first page carries only size and gid; later pages add last_id.
        builder.append("/v4/group/rewards");
        builder.append("?");
        builder.append("size")
                .append("=").append(PAGE_SIZE);
        builder.append("&");
        builder.append("gid")
                .append("=").append(mInfo.gid);
        
        loadData(builder.toString());
    }

    private void loadMoreData() {
        if (!hasMoreData) {
            PalLog.d(TAG, "no more data");
            return;
        }

        // The last loaded reward's id becomes the cursor, so at least one row must already be in
        // the adapter.
        RewardInfo rewardInfo = (RewardInfo) mAdapter.getItem(mAdapter.getCount() - 1);
        PalLog.d(TAG, "loadData: last id = " + rewardInfo.id);

        StringBuilder builder = new StringBuilder("https://api.service.example");
        builder.append("/v4/group/rewards");
        builder.append("?");
        builder.append("last_id")
                .append("=").append(rewardInfo.id);
        builder.append("&");
        builder.append("size")
                .append("=").append(PAGE_SIZE);
        builder.append("&");
        builder.append("gid")
                .append("=").append(mInfo.gid);

        loadData(builder.toString());
    }

    private void loadData(String url) {
        PalLog.d(TAG, "loadData url = " + url);
        Bundle bundle = new Bundle();
        // Every request, including first-page retries, gets a new id before it is sent.
        mRequestID++;
        bundle.putInt("request_id", mRequestID);
        NetManager.getInstance().requestGetNetworkData(mOnNetCallback, RequestIdManager.REWARDS_REQUEST,
                bundle, url.toString());
    }
    
}
