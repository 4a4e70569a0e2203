/*
 * Shows the members of one group in a grid, loaded fifty at a time from the group users endpoint.
 * The group id and name come from the intent. The first page is requested from onCreate and again
 * when the error view is tapped, and reaching the end of the grid requests the page after the last
 * member's id. Each request carries an increasing id in its bundle, and the callback applies only
 * the newest reply, creating the adapter when it is empty and appending otherwise. A page shorter
 * than PAGE_SIZE stops further paging.
 */
package com.telderio.mygroup.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.telderio.baseui.AutoRefreshGridView;
import com.telderio.baseui.AutoRefreshListView;
import com.telderio.mygroup.R;
import com.telderio.mygroup.adapter.MemberAdapter;
import com.telderio.mygroup.model.ClockMember;
import com.telderio.sdk.common.PalLog;
import com.telderio.sdk.common.ui.BaseActivity;
import com.telderio.sdk.common.utils.ToastUtil;
import com.telderio.sdk.common.utils.UiUtils;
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

public class GroupMembersActivity extends BaseActivity {
    private static final String TAG = GroupMembersActivity.class.getSimpleName();

    /**
     * Number of members per request; a shorter reply ends paging.
     */
    private static final int PAGE_SIZE = 50;

    private AutoRefreshGridView mGridView;
    private MemberAdapter mAdapter;
    private ImageView mBtnBack;
    private TextView mTxtTitle;

    private View mErrorView;
    private View mEmptyView;

    private int mGid;
    private String mGname;
    /**
     * Incremented per request and echoed in the bundle so stale replies can be dropped.
     */
    private int mRequestID;
    /**
     * Cleared by a short page; loadMoreData returns early while it is false.
     */
    private boolean hasMoreData = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_group_members);
        initData();
        initActionbar();
        initViews();
        loadFirstPage();
    }

    private void initData() {
        // A missing gid becomes -1, which fails the check below.
        mGid = getIntent().getIntExtra("gid", -1);
        // Appending an empty string turns a missing name into the text "null" instead of a null
        // reference.
        mGname = getIntent().getStringExtra("gname") + "";
        if (mGid < 0) {
            ToastUtil.showToastShort(this, getString(R.string.group_not_exist));
            finish();
        }
    }

    private void initActionbar() {
        mBtnBack = (ImageView) findViewById(R.id.left_back);
        mBtnBack.setOnClickListener(mOnClickListener);
        mTxtTitle = (TextView) findViewById(R.id.toolbar_title);
        mTxtTitle.setText(mGname);
    }

    private void initViews() {
        mGridView = (AutoRefreshGridView) findViewById(R.id.gridview);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ClockMember member = (ClockMember) mAdapter.getItem(position);
                // Opens the profile of the tapped member by uid.
                UiUtils.gotoUserInfoActivity(GroupMembersActivity.this, member.uid);
            }
        });
        mErrorView = findViewById(R.id.error_view);
        mErrorView.setOnClickListener(mOnClickListener);
        mEmptyView = findViewById(R.id.empty_view);

        // Reaching the end of the grid asks for the next page.
        mGridView.setCallBack(new AutoRefreshListView.RefreshCallBack() {
            @Override
            public void onRefreshing() {
                loadMoreData();
            }
        });


    }

    /**
     * Exactly one of the grid, error and empty views stays visible; setVisibility is skipped when
     * a view is already in the right state.
     */
    private void showGridView() {
        if (mGridView.getVisibility() != View.VISIBLE) {
            mGridView.setVisibility(View.VISIBLE);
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
        if (mGridView.getVisibility() != View.GONE) {
            mGridView.setVisibility(View.GONE);
        }
        if (mEmptyView.getVisibility() != View.GONE) {
            mEmptyView.setVisibility(View.GONE);
        }
    }

    private void showEmptyView() {
        if (mErrorView.getVisibility() != View.GONE) {
            mErrorView.setVisibility(View.GONE);
        }
        if (mGridView.getVisibility() != View.GONE) {
            mGridView.setVisibility(View.GONE);
        }
        if (mEmptyView.getVisibility() != View.VISIBLE) {
            mEmptyView.setVisibility(View.VISIBLE);
        }
    }


    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == mBtnBack) {
                finish();
            } else if (v == mErrorView) {
                // Retry starts from the first page, since the error view is shown only while the
                // grid is empty.
                loadFirstPage();
            }
        }
    };

    private void loadFirstPage() {
        StringBuilder url = new StringBuilder("https://api.app.example/v4/group/users");
        url.append("?gid=").append(mGid);
        url.append("&size=").append(PAGE_SIZE);
        loadData(url.toString());
    }

    /**
     * Pages by the id of the last member in the adapter, so the adapter has to hold at least one
     * member. This is the member record id, not the uid used to open the profile.
     */
    private void loadMoreData() {
        if (!hasMoreData) {
            PalLog.d(TAG, "no more data");
            return;
        }
        ClockMember member = (ClockMember) mAdapter.getItem(mAdapter.getCount() - 1);
        int lastId = member.id;
        PalLog.d(TAG, "loadData: last id = " + lastId);
        StringBuilder url = new StringBuilder("https://api.app.example/v4/group/users");
        url.append("?gid=").append(mGid);
        url.append("&last_id=").append(lastId);
        url.append("&size=").append(PAGE_SIZE);
        loadData(url.toString());
    }

    private void loadData(String url) {
        PalLog.d(TAG, "loadData url = " + url);
        Bundle bundle = new Bundle();
        // Bumped before sending so the callback can tell this request from earlier ones.
        mRequestID++;
        bundle.putInt("request_id", mRequestID);
        NetManager.getInstance().requestGetNetworkData(mOnNetCallback, RequestIdManager.GROUP_MEMBERS_REQUEST, bundle, url);
    }


    private OnNetCallBack mOnNetCallback = new OnNetCallBack() {
        @Override
        public void onPreExecute(int taskId) {
            // The loading view covers the screen only while no members are shown.
            if (mAdapter == null || mAdapter.getCount() == 0) {
                showLoadingView();
            }
        }

        @Override
        public void networkCallBack(int taskId, Bundle bundle, Result result) {
            if (taskId != RequestIdManager.GROUP_MEMBERS_REQUEST) {
                return;
            }
            // The loading view is hidden even for a stale reply that is then discarded.
            hideLoadingView();
            // A bundle without the id defaults to the current id and is accepted.
            int id = bundle.getInt("request_id", mRequestID);
            if (id != mRequestID) {
                PalLog.d(TAG, "not latest response, discard it. current request id=" + mRequestID + " but this is:" + id);
                return;
            }
            if (result.code == Result.RESPONSE_CODE_SU) {
                try {
                    JSONObject data = new JSONObject(result.data.toString());
                    Type listType = new TypeToken<List<ClockMember>>() {
                    }.getType();
                    List<ClockMember> memberList = VGson.getGson().fromJson(data.getString("list"), listType);
                    // A null list is taken as an empty page.
                    if (memberList == null) {
                        memberList = new ArrayList<ClockMember>();
                    }

                    // An empty adapter, including one left by an empty first page, is replaced
                    // rather than appended to.
                    boolean newData = mAdapter == null || mAdapter.getCount() == 0;
                    if (newData) {
                        mAdapter = new MemberAdapter(getBaseContext(), memberList);
                        mGridView.setAdapter(mAdapter);
                    } else {
                        mAdapter.appendData(memberList);
                    }
                    if (mAdapter != null && mAdapter.getCount() == 0) {
                        showEmptyView();
                    } else {
                        showGridView();
                    }
                    // With PAGE_SIZE 50, a reply of 50 keeps paging on, while one of 20 sets
                    // hasMoreData false and marks the grid as finished.
                    if (memberList == null || memberList.size() < PAGE_SIZE) {
                        PalLog.d(TAG, "member list size=" + memberList.size());
                        hasMoreData = false;
                        mGridView.noMoreData();
                    } else {
                        hasMoreData = true;
                        mGridView.loadComplete();
                    }
                } catch (JSONException e) {
                    // A reply that cannot be parsed is only logged.
                    e.printStackTrace();
                }
            } else {
                PalLog.d(TAG, "result.code=" + result.code + "result.msg=" + result.message);
                // Failures show a fixed message. If members are already listed, the grid keeps
                // them and its loading is marked failed; otherwise the error view takes over.
                ToastUtil.showToastShort(GroupMembersActivity.this, R.string.group_members_request_failure);
                if (mAdapter == null || mAdapter.getCount() == 0) {
                    showErrorView();
                }
                if (mAdapter != null && mAdapter.getCount() > 0) {
                    mGridView.loadingFail();
                }

                handleError(result.code);
            }

        }
    };
}
