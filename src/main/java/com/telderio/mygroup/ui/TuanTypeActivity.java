/*
 * Shows a paged list of groups for one category id. Each onResume clears the adapter and asks for
 * the first page, and scrolling to the end of the AutoRefreshListView asks for the next page,
 * keyed by the id of the last group loaded. Every request goes through loadData, which tags it
 * with a rising request id, and the shared callback applies only the response whose id is still
 * current. mRequestCID and mCurrentCID decide whether a response replaces the list or is appended
 * to it. A page shorter than PAGE_SIZE ends paging, and tapping the error view resends the last
 * URL.
 */
package com.telderio.mygroup.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.telderio.baseui.AutoRefreshListView;
import com.telderio.mygroup.R;
import com.telderio.mygroup.adapter.GroupListAdapter;
import com.telderio.sdk.common.SharedPrefManager;
import com.telderio.sdk.common.bean.UserInfo;
import com.telderio.sdk.common.ui.BaseActivity;
import com.telderio.sdk.common.utils.ToastUtil;
import com.telderio.sdk.common.utils.VGson;
import com.telderio.sdk.db.model.Group;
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

public class TuanTypeActivity extends BaseActivity implements View.OnClickListener {
    private GroupListAdapter mAdapter;
    private AutoRefreshListView mListView;
    private ImageView mBtnBack,mAddGroup;
    private View mErrorView, mEmptyView;

    /**
     * Category id whose groups are shown; set by initData and overwritten with mRequestCID after
     * each successful response.
     */
    private int mCurrentCID;
    /**
     * URL of the latest request, resent as-is when the error view is tapped, so a failed later
     * page is retried as that same page.
     */
    private String mLastUrl;
    /**
     * Incremented for every request and stored in that request's bundle; a response carrying an
     * older id is dropped.
     */
    private int mRequestID;
    /**
     * Category id of the request in flight; when it differs from mCurrentCID the response replaces
     * the adapter instead of appending to it.
     */
    private int mRequestCID;
    private boolean hasMoreData = true;
    /**
     * Page size sent to the server, and also the test for the end: with 15, a full page of 15
     * keeps paging on, while 14 or fewer ends it.
     */
    private static final int PAGE_SIZE = 15;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tuan_type);
        // mAddGroup must be looked up before initData, which sets its visibility.
        mAddGroup=(ImageView) findViewById(R.id.add_group);
        mAddGroup.setOnClickListener(this);
        initData();
        initView();
    }

    private void initView() {
        mBtnBack = findViewById(R.id.left_back);
        mBtnBack.setOnClickListener(this);

        mErrorView = findViewById(R.id.error_view);
        mErrorView.setOnClickListener(this);
        mEmptyView = findViewById(R.id.empty_view);
        mListView = findViewById(R.id.listview);
        mListView.setCallBack(new AutoRefreshListView.RefreshCallBack() {
            @Override
            public void onRefreshing() {
                requestNextPage();
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked group's id and cid are passed on to GroupIntroActivity.
                Group group= (Group) mAdapter.getItem(position);
                Intent intent = new Intent(TuanTypeActivity.this, GroupIntroActivity.class);
                intent.putExtra("group_id", group.id);
                intent.putExtra("cid", group.cid);
                startActivity(intent);
            }
        });
    }
    /**
     * A private-group launch uses the fixed category 10 and shows the add-group button; otherwise
     * the cid extra is used (default 1) and the button is hidden.
     */
    private void initData() {
        boolean isPrivateGroup = getIntent().getBooleanExtra("isPrivateGroup", false);
        if (isPrivateGroup) {
            mCurrentCID = 10;
            mAddGroup.setVisibility(View.VISIBLE);
        } else {
            mCurrentCID = getIntent().getIntExtra("cid", 1);
            mAddGroup.setVisibility(View.GONE);
        }

    }

    @Override
    public void onClick(View v) {
        if (v == mBtnBack) {
            finish();
        } else if (v == mErrorView) {
            loadData(mLastUrl);
        } else if (v == mAddGroup) {
            Intent mTempIntent = new Intent(this, NewBuildGroupActivity.class);
            startActivity(mTempIntent);
        }
    }

    /**
     * Each of the three show methods makes one of list, error and empty visible and hides the
     * other two, calling setVisibility only when the state differs.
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

    private void requestNextPage() {
        // Cleared after a short page, so scrolling past the end sends no further request. Nothing
        // is sent either while a resume's first page is still on its way (mAdapter is null).
        if (hasMoreData && mAdapter != null) {
            mRequestCID = mCurrentCID;
            UserInfo userInfo = SharedPrefManager.getInstance().getUserInfo();
            // -1 is sent as uid when no user info is stored.
            int uid = -1;
            if (userInfo != null) {
                uid = userInfo.id;
            }
            // The next page is asked for by the id of the last group already in the adapter, which
            // is why mAdapter must be non-null here.
            int lastId = ((Group) mAdapter.getItem(mAdapter.getCount() - 1)).id;
            String url = new StringBuilder("https://api.sample-host.example/v4/group/list").append("?uid=").append(uid).append("&cid=").append(mRequestCID)
                    .append("&last_id=").append(lastId).append("&size=").append(PAGE_SIZE).toString();
            loadData(url);
        }
    }

    /**
     * Builds the first-page URL, which is the same as in requestNextPage but without last_id.
     */
    private void requestDataWithCID(int cid) {
        mRequestCID = cid;
        UserInfo userInfo = SharedPrefManager.getInstance().getUserInfo();
        int uid = -1;
        if (userInfo != null) {
            uid = userInfo.id;
        }
        String url = new StringBuilder("https://api.sample-host.example/v4/group/list").append("?uid=").append(uid).append("&cid=").append(mRequestCID)
                .append("&size=").append(PAGE_SIZE).toString();
        loadData(url);
    }

    /**
     * Same category keeps this instance; another cid finishes it and starts a new one with the
     * incoming intent, so initData reads the new cid.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        int cid = intent.getIntExtra("cid", 1);
        if (cid == mCurrentCID) {
            super.onNewIntent(intent);
        } else {
            finish();
            startActivity(intent);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clearing the adapter blocks requestNextPage until the first page arrives and makes that
        // page build a new adapter rather than append, so each resume reloads from the start.
        mAdapter = null;
        requestDataWithCID(mCurrentCID);
    }

    /**
     * Null or empty URLs are ignored. Example: requests tagged 3 and then 4 are sent; the reply to
     * 3 arrives later and no longer matches mRequestID, so it is skipped.
     */
    private void loadData(String url) {
        if (!TextUtils.isEmpty(url)) {
            mLastUrl = url;
            Bundle bundle = new Bundle();
            mRequestID++;
            bundle.putInt("request_id", mRequestID);
            NetManager.getInstance().requestGetNetworkData(mOnNetCallback, RequestIdManager.GROUP_CATEGORY_REQUEST, bundle, url);
        }
    }
    private OnNetCallBack mOnNetCallback = new OnNetCallBack() {
        @Override
        public void onPreExecute(int requestCode) {
            // A full loading view is shown only when nothing is listed yet or the category is
            // changing, not when appending a page to a loaded list.
            if (mAdapter == null || mAdapter.getCount() == 0 || mRequestCID != mCurrentCID) {
                showLoadingView();
            }
        }

        @Override
        public void networkCallBack(int requestCode, Bundle bundle, Result result) {
            switch (requestCode) {
                case RequestIdManager.GROUP_CATEGORY_REQUEST:
                    // A bundle without the key defaults to the current id, so such a response is
                    // applied.
                    int reqId = bundle.getInt("request_id", mRequestID);
                    if (reqId == mRequestID) {
                        hideLoadingView();
                        if (result.code == Result.RESPONSE_CODE_SU) {
                            try {
                                JSONObject json = new JSONObject(result.data.toString());
                                Type type = new TypeToken<List<Group>>() {
                                }.getType();
                                // The page is read from the "list" field of the response data and
                                // mapped to Group objects by Gson.
                                List<Group> items = VGson.getGson().fromJson(json.getString("list"), type);
                                // A null list is taken as an empty page.
                                if (items == null) {
                                    items = new ArrayList<Group>();
                                }
                                // A category change replaces the list; within the same category a
                                // missing or empty adapter is replaced and a loaded one is
                                // appended to.
                                if (mRequestCID != mCurrentCID) {
                                    mAdapter = new GroupListAdapter(getBaseContext(), items);
                                    mListView.setAdapter(mAdapter);
                                } else {
                                    if (mAdapter == null || mAdapter.getCount() == 0) {
                                        mAdapter = new GroupListAdapter(getBaseContext(), items);
                                        mListView.setAdapter(mAdapter);
                                    } else {
                                        mAdapter.appendData(items);
                                    }
                                }
                                if ((mAdapter == null) || (mAdapter.getCount() == 0)) {
                                    showEmptyView();
                                } else {
                                    showListView();
                                }
                                // The category is committed only after a parsed success, so a
                                // failed switch leaves mCurrentCID as it was.
                                mCurrentCID = mRequestCID;
                                // With PAGE_SIZE 15, a page of 15 sets hasMoreData and calls
                                // loadComplete; a page of 7 clears it and calls noMoreData.
                                if (items == null || items.size() < PAGE_SIZE) {
                                    hasMoreData = false;
                                    mListView.noMoreData();
                                } else {
                                    hasMoreData = true;
                                    mListView.loadComplete();
                                }
                            } catch (JSONException e) {
                                // A malformed body is only logged; the loading view is already
                                // hidden and views and paging flags keep their state.
                                e.printStackTrace();
                            }
                        } else {
                            ToastUtil.showToastShort(TuanTypeActivity.this, result.message);
                            // The error view replaces only an empty list, so a failed next page
                            // keeps loaded groups visible behind the toast.
                            if (mAdapter == null || mAdapter.getCount() == 0) {
                                showErrorView();
                            }
                            handleError(result.code);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };
}
