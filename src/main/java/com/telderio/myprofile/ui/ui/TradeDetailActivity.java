/*
 * Shows the user's trade records as a paged list and loads further pages when AutoRefreshListView
 * calls onRefreshing. loadFirstPage and loadMoreData build the request URL, the latter using the
 * id of the last listed item as last_id, and pass it to loadData. loadData tags each request with
 * an increasing mRequestID. mOnNetCallback drops any response whose tag is not the latest, then
 * creates or extends the TradeDetailAdapter and switches among the list, empty and error views.
 * hasMoreData records whether the last page came back full and gates further loadMoreData calls.
 */
package com.telderio.myprofile.ui.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.telderio.baseui.AutoRefreshListView;
import com.telderio.myprofile.R;
import com.telderio.myprofile.ui.adapter.TradeDetailAdapter;
import com.telderio.myprofile.ui.model.TradeInfo;
import com.telderio.sdk.common.PalLog;
import com.telderio.sdk.common.ui.BaseActivity;
import com.telderio.sdk.common.utils.ToastUtil;
import com.telderio.sdk.common.utils.VGson;
import com.telderio.sdk.network.NetManager;
import com.telderio.sdk.network.RequestIdManager;
import com.telderio.sdk.network.Result;
import com.telderio.sdk.network.listener.OnNetCallBack;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 核桃交易记录
 */

public class TradeDetailActivity extends BaseActivity {
    private static final String TAG = TradeDetailActivity.class.getSimpleName();
    /**
     * A page shorter than this is treated as the last one. For example, 15 items keeps hasMoreData
     * true, while 14 sets it false.
     */
    private static final int PAGE_SIZE = 15;

    private ImageView mBtnBack;

    private AutoRefreshListView mListView;
    private View mErrorView;
    private TradeDetailAdapter mAdapter;
    /**
     * Starts true and is changed only in the success branch of mOnNetCallback.
     */
    private boolean hasMoreData = true;
    private View mEmptyView;
    /**
     * Incremented for each request and carried in its bundle. Only a response carrying the current
     * value is handled.
     */
    private int mRequestID;

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == mBtnBack) {
                finish();
            } else if (v == mErrorView || v == mEmptyView) {
                // Retrying from either placeholder restarts at the first page. The adapter is
                // empty in both states, so the response builds a new adapter.
                loadFirstPage();
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_trade_detail);
        initViews();
        loadFirstPage();
    }

    private void initViews() {
        mBtnBack = (ImageView) findViewById(R.id.left_back);
        mBtnBack.setOnClickListener(mOnClickListener);

        // A tap on the error or the empty view reloads the first page.
        mErrorView = findViewById(R.id.error_view);
        mErrorView.setOnClickListener(mOnClickListener);

        mListView = (AutoRefreshListView) findViewById(R.id.listview);
        mListView.setCallBack(new AutoRefreshListView.RefreshCallBack() {
            @Override
            public void onRefreshing() {
                // Every refresh asks for the next page. loadMoreData returns early once
                // hasMoreData is false.
                loadMoreData();
            }
        });

        mEmptyView = findViewById(R.id.empty_view);
        mEmptyView.setOnClickListener(mOnClickListener);
    }

    /**
     * Each of the three show methods leaves exactly one of the list, error and empty views
     * visible.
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

    private void loadFirstPage() {
        // The first page sends only size and no last_id.
        StringBuilder url = new StringBuilder("https://api.app.example/v4/users/trades");
        url.append("?size=").append(PAGE_SIZE);
        loadData(url.toString());
    }

    private void loadMoreData() {
        if (!hasMoreData) {
            PalLog.d(TAG, "no more data");
            return;
        }
        // The cursor is the id of the adapter's last item. For example, with 15 records listed,
        // the 15th record's id becomes last_id. This step relies on a first page having already
        // filled mAdapter.
        int lastId = ((TradeInfo) mAdapter.getItem(mAdapter.getCount() - 1)).id;
        PalLog.d(TAG, "loadData: last id = " + lastId);
        StringBuilder url = new StringBuilder("https://api.app.example/v4/users/trades");
        url.append("?last_id=").append(lastId);
        url.append("&size=").append(PAGE_SIZE);
        loadData(url.toString());
    }

    private void loadData(String url) {
        PalLog.d(TAG, "loadData url = " + url);
        Bundle bundle = new Bundle();
        // The id is bumped before sending, so any earlier response still in flight fails the check
        // in networkCallBack and is discarded.
        mRequestID++;
        bundle.putInt("request_id", mRequestID);
        NetManager.getInstance().requestGetNetworkData(mOnNetCallback, RequestIdManager.TRADE_DETAIL_REQUEST, bundle, url.toString());
    }


    private OnNetCallBack mOnNetCallback = new OnNetCallBack() {
        @Override
        public void onPreExecute(int requestCode) {
            // The full-screen loading view is used only while nothing is listed. Later page loads
            // show no loading view.
            if (mAdapter == null || mAdapter.getCount() == 0) {
                showLoadingView();
            }
        }

        @Override
        public void networkCallBack(int requestCode, Bundle bundle, Result result) {
            if (requestCode == TRADE_DETAIL_REQUEST) {
                // If the bundle lacks the key, the default is the current id, so such a response
                // is treated as the latest.
                int reqId = bundle.getInt("request_id", mRequestID);
                if (reqId != mRequestID) {
                    PalLog.d(TAG, "not latest response, discard it. current request id=" + mRequestID + " but this is:" + reqId);
                    return;
                }
                hideLoadingView();
                if (result.code == Result.RESPONSE_CODE_SU) {
                    try {
                        // The payload's list field holds a JSON array that Gson maps to TradeInfo
                        // objects. A null result becomes an empty list.
                        JSONObject jsonObject = new JSONObject(result.data.toString());
                        Type type = new TypeToken<List<TradeInfo>>() {
                        }.getType();
                        List<TradeInfo> data = VGson.getGson().fromJson(jsonObject.getString("list"), type);
                        if (data == null) {
                            data = new ArrayList<TradeInfo>();
                        }
                        // A missing or empty adapter means this is a first page or a retry, so a
                        // new adapter replaces it. Otherwise the page is appended to the existing
                        // items.
                        if (mAdapter == null || mAdapter.getCount() == 0) {
                            mAdapter = new TradeDetailAdapter(getBaseContext(), data);
                            mListView.setAdapter(mAdapter);
                        } else {
                            mAdapter.appendData(data);
                        }
                        if (mAdapter.getCount() == 0) {
                            showEmptyView();
                        } else {
                            showListView();
                        }

                        // A short page ends paging. For example, 7 items against a PAGE_SIZE of 15
                        // sets hasMoreData false and calls noMoreData, while a full 15 keeps
                        // loading enabled through loadComplete.
                        if (data == null || data.size() < PAGE_SIZE) {
                            PalLog.d(TAG, "rewardList size=" + data.size());
                            hasMoreData = false;
                            mListView.noMoreData();
                        } else {
                            hasMoreData = true;
                            mListView.loadComplete();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    PalLog.d(TAG, "result.code=" + result.code + "result.msg=" + result.message);
                    ToastUtil.showToastShort(TradeDetailActivity.this, result.message);
                    // With nothing listed, the error view replaces the list. If items are already
                    // shown, they stay and the list is told that the load failed.
                    if (mAdapter == null || mAdapter.getCount() == 0) {
                        showErrorView();
                    }
                    if (mAdapter != null && mAdapter.getCount() > 0)
                        mListView.loadingFail();
                    handleError(result.code);
                }
            }

        }
    };
}
