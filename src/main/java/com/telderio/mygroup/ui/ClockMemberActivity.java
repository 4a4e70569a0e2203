/*
 * Shows a paged list of a group's members for one punch type, loaded from a clock-users endpoint.
 * startClockMember passes the type and gid as intent extras. onCreate reads them, sets the title,
 * wires the list and requests the first page. The list view's refresh callback calls loadMoreData,
 * which sends the last member's uid as last_id both in the URL and in a Bundle. The shared network
 * callback uses that Bundle to append to or replace mClockMembers, which the adapter displays. A
 * page shorter than PAGE_SIZE marks the list as having no more data.
 */
package com.telderio.mygroup.ui;

import android.content.Context;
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

public class ClockMemberActivity extends BaseActivity {
	private static final String TAG = ClockMemberActivity.class.getSimpleName();
	private MemberAdapter mAdapter;
	private AutoRefreshListView mListView;
	private TextView mEmptyView;
	private List<ClockMember> mClockMembers = new ArrayList<ClockMember>();
	private ImageView mBtnBack;
	private TextView mTxtTitle;
	private int mType;
	private int mGid;

	private static final String TYPE_TAG = "type";
	private static final String GID_TAG = "gid";

	public static void startClockMember(Context context, int type, int gid) {
		Intent intent = new Intent(context, ClockMemberActivity.class);
		intent.putExtra(TYPE_TAG, type);
		intent.putExtra(GID_TAG, gid);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.layout_clock_member_list);
		// A missing extra reads as -1; any negative type or gid closes the screen with a toast.
		mType = getIntent().getIntExtra(TYPE_TAG, -1);
		if (mType < 0) {
			ToastUtil.showToastShort(getBaseContext(),
					getString(R.string.no_clock_member));
			finish();
		}
		mGid = getIntent().getIntExtra(GID_TAG, -1);
		if (mGid < 0) {
			finish();
			ToastUtil.showToastShort(this, R.string.no_clock_member);
		}
		initActionbar();
		initViews();
		loadFirstPage();
	}

	private void initActionbar() {
		mTxtTitle = (TextView) findViewById(R.id.txt_title);
		// Type 1 selects the has-punched title; any other value, such as 0, selects the
		// not-punched title.
		if (mType == 1) {
			mTxtTitle.setText(R.string.group_has_punch);
		} else {
			mTxtTitle.setText(R.string.group_no_punch);
		}
	}

	private void initViews() {
		mBtnBack = (ImageView) findViewById(R.id.left_back);
		mBtnBack.setOnClickListener(mOnClickListener);
		mListView = (AutoRefreshListView) findViewById(R.id.listview);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The tapped position is looked up in the adapter, and that member's uid opens the
				// user info screen.
				ClockMember clockMember = (ClockMember) mAdapter.getItem(position);
				UiUtils.gotoUserInfoActivity(ClockMemberActivity.this,
						clockMember.uid);
			}
		});
		mListView.setCallBack(new AutoRefreshListView.RefreshCallBack() {
			@Override
			public void onRefreshing() {
				loadMoreData();
			}
		});
		mEmptyView = (TextView) findViewById(R.id.empty_view);
		mListView.setEmptyView(mEmptyView);
		// The adapter is built on mClockMembers itself, so edits to that list show after
		// notifyDataSetChanged.
		mAdapter = new MemberAdapter(this, mClockMembers);
		mListView.setAdapter(mAdapter);
	}

	/**
	 * The first page sends no last_id and a null Bundle, which the callback treats as replacing
	 * the whole list.
	 */
	private void loadFirstPage() {
		StringBuilder url = new StringBuilder("https://api.sample-host.example/v4/group/clock-users");
		url.append("?").append("type").append("=").append(mType);
		url.append("&").append("size").append("=").append(PAGE_SIZE);
		url.append("&").append("gid").append("=").append(mGid);
		NetManager.getInstance().requestGetNetworkData(mOnNetCallback, RequestIdManager.CLOCK_USERS_REQUEST,
				null, url.toString());
	}

	/**
	 * Reads the last loaded member, so at least one must be present. For example, a tail uid of 42
	 * gives ?type=..&last_id=42&size=15&gid=..
	 */
	private void loadMoreData() {
		StringBuilder url = new StringBuilder("https://api.sample-host.example/v4/group/clock-users");
		url.append("?").append("type").append("=").append(mType);
		url.append("&").append("last_id").append("=")
				.append(mClockMembers.get(mClockMembers.size() - 1).uid);
		url.append("&").append("size").append("=").append(PAGE_SIZE);
		url.append("&").append("gid").append("=").append(mGid);
		Bundle bundle = new Bundle();
		// The Bundle carries the cursor back to networkCallBack so the response can be checked
		// against the current tail.
		bundle.putInt("last_id", mClockMembers.get(mClockMembers.size() - 1).uid);
		NetManager.getInstance().requestGetNetworkData(mOnNetCallback, RequestIdManager.CLOCK_USERS_REQUEST,
				bundle, url.toString());
	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (view == mBtnBack) {
				finish();
			}
		}
	};

	private OnNetCallBack mOnNetCallback = new OnNetCallBack() {
		@Override
		public void onPreExecute(int taskId) {
			// The loading view shows only while nothing is listed, so paging requests do not cover
			// the visible rows.
			if (mAdapter == null || mAdapter.getCount() == 0) {
				showLoadingView();
			}
		}

		@Override
		public void networkCallBack(int taskId, Bundle bundle, Result result) {
			if (taskId == RequestIdManager.CLOCK_USERS_REQUEST) {
				hideLoadingView();
				if (result.code == Result.RESPONSE_CODE_SU) {
					try {
						// The response data must be a JSON object whose "list" field Gson parses
						// into ClockMember items.
						JSONObject data = new JSONObject(result.data.toString());
						Type listType = new TypeToken<List<ClockMember>>() {
						}.getType();
						List<ClockMember> clockMembers = VGson.getGson().fromJson(
								data.getString("list"), listType);
						if (clockMembers != null) {
							int lastId = -1;
							if (bundle != null) {
								lastId = bundle.getInt("last_id", -1);
							}
							// A non-negative lastId marks a paging response. It is appended only
							// if the tail still has that uid: last_id 42 with tail uid 42 appends,
							// and any other tail drops the page. Without a cursor, the page
							// replaces the contents.
							if (lastId >= 0) {
								// Append only if the page continues from the current last item
								if (lastId == mClockMembers.get(mClockMembers.size() - 1).uid) {
									mClockMembers.addAll(clockMembers);
								}
							} else {
								mClockMembers.clear();
								mClockMembers.addAll(clockMembers);
							}
							mAdapter.notifyDataSetChanged();
						}
						// A full page of 15 or more allows further loading; a shorter page or a
						// null list stops it.
						if (clockMembers != null && clockMembers.size() >= PAGE_SIZE) {
							mListView.loadComplete();
						} else {
							mListView.noMoreData();
						}
					} catch (JSONException e) {
						// A JSON error is only printed; the list and its paging state stay as they
						// were.
						e.printStackTrace();
					}
				} else {
					// For a failed request, the server message is shown and the code is passed to
					// handleError.
					ToastUtil.showToastShort(ClockMemberActivity.this, result.message);
					handleError(result.code);
				}
			}
		}
	};

	/**
	 * Sent as the size parameter, and compared against each page's length to detect the last page.
	 */
	private static final int PAGE_SIZE = 15;
}
