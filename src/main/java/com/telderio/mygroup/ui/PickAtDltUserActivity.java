/*
 * Lets the user pick one member of the group given by the "gid" intent extra from a paged list
 * loaded over the network, and returns that member's easemob_uid as the "username" result.
 * onCreate reads the extras and the stored user, wires the views, then requests the first page.
 * The list's refresh callback requests further pages, using the id of the last shown member as the
 * cursor. Each request carries an increasing request id, and the shared network callback drops any
 * response that is not the newest. It then creates or extends the adapter and switches between the
 * list and the empty view.
 */
package com.telderio.mygroup.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.telderio.baseui.AutoRefreshListView;
import com.telderio.mygroup.R;
import com.telderio.mygroup.adapter.MemberAdapter;
import com.telderio.mygroup.model.ClockMember;
import com.telderio.sdk.common.PalLog;
import com.telderio.sdk.common.SharedPrefManager;
import com.telderio.sdk.common.bean.UserInfo;
import com.telderio.sdk.common.ui.BaseActivity;
import com.telderio.sdk.common.utils.ToastUtil;
import com.telderio.sdk.common.utils.VGson;
import com.telderio.sdk.network.NetManager;
import com.telderio.sdk.network.RequestIdManager;
import com.telderio.sdk.network.Result;
import com.telderio.sdk.network.listener.OnNetCallBack;
import com.google.gson.reflect.TypeToken;
import com.hyphenate.chatuidemo.DemoHelper;
import com.hyphenate.chatuidemo.ui.PickAtUserActivity;
import com.hyphenate.easeui.domain.EaseUser;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PickAtDltUserActivity extends BaseActivity {

	private static final String TAG = PickAtUserActivity.class.getSimpleName();

	private ImageView mBtnBack;
	private TextView mTxtTitle;
	private View mEmptyView;
	private AutoRefreshListView mListView;
	private MemberAdapter mAdapter;
	/**
	 * Group id from the intent; it stays -1 when the extra is missing, and that case closes the
	 * screen.
	 */
	private int mGid;
	/**
	 * Bumped by loadData for every request; only a response tagged with the current value is
	 * applied.
	 */
	private int mRequestID;
	private UserInfo mUserInfo;

	private static final int PAGE_SIZE = 30;
	/**
	 * Set from the size of the last page received; while false, loadMoreData sends no request.
	 */
	private boolean hasMoreData = true;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_pick_hxuser);

		// initData must run first, because it may finish the activity and it sets mUserInfo, which
		// item clicks compare against.
		initData();
		initActionbar();
		initViews();

		// A missing gid has already closed the screen in initData.
		if (!isFinishing()) {
			loadFirstPage();
		}
	}

	private void initData() {
		mGid = getIntent().getIntExtra("gid", -1);
		if (mGid<0) {
			ToastUtil.showToastShort(this, getString(R.string.group_not_exist));
			finish();
		}

		mUserInfo = SharedPrefManager.getInstance().getUserInfo();
	}

	private void initActionbar() {
		mBtnBack = (ImageView) findViewById(R.id.left_back);
		mBtnBack.setOnClickListener(mOnClickListener);
	}

	private void initViews() {
		mBtnBack = (ImageView) findViewById(R.id.left_back);
		mBtnBack.setOnClickListener(mOnClickListener);
		mListView = (AutoRefreshListView) findViewById(R.id.listview);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				//返回结果
				ClockMember clockMember = (ClockMember) mAdapter.getItem(i);
				// Picking yourself finishes without calling setResult, so the caller gets
				// RESULT_CANCELED and no username.
				if (clockMember.uid==mUserInfo.id) {
					//如果id与自己一致end
					finish();
				} else {
					// Caches the picked member in DemoHelper as an EaseUser keyed by easemob_uid,
					// with the dlt uid, avatar and nickname, before returning.
					EaseUser easeUser = new EaseUser(clockMember.easemob_uid);
					easeUser.setDltUid(clockMember.uid);
					easeUser.setAvatar(clockMember.headimgurl);
					easeUser.setNickname(clockMember.nickname);
					DemoHelper.getInstance().saveEaseUser(easeUser);

					setResult(RESULT_OK, new Intent().putExtra("username", clockMember.easemob_uid));
					finish();
				}
			}
		});
		// Reaching the list's refresh point asks for the next page.
		mListView.setCallBack(new AutoRefreshListView.RefreshCallBack() {
			@Override
			public void onRefreshing() {
				loadMoreData();
			}
		});
		mEmptyView = findViewById(R.id.empty_view);
		// Tapping the empty view, shown after a failed load with nothing listed, retries the first
		// page.
		mEmptyView.setOnClickListener(mOnClickListener);
	}

	private void showListView() {
		if (mListView.getVisibility()!=View.VISIBLE) {
			mListView.setVisibility(View.VISIBLE);
		}
		if (mEmptyView.getVisibility()!=View.GONE) {
			mEmptyView.setVisibility(View.GONE);
		}
	}

	private void showEmptyView() {
		if (mEmptyView.getVisibility()!=View.VISIBLE) {
			mEmptyView.setVisibility(View.VISIBLE);
		}
		if (mListView.getVisibility()!=View.GONE) {
			mListView.setVisibility(View.GONE);
		}
	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v==mBtnBack) {
				finish();
			} else if (v==mEmptyView) {
				loadFirstPage();
			}
		}
	};

	/**
	 * The first page sends only gid and size, with no last_id cursor.
	 */
	private void loadFirstPage() {
		StringBuilder url = new StringBuilder("https://api.app.example/v4/group/users");
		url.append("?gid=").append(mGid);
		url.append("&size=").append(PAGE_SIZE);
		loadData(url.toString());
	}

	private void loadMoreData() {
		if (!hasMoreData) {
			PalLog.d(TAG, "no more data");
			return;
		}
		int last_id;
		// The cursor is the id of the last loaded item; for example, with 30 items shown, the id
		// of the item at index 29 is sent as last_id.
		last_id = ((ClockMember)mAdapter.getItem(mAdapter.getCount()-1)).id;

		PalLog.d(TAG, "loadData: last id = "+last_id);
		//每页最多30条
		StringBuilder url = new StringBuilder("https://api.app.example/v4/group/users");
		url.append("?gid=").append(mGid);
		url.append("&last_id=").append(last_id);

		url.append("&size=").append(PAGE_SIZE);
		loadData(url.toString());
	}

	private void loadData(String url) {
		PalLog.d(TAG, "loadData url = "+url);
		Bundle bundle = new Bundle();
		// Incrementing before sending makes this the newest request. For example, if the first
		// load is request 1 and a retry tap sends request 2, a late response tagged 1 no longer
		// matches 2 and is discarded.
		mRequestID ++;
		bundle.putInt("request_id", mRequestID);
		NetManager.getInstance().requestGetNetworkData(mOnNetCallback, RequestIdManager.GROUP_MEMBERS_REQUEST, bundle, url);
	}

	private OnNetCallBack mOnNetCallback = new OnNetCallBack() {
		@Override
		public void onPreExecute(int requestCode) {
			// The loading view appears only when nothing is listed yet, so paging keeps the
			// current rows visible.
			if (mAdapter==null||mAdapter.getCount()==0) {
				showLoadingView();
			}
		}

		@Override
		public void networkCallBack(int requestCode, Bundle bundle, Result result) {
			if (requestCode==RequestIdManager.GROUP_MEMBERS_REQUEST) {
				// A bundle without the key defaults to the current id, so it is treated as the
				// latest response.
				int request_id = bundle.getInt("request_id", mRequestID);
				if (request_id!=mRequestID) {
					PalLog.d(TAG, "not latest response, discard it. current request id="+mRequestID+" but this is:"+request_id);
					return;
				}
				hideLoadingView();
				if (result.code==Result.RESPONSE_CODE_SU) {
					try {
						JSONObject jsonResult = new JSONObject(result.data.toString());
						Type type = new TypeToken<List<ClockMember>>(){}.getType();
						// Gson turns the "list" array inside the response data into ClockMember
						// objects.
						List<ClockMember> memberList = VGson.getGson().fromJson(jsonResult.getString("list"), type);
						// A non-empty adapter gets the page appended; otherwise a new adapter
						// replaces any empty one.
						if (mAdapter!=null&&mAdapter.getCount()!=0) {
							mAdapter.appendData(memberList);
						} else {
							mAdapter = new MemberAdapter(getBaseContext(), memberList);
							mListView.setAdapter(mAdapter);
						}
						showListView();
						// A full page of 30 or more may have more after it. A short page, such as
						// 12 items, marks the end and stops further paging.
						if (memberList!=null&&memberList.size()>=PAGE_SIZE)  {
							hasMoreData = true;
							mListView.loadComplete();
						} else {
							PalLog.d(TAG, "member list size="+(memberList==null ? 0 : memberList.size()));
							hasMoreData = false;
							mListView.noMoreData();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}  else {
					PalLog.d(TAG, "result.code="+result.code+"result.msg="+result.message);
					ToastUtil.showToastShort(PickAtDltUserActivity.this, result.message);
					// On failure, the empty view (tap to retry) is shown when nothing is listed;
					// otherwise the list shows its load failure. In both cases BaseActivity's
					// handleError then receives the code.
					if (mAdapter==null||mAdapter.getCount()==0) {
						showEmptyView();
					}
					if (mAdapter!=null&&mAdapter.getCount()>0) {
						mListView.loadingFail();
					}
					handleError(result.code);
				}
			}
		}
	};
}
