/*
 * Shows a paged list of user relations from the favorites endpoint. The intent's type chooses
 * which side of the relation is listed, and an optional uid chooses the user. onCreate reads the
 * extras, builds the views and requests the first page. Later pages are requested when the list
 * footer refreshes, using the last loaded item's id as a cursor. Every request goes through
 * loadData, which tags it with a new request id. The shared callback drops any response that is
 * not the latest, then fills or extends the adapter and switches between the list, empty and error
 * views.
 */
package com.telderio.myprofile.ui.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.telderio.baseui.AutoRefreshListView;
import com.telderio.myprofile.R;
import com.telderio.myprofile.ui.adapter.FansAdapter;
import com.telderio.myprofile.ui.model.Fans;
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
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FansActivity extends BaseActivity {

    private static final String TAG = FansActivity.class.getSimpleName();

    private TextView mTxtTitle;
    private ImageView mBtnBack;

    private TextView mEmptyView;
    private View mErrorView;

    private FansAdapter mAdapter;
    private AutoRefreshListView mListView;

    /**
     * Sent as the page size, and also used to spot the last page: a response with fewer items than
     * this ends paging.
     */
    private static final int PAGE_SIZE = 15;

    /**
     * Starts true so the first footer refresh may page. Each successful response rewrites it from
     * the size of the returned page.
     */
    private boolean hasMoreData = true;

    /**
     * 列表类型, 由 intent 传入, 小于0无效
     */
    private int mType;

    /**
     * 指定用户id, 为0时不作为请求参数
     */
    private int mUid;

    /**
     * Raised by loadData before each request. A response is applied only if it carries the current
     * value, so older, slower replies are ignored.
     */
    private int mRequestID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_fans_list);

        initData();
        // finish() inside initData does not stop this method, so it returns here to avoid building
        // views and sending a request for an invalid type.
        if (isFinishing()) {
            return;
        }
        initActionbar();
        initViews();

        loadFirstPage();
    }

    private void initData() {
        mType = getIntent().getIntExtra("type", -1);
        if (mType < 0) {
            ToastUtil.showToastShort(getBaseContext(), getString(R.string.fans_type_invalid));
            finish();
        }

        // Still read after an invalid type has called finish(). This does no harm because onCreate
        // returns before the value is used.
        mUid = getIntent().getIntExtra("uid", 0);
    }

    private void initActionbar() {
        mTxtTitle = (TextView) findViewById(R.id.txt_title);
        // Any valid type other than Fans.TYPE_FANS_ME gets the other title. showEmptyView makes
        // the same two-way choice for its text.
        if (mType == Fans.TYPE_FANS_ME) {
            mTxtTitle.setText(R.string.fans_me);
        } else {
            mTxtTitle.setText(R.string.me_fans);
        }
    }

    private void initViews() {
        mBtnBack = (ImageView) findViewById(R.id.left_back);
        mBtnBack.setOnClickListener(mOnClickListener);

        mListView = (AutoRefreshListView) findViewById(R.id.listview);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The position indexes the adapter directly. The tapped entry's uid is passed on
                // so UserInfoActivity opens that user.
                Fans fan = (Fans) mAdapter.getItem(position);
                Intent intent = new Intent();
                intent.putExtra("uid", fan.uid);
                intent.setClass(getBaseContext(), UserInfoActivity.class);
                startActivity(intent);
            }
        });
        mListView.setCallBack(new AutoRefreshListView.RefreshCallBack() {
            @Override
            public void onRefreshing() {
                // The footer refresh is the only trigger for later pages. loadMoreData itself
                // ignores it once hasMoreData is false.
                loadMoreData();
            }
        });


        mErrorView = findViewById(R.id.error_view);
        mErrorView.setOnClickListener(mOnClickListener);

        mEmptyView = (TextView) findViewById(R.id.empty_view);
    }

    /**
     * showListView, showErrorView and showEmptyView each leave exactly one of the three views
     * visible. They only call setVisibility when the state actually changes.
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
            // The text is chosen only when the view turns visible. An empty view that is already
            // showing keeps its text.
            mEmptyView.setVisibility(View.VISIBLE);
            if (mType == Fans.TYPE_FANS_ME) {
                mEmptyView.setText(R.string.fans_me_null);
            } else {
                mEmptyView.setText(R.string.me_fans_null);
            }
        }
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // One listener serves two views. The back icon closes the screen, and tapping the
            // error view retries from the first page.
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
            // The full loading view appears only while nothing has been listed. Paging with items
            // on screen relies on the list footer instead.
            if (mAdapter == null || mAdapter.getCount() == 0) {
                showLoadingView();
            }
        }

        @Override
        public void networkCallBack(int requestCode, Bundle resultBundle, Result result) {
            if (requestCode == FANS_REQUEST) {
                // A bundle without the key defaults to the current id and is treated as latest.
                // For example, two retries send ids 1 and 2; if reply 1 arrives after id 2 was
                // issued, 1 != 2 and it is dropped.
                int reqId = resultBundle.getInt("request_id", mRequestID);
                if (reqId != mRequestID) {
                    PalLog.d(TAG, "not latest response, discard it. current request id=" + mRequestID + " but this is:" + reqId);
                    return;
                }

                hideLoadingView();

                if (result.code == Result.RESPONSE_CODE_SU) {
                    try {
                        JSONObject jsonObject = new JSONObject(result.data.toString());

                        Type type = new TypeToken<List<Fans>>() {}.getType();
                        List<Fans> fansList = VGson.getGson().fromJson(jsonObject.getString("list"), type);

                        // A missing or empty adapter means this is the first page, or a retry
                        // after an empty result, so a new adapter replaces it. Otherwise the page
                        // is appended after the existing rows.
                        if (mAdapter == null || mAdapter.getCount() == 0) {
                            mAdapter = new FansAdapter(getBaseContext(), fansList);
                            mListView.setAdapter(mAdapter);
                        } else {
                            mAdapter.appendData(fansList);
                        }

                        if (mAdapter.getCount() == 0) {
                            showEmptyView();
                        } else {
                            showListView();
                        }

                        // With PAGE_SIZE 15, a page of 15 leaves paging open and calls
                        // loadComplete. A page of 9, or a null list counted as 0, marks the end
                        // and calls noMoreData.
                        if (fansList == null || fansList.size() < PAGE_SIZE) {
                            PalLog.d(TAG, "fans size=" + (fansList == null ? 0 : fansList.size()));
                            hasMoreData = false;
                            mListView.noMoreData();
                        } else {
                            hasMoreData = true;
                            mListView.loadComplete();
                        }
                    } catch (JSONException e) {
                        // A malformed body is only logged. The loading view is already hidden, and
                        // the visible views and the footer stay as they were.
                        e.printStackTrace();
                    }
                } else {
                    PalLog.d(TAG, "result.code=" + result.code + "result.msg=" + result.message);
                    ToastUtil.showToastShort(FansActivity.this, result.message);
                    // These two checks split on whether anything is listed. An empty screen shows
                    // the error view with its retry tap; a filled list keeps its rows and only
                    // reports the failure on its footer.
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
        builder.append("/v4/users/favorites");
        builder.append("?");
        builder.append("type")
                .append("=").append(mType);
        builder.append("&");
        builder.append("size")
                .append("=").append(PAGE_SIZE);

        // uid is added only when positive, so the default 0 leaves it out. For example, type 1 and
        // uid 42 give "?type=1&size=15&uid=42".
        if (mUid > 0) {
            builder.append("&");
            builder.append("uid")
                    .append("=").append(mUid);
        }

        loadData(builder.toString());
    }

    private void loadMoreData() {
        if (!hasMoreData) {
            PalLog.d(TAG, "no more data");
            return;
        }

        // The last row's id is the paging cursor, so this needs at least one loaded item in the
        // adapter.
        Fans lastFans = (Fans) mAdapter.getItem(mAdapter.getCount() - 1);
        PalLog.d(TAG, "loadData: last id = " + lastFans.id);

        StringBuilder builder = new StringBuilder("https://api.service.example");
        builder.append("/v4/users/favorites");
        builder.append("?");
        builder.append("type")
                .append("=").append(mType);
        builder.append("&");
        builder.append("last_id")
                .append("=").append(lastFans.id);
        builder.append("&");
        builder.append("size")
                .append("=").append(PAGE_SIZE);

        if (mUid > 0) {
            builder.append("&");
            builder.append("uid")
                    .append("=").append(mUid);
        }

        loadData(builder.toString());
    }


    private void loadData(String url) {
        PalLog.d(TAG, "loadData url = " + url);
        Bundle bundle = new Bundle();
        // Incrementing before the bundle is filled gives every request a unique id, including
        // retries of the first page.
        mRequestID++;
        bundle.putInt("request_id", mRequestID);
        NetManager.getInstance().requestGetNetworkData(mOnNetCallback, RequestIdManager.FANS_REQUEST,
                bundle, url);
    }
}
