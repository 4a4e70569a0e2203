/*
 * Builds the notification list from the local alert cache. For each clock, unread comment, like
 * and reply alerts are grouped into one MyAlert row per type. Those rows are sorted newest first,
 * and the rows stored as read are added after them. After the list is shown, the raw alerts are
 * marked not unread and the grouped rows are added to the read store, so the next visit lists them
 * among the read rows. Clean empties both stores and the adapter; tapping a row opens that clock's
 * detail screen.
 */
package com.telderio.myprofile.ui.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telderio.myprofile.R;
import com.telderio.myprofile.ui.adapter.MyAlertAdapter;
import com.telderio.sdk.common.PalLog;
import com.telderio.sdk.common.SharedPrefManager;
import com.telderio.sdk.common.ui.BaseActivity;
import com.telderio.sdk.common.utils.UiUtils;
import com.telderio.sdk.db.PersonalAlertsDBManager;
import com.telderio.sdk.db.ReadedMyAlertsDBManager;
import com.telderio.sdk.db.model.MyAlert;
import com.telderio.sdk.db.model.PersonalAlert;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的通知的UI
 */
public class MyAlertActivity extends BaseActivity {
	private static final String TAG = MyAlertActivity.class.getSimpleName();

	private ImageView mBtnBack;
	private TextView mTxtClean;
	private ListView mListView;
	private MyAlertAdapter mAdapter;
	private View mEmptyView;
	/**
	 * Grouped rows built on this visit; at the end of initData they are inserted into the
	 * read-alerts store.
	 */
	private List<MyAlert> mUnReadList;
	/**
	 * Raw cached alerts of all three types, marked not unread after display.
	 */
	private List<PersonalAlert> allNewAlerts;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_my_alert);

		initViews();
		initData();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private void initViews() {
		mBtnBack = (ImageView) findViewById(R.id.left_back);
		mBtnBack.setOnClickListener(mOnClickListener);
		mTxtClean = (TextView) findViewById(R.id.txt_clean);
		mTxtClean.setOnClickListener(mOnClickListener);
		mListView = (ListView) findViewById(R.id.listview);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				MyAlert alert = (MyAlert) mAdapter.getItem(position);
				UiUtils.gotoClockDetailActivity(MyAlertActivity.this, alert.clock_id);
			}
		});
		mEmptyView = findViewById(R.id.empty_view);
	}

	private void initData() {
		// One map per alert type, keyed by clock id, so a clock with both likes and comments gets
		// two separate rows.
		final Map<Integer, MyAlert> mLikeMap = new HashMap<>();
		final Map<Integer, MyAlert> mCommentMap = new HashMap<>();
		final Map<Integer, MyAlert> mReplyMap = new HashMap<>();

		allNewAlerts = new ArrayList<>();
		// One try covers all three queries: if one throws, the types loaded before it are still
		// shown and the later ones are skipped.
		try {
			int uid = SharedPrefManager.getInstance().getUserInfo().id;
			// 读取未读的评论
			List<PersonalAlert> alertList = PersonalAlertsDBManager.getInstance().getCachedNewCommentAlerts(getApplicationContext(), uid);
			constructData(mCommentMap, alertList);
			allNewAlerts.addAll(alertList);
			// 读取未读的喜欢
			alertList = PersonalAlertsDBManager.getInstance().getCachedNewLikeAlerts(getApplicationContext(), uid);
			constructData(mLikeMap, alertList);
			allNewAlerts.addAll(alertList);
			// 读取未读的回复
			alertList = PersonalAlertsDBManager.getInstance().getCachedNewCommentReplyAlerts(getApplicationContext(), uid);
			constructData(mReplyMap, alertList);
			allNewAlerts.addAll(alertList);
		} catch (Exception e) {
			e.printStackTrace();
		}
		List<MyAlert> list = new ArrayList<>();
		mUnReadList = new ArrayList<>();
		list.addAll(mLikeMap.values());
		mUnReadList.addAll(mLikeMap.values());
		list.addAll(mCommentMap.values());
		mUnReadList.addAll(mCommentMap.values());
		list.addAll(mReplyMap.values());
		mUnReadList.addAll(mReplyMap.values());
		// 排序
		Collections.sort(list, new Comparator<MyAlert>() {
			@Override
			public int compare(MyAlert o1, MyAlert o2) {
				return -(o1.createTime.compareTo(o2.createTime));
			}
		});

		try {
			list.addAll(ReadedMyAlertsDBManager.getInstance().getAllReadedMyAlerts(getApplicationContext(), SharedPrefManager.getInstance().getUserInfo().id));
		} catch (Exception e) {
			e.printStackTrace();
		}
		mAdapter = new MyAlertAdapter(getBaseContext(), list);
		mListView.setAdapter(mAdapter);
		if (mAdapter.getCount() == 0)
			showEmptyView();

		/** 将新消息标记为已读并更新 */
		try {
			// The adapter already holds the rows built above, so they still show as unread on this
			// visit even though the cache is now updated.
			for (PersonalAlert alert : allNewAlerts) {
				alert.unread = false;
			}
			PersonalAlertsDBManager.getInstance().updateCachedPersonalAlerts(getApplicationContext(), SharedPrefManager.getInstance().getUserInfo().id, allNewAlerts);
		} catch (Exception e) {
			e.printStackTrace();
			PalLog.w(TAG, "insert readed my alerts failed");
		}

		/** 保存已读的通知 */
		try {
			ReadedMyAlertsDBManager.getInstance().insertReadedMyAlertList(getApplicationContext(), SharedPrefManager.getInstance().getUserInfo().id, mUnReadList);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Merges alerts into one row per clock id. For example, three like alerts on clock 7 give a
	 * single row whose num is 3 higher than a new MyAlert's starting value. Type and title come
	 * from the first alert; createTime is that of the last alert in list order.
	 */
	private void constructData(Map<Integer, MyAlert> dataMap, List<PersonalAlert> alertList) {
		for (PersonalAlert alert : alertList) {
			if (dataMap.containsKey(alert.clockId)) {
				MyAlert myAlert = dataMap.get(alert.clockId);
				myAlert.num++;
				myAlert.createTime = alert.createTime;
				myAlert.unread = true;
				dataMap.put(alert.clockId, myAlert);
			} else {
				MyAlert myAlert = new MyAlert();
				myAlert.createTime = alert.createTime;
				myAlert.clock_id = alert.clockId;
				myAlert.type = alert.type;
				myAlert.num++;
				myAlert.unread = true;
				myAlert.clockTitle = alert.clockTitle;
				dataMap.put(alert.clockId, myAlert);
			}
		}
	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == mBtnBack) {
				finish();
			} else if (v == mTxtClean) {
				try {
					// Both the alert cache and the read-alerts store are emptied; the adapter is
					// cleared even if either step throws.
					PersonalAlertsDBManager.getInstance().cleanCachedPersonalAlerts(getApplicationContext(), SharedPrefManager.getInstance().getUserInfo().id);
					ReadedMyAlertsDBManager.getInstance().cleanCachedAll(getApplicationContext(), SharedPrefManager.getInstance().getUserInfo().id);
				} catch (Exception e) {
					e.printStackTrace();
				}
				mAdapter.cleanData();

			}
		}
	};

	/**
	 * 显示空View
	 */
	private void showEmptyView() {
		// Each visibility is changed only if it differs from the wanted state.
		if (mListView.getVisibility() != View.GONE)
			mListView.setVisibility(View.GONE);
		if (mEmptyView.getVisibility() != View.VISIBLE)
			mEmptyView.setVisibility(View.VISIBLE);
	}
}
