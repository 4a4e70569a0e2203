/*
 * Shows the introduction page for one group, whose id comes from the launching Intent, and lets
 * the user view its members or go on to pay a deposit and join. onCreate sets up the window, reads
 * the extras, binds the views and then requests the group detail. One callback parses the reply
 * into the group model plus user, clock and award lists, fills the header, and builds three tabbed
 * fragments from those lists. A password-protected group gets a password popup and the same
 * request is sent again with the password added. A lazily created loading dialog is shown while a
 * request runs and dismissed when its reply arrives.
 */
package com.telderio.mygroup.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telderio.baseui.LoadingDialog;
import com.telderio.mygroup.Bean.IntroduceTuanAwards;
import com.telderio.mygroup.Bean.IntroduceTuanClocks;
import com.telderio.mygroup.Bean.IntroduceTuanUsers;
import com.telderio.mygroup.R;
import com.telderio.mygroup.adapter.GroupTuanPagerAdpater;
import com.telderio.mygroup.model.GroupDetail;
import com.telderio.mygroup.provider.GroupCategoryProvider;
import com.telderio.sdk.common.PalLog;
import com.telderio.sdk.common.interfacePack.PopPwdInterface;
import com.telderio.sdk.common.uploadimage.PopPwdUtils;
import com.telderio.sdk.common.utils.DateUtil;
import com.telderio.sdk.common.utils.DeviceUtil;
import com.telderio.sdk.common.utils.NumberUtils;
import com.telderio.sdk.common.utils.ToastUtil;
import com.telderio.sdk.common.utils.VGson;
import com.telderio.sdk.common.view.CustomViewPager;
import com.telderio.sdk.common.view.VerticalScrollView;
import com.telderio.sdk.db.model.MyGroup;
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

public class GroupIntroActivity extends AppCompatActivity
{
	private static final String TAG = GroupIntroActivity.class.getSimpleName();

	private ImageView mImgMember;
	private Button mBtnJoin;

	private TextView mTxtSig;
	private WebView mWebView;

	/**
	 * Group id from the "group_id" extra; -1 when the extra is absent, which initData treats as a
	 * missing group.
	 */
	private int mGroupId;
	/**
	 * Stays null until a detail reply parses; the member and join clicks do nothing while it is
	 * null.
	 */
	private GroupDetail mGroupDetail;
	private ImageView mImgBack;
	private TextView mTxtName;
	private TextView mTxtCid;
	private TextView mCost;
	private TextView mTxtCreateTime;
	private TextView mTxtRule;
	private WebSettings mWebViewSettings;
	private TextView mTxtLimitNum;
	private TextView mTxtJoinNum;
	/**
	 * From the "hide_join" extra; initViews reads it, so initData must run first.
	 */
	private boolean hideJoinGroup;
	private VerticalScrollView mScrollView;

	private TabLayout mTabLayout;
	private CustomViewPager mViewPager;
	/**
	 * The fragment list and the title list are kept in the same order; entry i of each belongs to
	 * the same tab.
	 */
	private List<Fragment> list_fragment = new ArrayList<Fragment>();
	private List<String> list_title = new ArrayList<String>();
	private GroupTuanPagerAdpater mAdapter;
	/**
	 * These three lists are replaced with newly parsed lists on each successful reply, before
	 * initTabs hands them to the fragments.
	 */
	private ArrayList<IntroduceTuanUsers> userLists = new ArrayList<IntroduceTuanUsers>();
	private ArrayList<IntroduceTuanAwards> awardsLists = new ArrayList<IntroduceTuanAwards>();
	private ArrayList<IntroduceTuanClocks> clocksLists = new ArrayList<IntroduceTuanClocks>();
	private LinearLayout mLinear;
	private Dialog mLoadingDialog;
	private TextView mLimitTime;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The window feature must be requested before setContentView, or Android throws.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_group_intro);
		// mLinear is looked up before initState because initState resizes it.
		mLinear = (LinearLayout) findViewById(R.id.linear);
		initState();
		initData();
		initViews();
		// Runs last because the reply callback writes into the views bound by initViews.
		getGroupDetail();
	}

	private void initState(){
		// The bar colors can only be set from Lollipop on.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
			// The layout flags let content draw under the transparent status and navigation bars.
			window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(Color.TRANSPARENT);
			window.setNavigationBarColor(Color.TRANSPARENT);

			// mLinear becomes a spacer exactly as tall as the status bar, so the content below it
			// starts under the bar instead of behind it.
			int statusHeight = DeviceUtil.getStatusBarHeight1(this);
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mLinear.getLayoutParams();
			layoutParams.height = statusHeight;
			mLinear.setLayoutParams(layoutParams);
		}
	}

	/**
	 * Runs only after a successful parse, so each fragment is created with the lists just
	 * received.
	 */
	private void initTabs()
	{
		list_fragment.add(IntroduceUsersFragment.newInstance(userLists));
		list_fragment.add(IntroduceClocksFragment.newInstance(clocksLists));
		list_fragment.add(IntroduceAwardsFragment.newInstance(awardsLists));

		list_title.add("参团用户");
		list_title.add("最新动态");
		list_title.add("团排行榜");
		mTabLayout.setTabMode(TabLayout.MODE_FIXED);
		mTabLayout.addTab(mTabLayout.newTab().setText(list_title.get(0)));

		mTabLayout.addTab(mTabLayout.newTab().setText(list_title.get(1)));

		mTabLayout.addTab(mTabLayout.newTab().setText(list_title.get(2)));

		mAdapter = new GroupTuanPagerAdpater(this,getSupportFragmentManager(), list_fragment, list_title);
		mViewPager.setAdapter(mAdapter);
		// setupWithViewPager fills the tabs from the pager adapter, so the titles shown come from
		// the adapter as well as from the tabs added above.
		mTabLayout.setupWithViewPager(mViewPager);

		// While a finger is down or moving on the pager, the outer scroll view is told not to
		// steal the gesture, so horizontal swipes reach the pager; on release the scroll view gets
		// it back. Returning false lets the pager still handle the event.
		mViewPager.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					mScrollView.requestDisallowInterceptTouchEvent(false);
				} else {
					mScrollView.requestDisallowInterceptTouchEvent(true);
				}
				return false;
			}
		});

		mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});


	}

	private void initData()
	{
		// A negative id shows a "group not exist" toast and finishes the activity; otherwise the
		// hide-join flag is read.
		mGroupId = getIntent().getIntExtra("group_id", -1);
		if (mGroupId < 0)
		{
			ToastUtil.showToastShort(this, getString(R.string.group_not_exist));
			finish();
		}
		else
		{
			hideJoinGroup = getIntent().getBooleanExtra("hide_join", false);
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key finishes the activity directly and reports the key as not consumed; other
		// keys go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			finish();

			return false;

		}

		return super.onKeyDown(keyCode, event);

	}
	private void initViews()
	{
		mScrollView = (VerticalScrollView) findViewById(R.id.scroll);
		mViewPager = (CustomViewPager) findViewById(R.id.viewPager);
		mTabLayout = (TabLayout) findViewById(R.id.tabLayout);
		mImgBack = (ImageView) findViewById(R.id.back);
		mImgBack.setOnClickListener(mOnClickListener);
		mTxtName = (TextView) findViewById(R.id.tv_group_name);
		mLimitTime = (TextView) findViewById(R.id.limit_time);
		mTxtCid = (TextView) findViewById(R.id.tv_cid);
		mCost = (TextView) findViewById(R.id.cost_tv);
		mTxtSig = (TextView) findViewById(R.id.tv_group_sig);
		mTxtCreateTime = (TextView) findViewById(R.id.tv_group_create_time);
		mTxtLimitNum = (TextView) findViewById(R.id.tv_group_limit_num);
		mTxtJoinNum = (TextView) findViewById(R.id.tv_group_join_num);
		mWebView = (WebView) findViewById(R.id.wv_group_rule);
		mWebViewSettings = mWebView.getSettings();
		mWebViewSettings.setSupportZoom(true);
		mWebViewSettings.setTextSize(WebSettings.TextSize.NORMAL);

		mImgMember = (ImageView) findViewById(R.id.btn_member);
		mImgMember.setOnClickListener(mOnClickListener);

		mBtnJoin = (Button) findViewById(R.id.btn_join);
		mBtnJoin.setOnClickListener(mOnClickListener);

		mTxtRule = (TextView) findViewById(R.id.txt_rule);

		// When the launcher asks to hide joining, the join button is removed from the layout, not
		// just made invisible.
		if (hideJoinGroup)
		{
			mBtnJoin.setVisibility(View.GONE);
		}

		// On release or move the WebView drops focus and the scroll view may intercept again, so
		// vertical drags over the rule text scroll the page. On any other action, such as press,
		// the WebView takes focus and keeps the gesture. Returning false still passes the event to
		// the WebView.
		mWebView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_MOVE) {
					mWebView.clearFocus();
					mWebView.setFocusable(false);
					mScrollView.requestDisallowInterceptTouchEvent(false);
				} else {
					mWebView.setFocusable(true);
					mScrollView.requestDisallowInterceptTouchEvent(true);
				}
				return false;
			}
		});
	}

	@SuppressLint("NewApi")
	private void showGroupDetail()
	{
		// Reached with a null model only if the parsed "group" value gave no object; only a toast
		// is shown then.
		if (mGroupDetail == null) {
			ToastUtil.showToastShort(this, getString(R.string.group_category_request_failure));
		} else {
			mTxtName.setText(mGroupDetail.name);
			// Categories 1 to 3 get their names from the category provider and 10 gets a fixed
			// private-area label; any other cid leaves the field as the layout set it.
			if (mGroupDetail.cid == 3 || mGroupDetail.cid == 2 || mGroupDetail.cid == 1) {
				mTxtCid.setText("" + getString(GroupCategoryProvider
						.getInstance().getCategoryNameResId(mGroupDetail.cid)));
			} else if (mGroupDetail.cid == 10) {
				mTxtCid.setText("私人区");
			}
			mTxtSig.setText(mGroupDetail.intro);
			// create_time is parsed with the full date-time pattern and shown as a date only in
			// year, month, day form.
			String onDay = DateUtil.dateToString(DateUtil.stringtoDate(mGroupDetail.create_time, "yyyy-MM-dd HH:mm:ss"), "yyyy年MM月dd日");
			mTxtCreateTime.setText(getString(R.string.group_create_on, onDay));
			mTxtLimitNum.setText(String.valueOf(mGroupDetail.number));
			mTxtJoinNum.setText(String.valueOf(mGroupDetail.join_num));
			// The deposit is shown divided by 100.
			mCost.setText(""+mGroupDetail.deposit/100);
			mWebView.getSettings().setDefaultTextEncodingName("UTF-8");
			// An empty rule hides only the rule heading; the empty rule is still loaded into the
			// WebView below.
			if(TextUtils.isEmpty(mGroupDetail.rule)){
				mTxtRule.setVisibility(View.GONE);
			}
			mWebView.loadData(mGroupDetail.rule,"text/html; charset=UTF-8", null);
			// leave_date: empty, a single weekday digit, a comma list or a range "a-b" (0 = Sunday)
			String week = "";
			// The checks run in this order, so a single character always takes the second branch
			// and a value holding both a comma and a dash takes the comma branch.
			if(TextUtils.isEmpty(mGroupDetail.leave_date)){
				week = "全年无休";
			}else if(mGroupDetail.leave_date.length() == 1){
				// Example: "0" gives the weekly Sunday text; any other single digit is converted
				// by NumberUtils.getLetterBynumber.
				week = "每周周"+ (mGroupDetail.leave_date.equals("0")?"日" : NumberUtils.getLetterBynumber(mGroupDetail.leave_date))+"休息";
			}else if(mGroupDetail.leave_date.contains(",")){
				String[] leave_date_array = mGroupDetail.leave_date.split(",");
				// Unlike the other branches, list entries other than "0" are put in as the raw
				// digit. Example: "1,0" builds "周1,周日," and the substring below removes the
				// trailing comma.
				for(String s: leave_date_array){
					if(s.equals("0")){
						week += "周日,";
					}else {
						week += "周"+s+",";
					}
				}
				week = week.substring(0,week.length()-1);
			}else if(mGroupDetail.leave_date.contains("-")){
				String[] leave_date_array = mGroupDetail.leave_date.split("-");
				// Only the first two parts of the split are used; for "1-5" each end is converted
				// separately and joined into a from-to rest text.
				week = (leave_date_array[0].equals("0")?"周日":"周"+NumberUtils.getLetterBynumber(leave_date_array[0]))
				+"至"+
				(leave_date_array[1].equals("0")?"周日":"周"+NumberUtils.getLetterBynumber(leave_date_array[1]))+"休息";
			}
			mLimitTime.setText(week);
		}
	}

	/**
	 * The reply arrives in mOnNetCallback under GROUP_DETAIL_REQUEST.
	 */
	private void getGroupDetail(){
		NetManager.getInstance().requestGetNetworkData(
				mOnNetCallback,
				RequestIdManager.GROUP_DETAIL_REQUEST, null, "https://api.groupservice.example/v4/group/detail?gid=" + mGroupId);
	}

	private OnNetCallBack mOnNetCallback = new OnNetCallBack()
	{
		@Override
		public void onPreExecute(int requestCode) {
			// Shows the loading dialog with the default loading text before each request starts.
			GroupIntroActivity.this.showLoadingView();
		}

		@Override
		public void networkCallBack(int requestCode, Bundle param, Result result)
		{
			if (requestCode == RequestIdManager.GROUP_DETAIL_REQUEST) {
				if (result.code == Result.RESPONSE_CODE_SU) {
					JSONObject mJsonObject;
					try {
						// The reply data holds separate "group", "users", "awards" and "clocks"
						// entries; each one is read as a JSON string and then parsed by Gson.
						mJsonObject = new JSONObject(result.data.toString());
						// A TypeToken gives Gson the full target type; for the lists below it
						// keeps the element type, which a plain List class would lose.
						Type GroupIntroType = new TypeToken<GroupDetail>() {}.getType();
						mGroupDetail  = VGson.getGson().fromJson(mJsonObject.getString("group"),GroupIntroType);

						Type listTypeUser = new TypeToken<List<IntroduceTuanUsers>>(){}.getType();
						userLists.clear();
						userLists = VGson.getGson().fromJson(mJsonObject.getString("users").toString(), listTypeUser);

						Type listTypeAwards = new TypeToken<List<IntroduceTuanAwards>>(){}.getType();
						awardsLists.clear();
						awardsLists = VGson.getGson().fromJson(mJsonObject.getString("awards"), listTypeAwards);

						Type listTypeClocks = new TypeToken<List<IntroduceTuanClocks>>(){}.getType();
						clocksLists.clear();
						clocksLists = VGson.getGson().fromJson(mJsonObject.getString("clocks"), listTypeClocks);

						// The header is filled first, then the tabs are built from the lists just
						// parsed.
						showGroupDetail();
						initTabs();
					} catch (JSONException e) {
						e.printStackTrace();
						ToastUtil.showToastShort(GroupIntroActivity.this, R.string.group_detail_request_failure);
					}
				} else if (result.code == 3028){
					new PopPwdUtils(findViewById(R.id.rela), GroupIntroActivity.this, new PopPwdInterface() {
						@Override public void getYesOrNo(String pass,int inputPass) {
							if (inputPass == -1){
								finish();
							}else {
								NetManager.getInstance().requestGetNetworkData(mOnNetCallback,
										RequestIdManager.GROUP_DETAIL_REQUEST, null, "https://api.groupservice.example/v4/group/detail?gid=" + mGroupId+"&pwd="+pass);
							}
						}
					});
				}else {
					// Any other code is logged with its message, a failure toast is shown, and the
					// page closes.
					PalLog.d(TAG, "result.code=" + result.code + "result.msg=" + result.message);
					ToastUtil.showToastShort(GroupIntroActivity.this, R.string.group_detail_request_failure);
					finish();
				}
			}
			// Runs for every reply, including the password case, so the dialog is dismissed before
			// the popup or the next request shows it again.
			GroupIntroActivity.this.hideLoadingView();
		}
	};

	private View.OnClickListener mOnClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			if (v == mImgBack) {
				finish();
			}
			else if (v == mImgMember && mGroupDetail != null){
				Intent intent = new Intent();
				intent.setClass(GroupIntroActivity.this, GroupMembersActivity.class);
				intent.putExtra("gid", mGroupId);
				intent.putExtra("gname", mGroupDetail.name);
				startActivity(intent);
			}
			else if (v == mBtnJoin && mGroupDetail != null){
				// The join flow passes a MyGroup copied from the detail, with balance set to the
				// deposit, and pay type 1 to DepositPayActivity.
				MyGroup group = new MyGroup();
				group.id = mGroupDetail.id;
				group.begin_time = mGroupDetail.begin_time;
				group.end_time = mGroupDetail.end_time;
				group.clock_begin_time = mGroupDetail.clock_begin_time;
				group.clock_end_time = mGroupDetail.clock_end_time;
				group.leave_date = mGroupDetail.leave_date;
				group.name = mGroupDetail.name;
				group.balance = mGroupDetail.deposit;
				group.logo = mGroupDetail.logo;
				group.deposit = mGroupDetail.deposit;
				Intent intent_new = new Intent();
				intent_new.setClass(GroupIntroActivity.this, DepositPayActivity.class);
				intent_new.putExtra("my_group", group);
				intent_new.putExtra("pay_type", 1);
				startActivity(intent_new);
			}
		}
	};

	public void showLoadingView() {
		// Passing null selects the default data-loading text in showLoadingView(String).
		showLoadingView(null);
	}

	public void showLoadingView(int textId) {
		String text = getString(textId);
		showLoadingView(text);
	}

	public void showLoadingView(String text) {
		// The dialog is created once and reused; each call only changes its text.
		if (null == mLoadingDialog) {
			mLoadingDialog = LoadingDialog.createLoadingDialog(this, null);
		}
		TextView tv = (TextView) mLoadingDialog.findViewById(com.telderio.sdk.common.R.id.tipTextView);
		if (!TextUtils.isEmpty(text)) {
			tv.setText(text);
		} else {
			tv.setText(getString(com.telderio.sdk.common.R.string.data_loading));
		}
		// The dialog is not shown again while it is already up, or while the activity is
		// finishing.
		if (!mLoadingDialog.isShowing() && !isFinishing()) {
			mLoadingDialog.show();
		}
	}

	public void hideLoadingView() {
		// Does nothing if the dialog was never created or is already hidden, so extra calls cause
		// no harm.
		if (null != mLoadingDialog && mLoadingDialog.isShowing() && !isFinishing()) {
			mLoadingDialog.dismiss();
		}
	}
}
