/*
 * Shows a paged list of groups for one category id read from the launching intent, with a spinner
 * that switches categories and two labels that open the other categories. onResume drops the
 * adapter and asks for the first page of the current category, and reaching the end of the list
 * asks for the next page keyed by the last shown group id. Every request goes through loadData,
 * which tags it with an increasing request id, and the shared callback drops stale replies, then
 * builds or extends the adapter and picks the list, empty or error view. mCurrentCID takes the
 * requested category only after a reply for it succeeds, and the callback compares it with
 * mRequestCID to tell a category switch from a next page.
 */
package com.telderio.mygroup.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telderio.baseui.AutoRefreshListView;
import com.telderio.baseui.IosSpinner;
import com.telderio.mygroup.R;
import com.telderio.mygroup.adapter.GroupListAdapter;
import com.telderio.mygroup.provider.GroupCategoryProvider;
import com.telderio.sdk.common.PalLog;
import com.telderio.sdk.common.SharedPrefManager;
import com.telderio.sdk.common.bean.UserInfo;
import com.telderio.sdk.common.ui.BaseActivity;
import com.telderio.sdk.common.utils.DeviceUtil;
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

public class GroupListActivity extends BaseActivity {
    private static final String TAG = GroupListActivity.class.getSimpleName();

    /**
     * Number of groups asked for per request; a reply with fewer items than this marks the end of
     * the category.
     */
    private static final int PAGE_SIZE = 15;

    private ImageView mBtnBack;
    /**
     * Position reported by the spinner; the click handler treats it as one past the index into the
     * spinner items.
     */
    private int currentSlectedItem;
    private IosSpinner mIosSpinner;
    private AutoRefreshListView mListView;
    private GroupListAdapter mAdapter;
    private View mBtnSel;
    private LinearLayout mPage;
    private RelativeLayout toolbar_actionbar;

    private View mErrorView;
    private View mEmptyView;

    // 圈子类型 id
    private int mCurrentCID;

    /**
     * Category of the request in flight; the callback compares it with mCurrentCID to choose
     * between replacing and appending, then copies it into mCurrentCID on success.
     */
    private int mRequestCID;
    /**
     * Counter bumped by every loadData call and echoed in the request bundle, so only the reply to
     * the newest request is applied.
     */
    private int mRequestID;

    /**
     * Scratch copy of the spinner items, used to drop the selected name and keep the other two.
     */
    private List<String> mTempItems = new ArrayList<>();
    /**
     * URL of the most recent request, reused when the error view is tapped.
     */
    private String mLastUrl;
    /**
     * Cleared when a page comes back short; requestNextPage does nothing while it is false.
     */
    private boolean hasMoreData = true;
    private List<String> mSpinnerItems;
    private ImageView mSearch;

    private ViewGroup.LayoutParams lp;
    private TextView mTypeOne;
    private TextView mTypeTwo;
    private LinearLayout mType;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_group_list);
        initData();
        initActionbar();
        initViews();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A different category is shown by restarting the activity with the new intent, so
        // onCreate reads the new cid and rebuilds the spinner; cid defaults to 1 here as in
        // initData.
        int cid = intent.getIntExtra("cid", 1);
        boolean needRefresh = cid != mCurrentCID;
        if (needRefresh) {
            finish();
            startActivity(intent);
        } else {
            super.onNewIntent(intent);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Dropping the adapter makes the next successful reply build a fresh one, so each return
        // to this screen reloads the first page instead of appending to the old list.
        mAdapter = null;
        requestDataWithCID(mCurrentCID);
    }

    private void initActionbar() {

        mBtnBack = (ImageView) findViewById(R.id.left_back);
        mBtnBack.setOnClickListener(mOnClickListener);
        //spinner
        mIosSpinner = (IosSpinner) findViewById(R.id.iosspinner);
        mTypeOne = (TextView) findViewById(R.id.type_one);
        mTypeTwo = (TextView) findViewById(R.id.type_two);
        //为spinner设置文字
        mIosSpinner.setText(GroupCategoryProvider.getInstance().getCategoryNameResId(mCurrentCID));
        // The provider orders these names relative to the current category, and the click handler
        // indexes this list with the spinner position minus one.
        List<String> mSpinnerItems = new ArrayList<>();
        // spinner要展示的item列表
        mSpinnerItems.addAll(GroupCategoryProvider.getInstance().getAllCategoryNamesWithOrder(mCurrentCID));
        mIosSpinner.init(this,mSpinnerItems);
        currentSlectedItem = mIosSpinner.getSelectedItemPosition();
        mIosSpinner.setOnSpinnerItemClickListener(new IosSpinner.OnSpinnerItemClickListener() {
            @Override
            public void OnSpinnerItemClick(AdapterView<?> parent, View view, int position, long id) {
                currentSlectedItem = mIosSpinner.getSelectedItemPosition();
                //根据spinner条目对应的name
                int spinner_cid = GroupCategoryProvider.getInstance().getCIDByName(mSpinnerItems.get(currentSlectedItem -1));
                //选中的下标
                int index = currentSlectedItem -1;
                // Choosing another category shows the other two names in the type labels and loads
                // that category; choosing the current one reaches the same labels by copying the
                // list and removing the chosen entry. Both branches expect at least three items:
                // for example index 1 leaves items 0 and 2.
                if (spinner_cid != mCurrentCID){
                    if (index == 0) {
                        mTypeOne.setText(mSpinnerItems.get(1));
                        mTypeTwo.setText(mSpinnerItems.get(2));
                    }
                    if (index == 1) {
                        mTypeOne.setText(mSpinnerItems.get(0));
                        mTypeTwo.setText(mSpinnerItems.get(2));
                    }
                    if (index == 2) {
                        mTypeOne.setText(mSpinnerItems.get(0));
                        mTypeTwo.setText(mSpinnerItems.get(1));
                    }
                    requestDataWithCID(spinner_cid);
                } else {
                    mTempItems.clear();
                    for (String str : mSpinnerItems) {
                        mTempItems.add(str);
                    }
                    mTempItems.remove(index);
                    mTypeOne.setText(mTempItems.get(0));
                    mTypeTwo.setText(mTempItems.get(1));
                }
                // Reveals the row holding the two type labels before the page slides in.
                mType.setVisibility(View.VISIBLE);
                //动画
                int deviceHeight = DeviceUtil.getDeviceHeight(GroupListActivity.this);
                int actionbarHeight = toolbar_actionbar.getHeight();
                int statusBarHeight = DeviceUtil.getStatusBarHeight(GroupListActivity.this);
                // Space below the status bar and action bar; for a 1920-pixel screen with a
                // 144-pixel action bar and a 72-pixel status bar this is 1704 pixels.
                int height = deviceHeight -actionbarHeight - statusBarHeight;
                // The page starts height pixels above and slides down over 1000 ms.
                TranslateAnimation translateUp0 = new TranslateAnimation(Animation.RELATIVE_TO_SELF,0.0f,Animation.RELATIVE_TO_SELF,0.0f,Animation.ABSOLUTE,-height,Animation.RELATIVE_TO_SELF,0.0f);
                translateUp0.setDuration(1000);
                mPage.startAnimation(translateUp0);
            }

        });
        mTypeOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label text is mapped back to a category id, so it has to match a name the
                // provider knows.
                int cid = GroupCategoryProvider.getInstance().getCIDByName(mTypeOne.getText().toString());
                startActivity(new Intent(GroupListActivity.this,TuanTypeActivity.class).putExtra("cid",cid));
            }
        });
        mTypeTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int cid = GroupCategoryProvider.getInstance().getCIDByName(mTypeTwo.getText().toString());
                startActivity(new Intent(GroupListActivity.this,TuanTypeActivity.class).putExtra("cid",cid));
            }
        });
    }

    private void initViews() {
        mListView = (AutoRefreshListView) findViewById(R.id.listview);
        // Reaching the end of the list requests the page after the last shown group.
        mListView.setCallBack(new AutoRefreshListView.RefreshCallBack() {
            @Override
            public void onRefreshing() {
                requestNextPage();
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Opens the group intro with the tapped group's id and category.
                Group group = (Group) mAdapter.getItem(position);
                Intent intent = new Intent(GroupListActivity.this, GroupIntroActivity.class);
                intent.putExtra("group_id", group.id);
                intent.putExtra("cid", group.cid);
                startActivity(intent);
            }
        });
        mBtnSel = findViewById(R.id.btn_sel);
        mBtnSel.setOnClickListener(mOnClickListener);
        mSearch = (ImageView) findViewById(R.id.search);
        mSearch.setOnClickListener(mOnClickListener);

        mErrorView = findViewById(R.id.error_view);
        mErrorView.setOnClickListener(mOnClickListener);
        mEmptyView = findViewById(R.id.empty_view);

        mType = (LinearLayout) findViewById(R.id.tuan_type_lin);
        mPage = (LinearLayout) findViewById(R.id.page);

        toolbar_actionbar = (RelativeLayout) findViewById(R.id.toolbar_actionbar);
        // Looks up the same label views that initActionbar already stored.
        mTypeOne = (TextView) findViewById(R.id.type_one);
        mTypeTwo = (TextView) findViewById(R.id.type_two);
    }

    private void initData() {
        mCurrentCID = getIntent().getIntExtra("cid", 1);
    }

    /**
     * Exactly one of the list, error and empty views is left visible; each change is skipped when
     * the view is already in that state.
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

    /**
     * Reached only when a request fails while nothing is listed yet.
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

    /**
     * Reached when a successful reply leaves the adapter with no groups.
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

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == mBtnBack) {
                finish();
            } else if (v == mErrorView) {
                // Repeats the last request exactly, whether it was a first page or a next page;
                // loadData ignores it if nothing has been requested yet.
                loadData(mLastUrl);
            } else if(v == mBtnSel){
                // Opens the category spinner anchored to the select button.
                mIosSpinner.showWindow(v);
            } else if(v == mSearch){
                //Go search tuan
                Intent intent=new Intent(GroupListActivity.this,SearchTuanActivity.class);
                startActivity(intent);
            }
        }
    };


    /**
     * Builds the next-page URL from the current category and the id of the last group in the
     * adapter, so it needs an adapter holding at least one group. Keeping mRequestCID equal to
     * mCurrentCID makes the callback append, and a missing user sends uid -1.
     */
    private void requestNextPage() {
        if (!hasMoreData) {
            PalLog.d(TAG, "no more data");
            return;
        }
        mRequestCID = mCurrentCID;
        UserInfo userInfo = SharedPrefManager.getInstance().getUserInfo();
        int uid = -1;
        if (userInfo != null) {
            uid = userInfo.id;
        }
        Group group = (Group) mAdapter.getItem(mAdapter.getCount() - 1);
        StringBuilder url = new StringBuilder("https://api.app.example/v4/group/list");
        url.append("?uid=").append(uid);
        url.append("&cid=").append(mRequestCID);
        url.append("&last_id=").append(group.id);
        url.append("&size=").append(PAGE_SIZE);
        loadData(url.toString());
    }

    /**
     * Builds a first-page URL without last_id; when cid differs from mCurrentCID the reply
     * replaces the list rather than extending it.
     */
    private void requestDataWithCID(int cid) {
        mRequestCID = cid;
        UserInfo userInfo = SharedPrefManager.getInstance().getUserInfo();
        int uid = -1;
        if (userInfo != null) {
            uid = userInfo.id;
        }
        StringBuilder url = new StringBuilder("https://api.app.example/v4/group/list");
        url.append("?uid=").append(uid);
        url.append("&cid=").append(mRequestCID);
        url.append("&size=").append(PAGE_SIZE);
        loadData(url.toString());
    }

    private void loadData(String url) {
        PalLog.d(TAG, "loadData: url =" + url);
        // Empty or null URLs are ignored, and nothing is sent.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // Saved before sending so the error view can repeat it.
        mLastUrl = url;
        Bundle bundle = new Bundle();
        // Incremented before the call, so any reply tagged with an older id is known to be
        // superseded.
        mRequestID++;
        bundle.putInt("request_id", mRequestID);
        NetManager.getInstance().requestGetNetworkData(mOnNetCallback, RequestIdManager.GROUP_CATEGORY_REQUEST, bundle, url);
    }

    private OnNetCallBack mOnNetCallback = new OnNetCallBack() {
        @Override
        public void onPreExecute(int taskId) {
            // The full-screen loading view appears only when nothing is listed or a category
            // switch is under way; next-page loads of the same category do not show it.
            if (mAdapter == null || mAdapter.getCount() == 0
                    || mRequestCID != mCurrentCID) {
                showLoadingView();
            }
        }

        @Override
        public void networkCallBack(int taskId, Bundle bundle, Result result) {
            if (taskId != RequestIdManager.GROUP_CATEGORY_REQUEST) {
                return;
            }
            // A bundle without the id defaults to the current id and is accepted. Example:
            // requests 4 and 5 go out quickly; if the reply to 4 arrives after 5 was sent, it is
            // dropped.
            int id = bundle.getInt("request_id", mRequestID);
            if (id != mRequestID) {
                PalLog.d(TAG,"not latest response, discard it. currentID=" + mRequestID + " this is:" + id);
                return;
            }
            hideLoadingView();
            if (result.code == Result.RESPONSE_CODE_SU) {
                try {
                    // The reply's data is parsed as JSON, and its list field is turned into groups
                    // with Gson.
                    JSONObject data = new JSONObject(result.data.toString());
                    Type listType = new TypeToken<List<Group>>() {}.getType();
                    List<Group> groupList = VGson.getGson().fromJson(data.getString("list"), listType);
                    for (Group group : groupList) {
                        PalLog.d(TAG, group.toString());
                    }

                    // A switched category or an empty adapter means the reply replaces the list;
                    // otherwise it is the next page and is appended.
                    boolean newData = mRequestCID != mCurrentCID;
                    if (!newData) {
                        if (mAdapter == null || mAdapter.getCount() == 0) {
                            newData = true;
                        } else {
                            mAdapter.appendData(groupList);
                        }
                    }
                    if (newData) {
                        mAdapter = new GroupListAdapter(getBaseContext(), groupList);
                        mListView.setAdapter(mAdapter);
                    }
                    if (mAdapter.getCount() == 0) {
                        showEmptyView();
                    } else {
                        showListView();
                    }
                    // The category switch is committed only here, after a successful reply, so a
                    // failed switch keeps the old category for paging.
                    mCurrentCID = mRequestCID;
                    // A short page ends paging: with PAGE_SIZE 15, a reply of 15 keeps hasMoreData
                    // true, while one of 9 sets it false and tells the list there is no more data.
                    if (groupList == null || groupList.size() < PAGE_SIZE) {
                        PalLog.d(TAG, "groupList size=" + groupList.size());
                        hasMoreData = false;
                        mListView.noMoreData();
                    } else {
                        hasMoreData = true;
                        mListView.loadComplete();
                    }
                } catch (JSONException e) {
                    // A reply that cannot be parsed is only logged, and hasMoreData and the
                    // adapter stay as they were.
                    e.printStackTrace();
                }
            } else {
                PalLog.d(TAG, "result.code=" + result.code + "result.msg=" + result.message);
                // The server's message is shown. The error view replaces the screen only when
                // nothing is listed, so a failed next page keeps the current groups.
                ToastUtil.showToastShort(GroupListActivity.this, result.message);
                if (mAdapter == null || mAdapter.getCount() == 0) {
                    showErrorView();
                }
                handleError(result.code);
            }
        }
    };


}
