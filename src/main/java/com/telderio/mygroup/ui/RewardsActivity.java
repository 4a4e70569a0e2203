/*
 * Shows a paged list of rewards for the signed-in user, fetched over HTTP. onCreate looks up the
 * views and requests the first page. After that, the list's refresh callback asks for each further
 * page, keyed by the id of the last item shown. Every request goes through loadData, which tags it
 * with an incrementing request id so that the shared callback can drop replies that are not the
 * newest. The callback builds the adapter from the first successful page and appends later pages,
 * then shows one of the list, empty or error views. A page shorter than PAGE_SIZE clears
 * hasMoreData, which stops further page requests.
 */
package com.telderio.mygroup.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.telderio.baseui.AutoRefreshListView;
import com.telderio.mygroup.R;
import com.telderio.mygroup.adapter.RewardListAdapter;
import com.telderio.sdk.common.PalLog;
import com.telderio.sdk.common.SharedPrefManager;
import com.telderio.sdk.common.bean.RewardInfo;
import com.telderio.sdk.common.bean.UserInfo;
import com.telderio.sdk.common.ui.BaseActivity;
import com.telderio.sdk.common.utils.ToastUtil;
import com.telderio.sdk.common.utils.VGson;
import com.telderio.sdk.network.NetManager;
import com.telderio.sdk.network.RequestIdManager;
import com.telderio.sdk.network.Result;
import com.telderio.sdk.network.listener.OnNetCallBack;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RewardsActivity extends BaseActivity {
    private static final String TAG = RewardsActivity.class.getSimpleName();
    /**
     * Page length sent as size. A reply with fewer items than this is taken as the last page.
     */
    private static final int PAGE_SIZE = 15;

    private ImageView mBack;

    private AutoRefreshListView mListView;
    private View mErrorView;
    private View mEmptyView;

    private RewardListAdapter mAdapter;
    /**
     * Incremented by every loadData call. The reply bundle carries the value it was sent with, and
     * only a reply whose value still matches is applied.
     */
    private int mRequestID;
    /**
     * Set from the size of each successful page. loadMoreData returns at once while it is false.
     */
    private boolean hasMoreData = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_reward_list);

        initViews();
        loadFirstPage();
    }

    private void initViews() {
        mListView = (AutoRefreshListView) findViewById(R.id.listview);
        // The list calls onRefreshing when it wants more rows, and that maps straight to
        // requesting the next page.
        mListView.setCallBack(new AutoRefreshListView.RefreshCallBack() {
            @Override
            public void onRefreshing() {
                loadMoreData();
            }
        });

        mBack = (ImageView) findViewById(R.id.left_back);
        mBack.setOnClickListener(mOnClickListener);

        mErrorView = findViewById(R.id.error_view);
        // Tapping the error view goes through the shared click listener, which restarts from the
        // first page.
        mErrorView.setOnClickListener(mOnClickListener);
        mEmptyView = findViewById(R.id.empty_view);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Exactly one of the three views is left visible. Each visibility is only set when it differs
     * from the wanted state.
     */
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
     * First page: uid falls back to -1 when no user is stored, and is_up is 1 with no last_id. For
     * uid 42 the query is ?uid=42&is_up=1&size=15.
     */
    private void loadFirstPage() {
        StringBuilder url = new StringBuilder("https://api.groupservice.example/v4/group/rewards");
        UserInfo uinfo = SharedPrefManager.getInstance().getUserInfo();
        int uid = -1;
        if (uinfo != null)
            uid = uinfo.id;

        url.append("?uid=").append(uid);
        url.append("&is_up=").append(1);
        url.append("&size=").append(PAGE_SIZE);

        loadData(url.toString());
    }

    /**
     * Next page: is_up is 0 and last_id is the id of the last item in the adapter, so the server
     * continues after it. With 15 items shown and the last id 880, the query ends in
     * &is_up=0&last_id=880&size=15.
     */
    private void loadMoreData() {
        if (!hasMoreData) {
            PalLog.d(TAG, "no more data");
            return;
        }
        UserInfo uinfo = SharedPrefManager.getInstance().getUserInfo();
        int uid = -1;
        if (uinfo != null)
            uid = uinfo.id;

        // Reads the adapter's last row, so it needs the adapter to exist and to hold at least one
        // item.
        RewardInfo info = (RewardInfo) mAdapter.getItem(mAdapter.getCount() - 1);
        int lastId = info.id;
        PalLog.d(TAG, "loadData: last id = " + lastId);
        StringBuilder url = new StringBuilder("https://api.groupservice.example/v4/group/rewards");
        url.append("?uid=").append(uid);
        url.append("&is_up=").append(0);
        url.append("&last_id=").append(lastId);
        url.append("&size=").append(PAGE_SIZE);

        loadData(url.toString());
    }

    private void loadData(String url) {
        PalLog.d(TAG, "loadData url = " + url);
        Bundle bundle = new Bundle();
        // The bundle comes back unchanged in networkCallBack, which compares its request_id with
        // the current counter.
        mRequestID++;
        bundle.putInt("request_id", mRequestID);
        NetManager.getInstance().requestGetNetworkData(mOnNetCallback, RequestIdManager.REWARDS_REQUEST, bundle, url);
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == mErrorView) {
                loadFirstPage();
            } else if (v == mBack) {
                finish();
            }
        }
    };

    private OnNetCallBack mOnNetCallback = new OnNetCallBack() {
        @Override
        public void onPreExecute(int requestCode) {
            // The loading view is shown only while nothing is listed, so paging does not cover
            // rows that are already visible.
            if (mAdapter == null || mAdapter.getCount() == 0) {
                showLoadingView();
            }
        }

        @Override
        public void networkCallBack(int requestCode, Bundle bundle, Result result) {
            if (requestCode != RequestIdManager.REWARDS_REQUEST) {
                return;
            }

            // A bundle without the key defaults to the current id and is therefore treated as the
            // latest reply.
            int request_id = bundle.getInt("request_id", mRequestID);
            // Example: the first page is sent as id 1 and fails, then a retry is sent as id 2. A
            // late reply tagged 1 is dropped here.
            if (request_id != mRequestID) {
                PalLog.d(TAG, "not latest response, discard it. current request id=" + mRequestID + " but this is:" + request_id);
                return;
            }

            hideLoadingView();
            if (result.code == Result.RESPONSE_CODE_SU) {
                try {
                    JSONObject data = new JSONObject(result.data.toString());
                    Type listType = new TypeToken<List<RewardInfo>>() {
                    }.getType();
                    List<RewardInfo> rewardList = VGson.getGson().fromJson(data.getString("list"), listType);
                    // An empty adapter is replaced rather than appended to, so a retry after an
                    // empty or failed first page builds the list afresh.
                    if (mAdapter == null || mAdapter.getCount() == 0) {
                        mAdapter = new RewardListAdapter(getBaseContext(), rewardList);
                        mListView.setAdapter(mAdapter);
                    } else {
                        mAdapter.appendData(rewardList);
                    }

                    if (mAdapter.getCount() == 0) {
                        showEmptyView();
                    } else {
                        showListView();
                    }

                    // Example: 15 items keep paging open, while 9 items end it. A null list counts
                    // as zero items.
                    if (rewardList != null && rewardList.size() >= PAGE_SIZE) {
                        hasMoreData = true;
                        mListView.loadComplete();
                    } else {
                        PalLog.d(TAG, "rewardList size=" + (rewardList == null ? 0 : rewardList.size()));
                        hasMoreData = false;
                        mListView.noMoreData();
                    }
                } catch (JSONException e) {
                    // On a JSON error the stack trace is printed and the views and hasMoreData
                    // stay as they were.
                    e.printStackTrace();
                }

            } else {
                PalLog.d(TAG, "result.code=" + result.code + "result.msg=" + result.message);
                ToastUtil.showToastShort(RewardsActivity.this, result.message);
                // The error view replaces the screen only when nothing has loaded. Otherwise the
                // rows stay and the list footer is marked as failed.
                if (mAdapter == null || mAdapter.getCount() == 0) {
                    showErrorView();
                }
                if (mAdapter != null && mAdapter.getCount() > 0)
                    mListView.loadingFail();
                handleError(result.code);
            }
        }
    };
}
