/*
 * Lists recommended groups page by page with the style fixed to "hot", and loads the next page
 * whenever AutoRefreshListView asks for a refresh. loadData builds the listbytype URL and stores
 * it in mLastUrl, so a tap on the error view resends the same page. networkCallBack either builds
 * a fresh adapter or appends to the current one, then chooses whether the list, empty or error
 * view is shown. Tapping a group opens GroupIntroActivity with its id and cid, and the search icon
 * opens SearchTuanActivity.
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

public class MyGroupTuijianActivity extends BaseActivity implements OnNetCallBack, View
        .OnClickListener {
    private static final String TAG = MyGroupTuijianActivity.class.getSimpleName();
    private ImageView mSearch;
    private ImageView mBtnBack;
    private AutoRefreshListView mListView;
    private GroupListAdapter mAdapter;
    /**
     * Starts at 0 and only grows, because each refresh increments it before loading, so the pages
     * requested run 0, 1, 2 and so on.
     */
    private int mCurrentPage = 0;
    private View mErrorView;
    private View mEmptyView;
    /**
     * The URL of the page last requested, which the error view resends on tap.
     */
    private String mLastUrl;
    private String mStyle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_group_tuijian);
        initViews();
        initData();
    }

    private void initData() {
        mStyle = "hot";
        loadData(mCurrentPage);
    }

    /**
     * The three show methods keep exactly one of the error, list and empty views visible. Each
     * checks the current state first, so a view already in place is not set again.
     */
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

    @Override
    public void onResume() {
        super.onResume();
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

    private void initViews() {
        mBtnBack = (ImageView) findViewById(R.id.left_back);
        mBtnBack.setOnClickListener(this);
        mSearch = (ImageView) findViewById(R.id.search);
        mSearch.setOnClickListener(this);
        mListView = (AutoRefreshListView) findViewById(R.id.listview);
        mListView.setCallBack(new AutoRefreshListView.RefreshCallBack() {

            @Override
            public void onRefreshing() {
                mCurrentPage++;
                loadData(mCurrentPage);

            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Group bean = (Group) mAdapter.getItem(position);
                Intent intent = new Intent(MyGroupTuijianActivity.this, GroupIntroActivity.class);
                intent.putExtra("group_id", bean.id);
                intent.putExtra("cid", bean.cid);
                startActivity(intent);
            }
        });

        mErrorView = findViewById(R.id.error_view);
        mErrorView.setOnClickListener(this);
        mEmptyView = findViewById(R.id.empty_view);
    }

    private void loadData(int currentPage) {
        StringBuilder sb = new StringBuilder("https://api.mygroup.example/v4/group/listbytype");
        sb.append("?page=").append(currentPage);
        sb.append("&style=").append(mStyle);
        mLastUrl = sb.toString();
        if (!TextUtils.isEmpty(sb)) {
            NetManager.getInstance().requestGetNetworkData(this, RequestIdManager.GROUP_TUIJIAN_RERQUEST, null, sb.toString());
        }
    }

    @Override
    public void onPreExecute(int requestCode) {
        // The loading view is shown only while nothing is listed, so fetching later pages does not
        // cover the rows already shown.
        if (mAdapter == null || mAdapter.getCount() == 0) {
            showLoadingView();
        }
    }

    @Override
    public void networkCallBack(int requestCode, Bundle extData, Result result) {
        if (requestCode == RequestIdManager.GROUP_TUIJIAN_RERQUEST) {
            hideLoadingView();
            if (result.code == Result.RESPONSE_CODE_SU) {
                try {
                    JSONObject data = new JSONObject(result.data.toString());
                    Type type = new TypeToken<List<Group>>() {
                    }.getType();
                    // getString throws JSONException when "list" is missing; the catch below only
                    // logs it, and the views stay as they were.
                    List<Group> grouplist = VGson.getGson().fromJson(data.getString("list"), type);
                    // A null list is taken as an empty page.
                    if (grouplist == null) {
                        grouplist = new ArrayList<Group>();
                    }

                    // An adapter with no items is replaced rather than appended to. For example,
                    // if page 0 returns no groups and page 1 returns 5, a new adapter holding
                    // those 5 is built.
                    if (mAdapter == null || mAdapter.getCount() == 0) {
                        mAdapter = new GroupListAdapter(getBaseContext(), grouplist);
                        mListView.setAdapter(mAdapter);
                    } else {
                        mAdapter.appendData(grouplist);
                    }

                    // With page 0 empty the count stays 0, so the empty view is shown instead of
                    // the list.
                    if (mAdapter.getCount() == 0) {
                        showEmptyView();
                    } else {
                        showListView();
                    }

                    // An empty page marks the end, and loadComplete tells the list that no more
                    // pages follow.
                    if (grouplist != null && grouplist.size() == 0) {
                        mListView.loadComplete();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                ToastUtil.showToastShort(this, result.message);
                // The error view replaces the screen only when nothing is listed; if rows exist
                // they stay visible, and only the toast appears.
                if (mAdapter == null || mAdapter.getCount() == 0) {
                    showErrorView();
                }
                handleError(result.code);
            }
        }
    }

    @Override
    public void showLoadingView() {
        // Routes the base class's no-argument call to its overload with null.
        showLoadingView(null);
    }

    @Override
    public void onClick(View v) {
        // The back button is matched by id; the error and search views are matched by reference.
        if (v.getId() == R.id.left_back) {
            finish();
        } else {
            if (v == mErrorView) {
                NetManager.getInstance().requestGetNetworkData(this, RequestIdManager.GROUP_TUIJIAN_RERQUEST, null, mLastUrl
                        .toString());
            } else if (v == mSearch) {
                startActivity(new Intent(this, SearchTuanActivity.class));
            }
        }
    }
}
