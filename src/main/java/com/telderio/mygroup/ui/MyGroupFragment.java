/*
 * Shows a group home screen: a looping, auto-advancing banner pager, a grid of ten featured group
 * tiles, the user's own groups with a progress bar, and an unread-alert badge. onCreateView binds
 * the views and reads the stored user. onResume then refreshes the badge, registers for alerts,
 * starts the banner ticker and sends two GET requests. All responses arrive in networkCallBack and
 * are told apart by request id: the featured response fills the banner and tiles, and a non-empty
 * own-groups response sends a third request whose result drives the progress bar. A static ticker
 * thread and the static fragment field link the background timer to mHandler, which moves the
 * pager on the handler's looper.
 */
package com.telderio.mygroup.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.telderio.mygroup.R;
import com.telderio.mygroup.adapter.MyGroupBannerPagerAdapter;
import com.telderio.mygroup.effect.DepthPageTransformer;
import com.telderio.mygroup.im.MessageHelper;
import com.telderio.mygroup.provider.GroupCategoryProvider;
import com.telderio.mygroup.view.HorizontalProgressBarWithNumber;
import com.telderio.sdk.common.PalLog;
import com.telderio.sdk.common.SharedPrefManager;
import com.telderio.sdk.common.bean.UserInfo;
import com.telderio.sdk.common.glide.GlideHelper;
import com.telderio.sdk.common.glide.GlideRoundTransform;
import com.telderio.sdk.common.manager.MessageManager;
import com.telderio.sdk.common.receiver.AlertReceiver;
import com.telderio.sdk.common.utils.UiUtils;
import com.telderio.sdk.common.utils.VGson;
import com.telderio.sdk.db.MyGroupDBManager;
import com.telderio.sdk.db.PersonalAlertsDBManager;
import com.telderio.sdk.db.model.Banner;
import com.telderio.sdk.db.model.MyGroup;
import com.telderio.sdk.network.NetManager;
import com.telderio.sdk.network.RequestIdManager;
import com.telderio.sdk.network.Result;
import com.telderio.sdk.network.listener.OnNetCallBack;
import com.google.gson.reflect.TypeToken;
import com.hyphenate.chat.EMMessage;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Implements OnNetCallBack so NetManager delivers request results to networkCallBack, and
 * AlertReceiver so MessageManager can call onAlertReceive while it is registered, between onResume
 * and onPause.
 */
public class MyGroupFragment extends Fragment implements OnNetCallBack, AlertReceiver {
    private static final String TAG = MyGroupFragment.class.getSimpleName();
    private View mRootView;
    private View mBtnDiscover1;
    private View mBtnDiscover2;
    private View mBtnDiscover3;
    private View mBtnDiscover4;
    private RelativeLayout mIsHaveGroup;
    private LinearLayout mIsNotHaveGroup;
    private RelativeLayout my_group_tuijian;
    private UserInfo mUserInfo;
    private ViewPager mViewPager;
    private MyGroupBannerPagerAdapter myGroupBannerPagerAdapter;
    private HorizontalProgressBarWithNumber mBarWithNumber;
    /**
     * Flattened featured groups in tile order, so index i feeds tile slot i and indices 0 and 5
     * are the large tiles. It is cleared and refilled rather than replaced because the large-tile
     * click listeners read it at click time.
     */
    private List<MyGroup> mGroupList = new ArrayList<>();
    private TextView mMaxProgress;
    /**
     * Number of the user's own groups from the last non-empty own-groups response. It is the
     * progress bar's maximum and the base from which the done count is derived.
     */
    private int mMaxTuan;
    private TextView mCheckNumTv;
    /**
     * Padded banner list shared by the adapter and the page listener; mBannerLi below holds the
     * unpadded list as parsed.
     */
    private List<Banner> mBannerList;
    private List<Banner> mBannerLi;
    private TextView mNotDaKa;

    /**
     * Ten slots indexed like mGroupList. Slots 0 and 5 hold null in both lists because those large
     * tiles are bound through their own fields in setTuanInfo.
     */
    private List<ImageView> mTuanIcon;
    private List<TextView> mTuanName;

    private ImageView mTuanOneOne;
    private ImageView mTuanOneTwo;
    private ImageView mTuanOneThree;
    private ImageView mTuanOneFour;
    private ImageView mTuanOneFive;
    private ImageView mTuanTwoOne;
    private ImageView mTuanTwoTwo;
    private ImageView mTuanTwoThree;
    private ImageView mTuanTwoFour;
    private ImageView mTuanTwoFive;

    private TextView mTuanNameOneOne;
    private TextView mTuanNameOneTwo;
    private TextView mTuanNameOneThree;
    private TextView mTuanNameOneFour;
    private TextView mTuanNameOneFive;
    private TextView mTuanNameTwoOne;
    private TextView mTuanNameTwoTwo;
    private TextView mTuanNameTwoThree;
    private TextView mTuanNameTwoFour;
    private TextView mTuanNameTwoFive;

    private TextView mTuanCountOneOne;
    private TextView mTuanCountTwoOne;
    private TextView mTuanInfoOneOne;
    private TextView mTuanInfoTwoOne;
    private TextView mMessCount;
    private Intent mTempIntent;
    /**
     * Pager index that the ticker increments and mHandler applies; onPageSelected resets it when a
     * padding page is reached.
     */
    private int mCurrentPosition;
    /**
     * Static, so one ticker outlives fragment instances. The running thread moves the banner of
     * the most recently created fragment.
     */
    public static Thread sThreda;
    private RelativeLayout mMyGroupRela;

    /**
     * Set only by newInstance. On each loop the banner ticker reads this field, not the instance
     * that started it.
     */
    public static MyGroupFragment fragment;
    private RelativeLayout mImageMessage;

    public MyGroupFragment() {
        // Required empty public constructor
    }

    /**
     * Starts the shared banner ticker. Every 3200 ms it advances mCurrentPosition and posts what=1
     * to mHandler, which moves the pager, and it ends once that fragment is no longer resumed. A
     * new thread is made only when none exists or the old one has finished, and a live thread is
     * left as is.
     */
    private void autoPlay() {
        // First start: no ticker thread has been assigned yet.
        if (sThreda == null) {
            PalLog.d(TAG, "线程是null");
            // 创建的时候
            sThreda = new Thread(new Runnable() {
                @Override
                public void run() {
                    // The condition is checked before each sleep, so a pause during the sleep
                    // still lets one more increment and message through before the loop exits.
                    while (fragment.isResumed()) {
                        SystemClock.sleep(3200);
                        fragment.mCurrentPosition++;
                        fragment.mHandler.sendEmptyMessage(1);
                    }
                }
            });

            sThreda.start();

        } else {
            // A running thread is kept rather than duplicated, so onResume and the banner response
            // can both call autoPlay without adding a second ticker.
            if (sThreda.isAlive()) {
                PalLog.d(TAG, "线程isAlive");
            } else { // noAlive
                PalLog.d(TAG, "线程其他问题");
                // A Thread object cannot be started twice, so a finished ticker is replaced by a
                // new one.
                sThreda = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        while (fragment.isResumed()) {
                            SystemClock.sleep(3200);
                            fragment.mCurrentPosition++;
                            fragment.mHandler.sendEmptyMessage(1);
                        }
                    }
                });

                sThreda.start();

            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The order of these calls matters: initBanner uses the mViewPager found by initViews, and
        // initData must load mUserInfo before onResume builds request URLs from mUserInfo.id.
        mRootView = LayoutInflater.from(getActivity()).inflate(R.layout.my_group_header_view, null);
        initViews(mRootView);
        initTuanInfo(mRootView);
        initData();
        initBanner();
        return mRootView;
    }

    /**
     * Records the new instance in the static field that the ticker follows. A fragment created
     * through the constructor alone leaves that field unchanged.
     */
    public static MyGroupFragment newInstance() {
        Bundle args = new Bundle();
        fragment = new MyGroupFragment();
        return fragment;
    }

    /**
     * Looks up the ten tile views. Only the two large tiles (one_one, two_one) also have count and
     * info texts; the eight small ones go into mTuanIcon and mTuanName at indices 1–4 and 6–9.
     */
    private void initTuanInfo(View mRootView) {
        mTuanOneOne = (ImageView) mRootView.findViewById(R.id.tuan_one_one);
        mTuanNameOneOne = (TextView) mRootView.findViewById(R.id.tuanname_one_one);
        mTuanCountOneOne = (TextView) mRootView.findViewById(R.id.tuancount_one_one);
        mTuanInfoOneOne = (TextView) mRootView.findViewById(R.id.tuaninfo_one_one);

        mTuanOneTwo = (ImageView) mRootView.findViewById(R.id.tuan_one_two);
        mTuanNameOneTwo = (TextView) mRootView.findViewById(R.id.tuanname_one_two);

        mTuanOneThree = (ImageView) mRootView.findViewById(R.id.tuan_one_three);
        mTuanNameOneThree = (TextView) mRootView.findViewById(R.id.tuanname_one_three);

        mTuanOneFour = (ImageView) mRootView.findViewById(R.id.tuan_one_four);
        mTuanNameOneFour = (TextView) mRootView.findViewById(R.id.tuanname_one_four);

        mTuanOneFive = (ImageView) mRootView.findViewById(R.id.tuan_one_five);
        mTuanNameOneFive = (TextView) mRootView.findViewById(R.id.tuanname_one_five);

        mTuanTwoOne = (ImageView) mRootView.findViewById(R.id.tuan_two_one);
        mTuanNameTwoOne = (TextView) mRootView.findViewById(R.id.tuanname_two_one);
        mTuanCountTwoOne = (TextView) mRootView.findViewById(R.id.tuancount_two_one);
        mTuanInfoTwoOne = (TextView) mRootView.findViewById(R.id.tuaninfo_two_one);

        mTuanTwoTwo = (ImageView) mRootView.findViewById(R.id.tuan_two_two);
        mTuanNameTwoTwo = (TextView) mRootView.findViewById(R.id.tuanname_two_two);

        mTuanTwoThree = (ImageView) mRootView.findViewById(R.id.tuan_two_three);
        mTuanNameTwoThree = (TextView) mRootView.findViewById(R.id.tuanname_two_three);

        mTuanTwoFour = (ImageView) mRootView.findViewById(R.id.tuan_two_four);
        mTuanNameTwoFour = (TextView) mRootView.findViewById(R.id.tuanname_two_four);

        mTuanTwoFive = (ImageView) mRootView.findViewById(R.id.tuan_two_five);
        mTuanNameTwoFive = (TextView) mRootView.findViewById(R.id.tuanname_two_five);

        // Index 0 and 5 are placeholders so that list index equals group index; setTuanInfo binds
        // those two tiles through their own fields and never reads these slots.
        mTuanIcon = new ArrayList<>();
        mTuanIcon.add(null);
        mTuanIcon.add(mTuanOneTwo);
        mTuanIcon.add(mTuanOneThree);
        mTuanIcon.add(mTuanOneFour);
        mTuanIcon.add(mTuanOneFive);
        mTuanIcon.add(null);
        mTuanIcon.add(mTuanTwoTwo);
        mTuanIcon.add(mTuanTwoThree);
        mTuanIcon.add(mTuanTwoFour);
        mTuanIcon.add(mTuanTwoFive);

        mTuanName = new ArrayList<>();
        mTuanName.add(null);
        mTuanName.add(mTuanNameOneTwo);
        mTuanName.add(mTuanNameOneThree);
        mTuanName.add(mTuanNameOneFour);
        mTuanName.add(mTuanNameOneFive);
        mTuanName.add(null);
        mTuanName.add(mTuanNameTwoTwo);
        mTuanName.add(mTuanNameTwoThree);
        mTuanName.add(mTuanNameTwoFour);
        mTuanName.add(mTuanNameTwoFive);
    }

    /**
     * Wires the pager to an adapter that starts empty. The listener gets the same list object that
     * networkCallBack later fills, so it sees the current size.
     */
    private void initBanner() {

        mBannerList = new ArrayList<>();
        myGroupBannerPagerAdapter = new MyGroupBannerPagerAdapter(this.getContext());
        mViewPager.setAdapter(myGroupBannerPagerAdapter);
        mViewPager.addOnPageChangeListener(
                new MyBannerPageChangeListener(mViewPager, mBannerList));
        mViewPager.setPageTransformer(true, new DepthPageTransformer());
        // Index 1 is the first real banner once the list is padded with a leading copy of the last
        // one.
        mViewPager.setCurrentItem(1);
    }

    /**
     * Runs on every return to the screen, so both lists and the badge are refreshed each time.
     */
    @Override
    public void onResume() {
        super.onResume();
        refreshMyAlertNum();
        MessageManager.getInstance().addAlertListener(this);
        autoPlay();
        // Request id 137 returns the featured groups and banners. The second request (type=0)
        // returns the user's own groups, and its response chains the type=1 request.
        NetManager.getInstance().requestGetNetworkData(this, 137, null,
                "https://api.groupapp.example/v4/group/main" + "?uid=" + mUserInfo.id);
        NetManager.getInstance().requestGetNetworkData(this, RequestIdManager.GROUP_MAIN_WHOLE_RERQUEST, null,
                "https://api.groupapp.example/v4/group/me"
                        + "?uid=" + mUserInfo.id + "&type=0");
    }

    @Override
    public void onPause() {
        super.onPause();
        // Detaches from both message sources so alerts stop reaching this fragment while it is
        // paused. The ticker thread ends by itself once isResumed turns false.
        MessageHelper.getInstance().setMyGroupMessageListener(null);
        MessageManager.getInstance().removeAlertListener(this);
    }

    /**
     * Every clickable view here shares mOnClickListener, which tells them apart by identity
     * comparison.
     */
    private void initViews(View view) {
        mMaxProgress = (TextView) view.findViewById(R.id.maxprogress);
        mNotDaKa = (TextView) view.findViewById(R.id.is_no_da_ka);
        mMyGroupRela = (RelativeLayout) view.findViewById(R.id.my_group_relative);
        mMyGroupRela.setOnClickListener(mOnClickListener);
        mIsHaveGroup = (RelativeLayout) view.findViewById(R.id.is_have_data);
        mIsHaveGroup.setOnClickListener(mOnClickListener);
        mIsNotHaveGroup = (LinearLayout) view.findViewById(R.id.is_nohave_data);
        mIsNotHaveGroup.setOnClickListener(mOnClickListener);
        my_group_tuijian = (RelativeLayout) view.findViewById(R.id.my_group_tuijian);
        my_group_tuijian.setOnClickListener(mOnClickListener);
        mCheckNumTv = (TextView) view.findViewById(R.id.group_check_num);
        mBtnDiscover1 = view.findViewById(R.id.btn_my_group_discover_1);
        mBtnDiscover1.setOnClickListener(mOnClickListener);
        mBtnDiscover2 = view.findViewById(R.id.btn_my_group_discover_2);
        mBtnDiscover2.setOnClickListener(mOnClickListener);
        mBtnDiscover3 = view.findViewById(R.id.btn_my_group_discover_3);
        mBtnDiscover3.setOnClickListener(mOnClickListener);
        mBtnDiscover4 = view.findViewById(R.id.btn_my_group_discover_4);
        mBtnDiscover4.setOnClickListener(mOnClickListener);
        mViewPager = (ViewPager) view.findViewById(R.id.my_group_group_banner_viewpager);
        mBarWithNumber = (HorizontalProgressBarWithNumber) view.findViewById(R.id.progress);
        mMessCount = (TextView) view.findViewById(R.id.txt_mess_count);
        mImageMessage = (RelativeLayout) view.findViewById(R.id.img_message);
        mImageMessage.setOnClickListener(mOnClickListener);
    }

    private void initData() {
        mUserInfo = SharedPrefManager.getInstance().getUserInfo();
    }

    @Override
    public void onPreExecute(int requestCode) {

    }

    /**
     * Three independent checks, one per request id, and only successful responses are handled. Any
     * parse or lookup exception is printed, and the views stay as they were at the point of
     * failure.
     */
    @Override
    public void networkCallBack(int requestCode, Bundle bundle, Result result) {
        if (requestCode == 137 && result.code == Result.RESPONSE_CODE_SU) {
            try {
                JSONObject data = new JSONObject(result.data.toString());
                Type listType = new TypeToken<List<MyGroup[]>>() {
                }.getType();
                Type listTypeBanner = new TypeToken<List<Banner>>() {
                }.getType();
                // hot is an array of rows (MyGroup[]) that is flattened below, while banner is a
                // flat array.
                List<MyGroup[]> groupList = VGson.getGson().fromJson(data.getString("hot"), listType);
                 mBannerLi = VGson.getGson()
                        .fromJson(data.getString("banner"), listTypeBanner);
                // Pad the banner list with the last and first items so the pager can loop
                mBannerList.clear();
                // mBannerList is cleared and refilled in place, not replaced, because
                // MyBannerPageChangeListener holds this same list object. An empty banner array
                // leaves it empty.
                if (mBannerLi.size() > 0) {
                    // For banners [A,B,C] the list becomes [C,A,B,C,A]: five pages, where pages 0
                    // and 4 are copies that onPageSelected swaps for pages 3 and 1.
                    mBannerList.add(mBannerLi.get(mBannerLi.size() - 1));
                    for (Banner ban : mBannerLi) {
                        mBannerList.add(ban);
                    }
                    mBannerList.add(mBannerLi.get(0));
                }
                myGroupBannerPagerAdapter.setBannerList(mBannerList);

                // Makes sure the ticker runs now that there is content; if one is alive, this
                // changes nothing.
                autoPlay();
                mGroupList.clear();
                // Rows [[a,b],[c]] become [a,b,c], so tile order follows row order and then
                // position within a row.
                for (MyGroup[] groupRow : groupList) {
                    for (int j = 0; j < groupRow.length; j++) {
                        mGroupList.add(groupRow[j]);
                    }
                }
                setTuanInfo(mGroupList);

            } catch (Exception es) {
                es.printStackTrace();
            }

        }
        // Relies on mMaxTuan, which the own-groups response sets before it sends this request.
        if (requestCode == RequestIdManager.GROUP_MAIN_NOETDAKA_RERQUEST && result.code == Result.RESPONSE_CODE_SU) {
            try {
                JSONObject data = new JSONObject(result.data.toString());
                List<MyGroup> myGroups = VGson.getGson()
                        .fromJson(data.optString("list"), new TypeToken<List<MyGroup>>() {
                        }.getType());
                // Worked example with mMaxTuan = 4: 0 listed gives done 4 and the all-done branch;
                // 1 listed gives done 3 and the one-left branch, which hides the max label; 4
                // listed gives done 0; 2 listed gives done 2 and the general branch.
                int notDaKaCount = myGroups.size();
                int isDaKaCount = mMaxTuan - notDaKaCount;
                mBarWithNumber.setProgress(1);
                if (mMaxTuan == isDaKaCount) {
                    mBarWithNumber.setSuccess();
                    mMaxProgress.setVisibility(View.GONE);
                    mBarWithNumber.setProgress(mMaxTuan);
                    mNotDaKa.setText("已全部打卡完成了~");
                } else if (mMaxTuan == isDaKaCount + 1) {
                    mMaxProgress.setVisibility(View.GONE);
                    mBarWithNumber.setProgress(isDaKaCount);
                    mNotDaKa.setText("还有" + notDaKaCount + "个团未打卡哦~");
                } else if (isDaKaCount == 0) {
                    mBarWithNumber.setProgress(0);
                    mNotDaKa.setText("从第一张卡开始打起吧~\u56af\u56af~");
                    mMaxProgress.setVisibility(View.VISIBLE);
                } else {
                    mBarWithNumber.setProgress(isDaKaCount);
                    mNotDaKa.setText("还有" + notDaKaCount + "个团未打卡哦~");
                    mMaxProgress.setVisibility(View.VISIBLE);
                }
            } catch (Exception es) {
                es.printStackTrace();
            }
        }

        if (requestCode == RequestIdManager.GROUP_MAIN_WHOLE_RERQUEST && result.code == Result.RESPONSE_CODE_SU) {
            try {
                JSONObject data = new JSONObject(result.data.toString());
                List<MyGroup> myGroups = VGson.getGson()
                        .fromJson(data.optString("list"),
                                new TypeToken<List<MyGroup>>() {
                                }.getType());
                // The parsed list is cached for this user before the views change, including when
                // it is empty.
                MyGroupDBManager.getInstance().updateCachedMyGroupList(getActivity(), mUserInfo.id, myGroups);

                // An empty list shows the recommendation panel instead of the own-groups panel and
                // sends no follow-up request, so the progress bar keeps its earlier max and value.
                if (myGroups.size() == 0) {
                    mIsNotHaveGroup.setVisibility(View.VISIBLE);
                    mIsHaveGroup.setVisibility(View.GONE);
                } else {
                    mIsNotHaveGroup.setVisibility(View.GONE);
                    mIsHaveGroup.setVisibility(View.VISIBLE);
                    mMaxProgress.setText("" + myGroups.size());

                    // mMaxTuan must be set before the follow-up request so that its response
                    // computes against this count.
                    mMaxTuan = myGroups.size();
                    mBarWithNumber.setMax(mMaxTuan);
                    NetManager.getInstance().requestGetNetworkData(this,
                            RequestIdManager.GROUP_MAIN_NOETDAKA_RERQUEST, null,
                            "https://api.groupapp.example/v4/group/me"
                                    + "?uid=" + mUserInfo.id + "&type=1");
                }
            } catch (Exception es) {
                es.printStackTrace();
            }
        }
    }

    /**
     * Category buttons 1 to 3 share startGroupListActivity, and button 4 opens the type screen
     * with isPrivateGroup set. The has-groups panels lead to MyGroupActivity, and the empty panel
     * and recommend row lead to MyGroupTuijianActivity.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == mBtnDiscover1) {
                startGroupListActivity(GroupCategoryProvider.CID_ONE);
            } else if (v == mBtnDiscover2) {
                startGroupListActivity(GroupCategoryProvider.CID_TWO);
            } else if (v == mBtnDiscover3) {
                startGroupListActivity(GroupCategoryProvider.CID_THREE);
            } else if (v == mBtnDiscover4) {
                startActivity(new Intent(getActivity(), TuanTypeActivity.class).putExtra("isPrivateGroup", true));
            } else if (v == mMyGroupRela || v == mIsHaveGroup) {
                mTempIntent = new Intent(getActivity(), MyGroupActivity.class);
                startActivity(mTempIntent);
            } else if (v == mIsNotHaveGroup || v == my_group_tuijian) {
                mTempIntent = new Intent(getActivity(), MyGroupTuijianActivity.class);
                startActivity(mTempIntent);
            } else if (v == mImageMessage){
                UiUtils.gotoMyAlertActivity(getActivity());
            }

        }
    };

    /**
     * Passes the category id as the cid extra. mTempIntent is overwritten on every launch and
     * holds no state between clicks.
     */
    private void startGroupListActivity(int id) {
        mTempIntent = new Intent(getActivity(), GroupListActivity.class);
        mTempIntent.putExtra("cid", id);
        startActivity(mTempIntent);
    }

    /**
     * Keeps the pager on real pages by jumping from a padding copy to its real twin without
     * animation. The list it holds is the shared padded list, so its size tracks the latest banner
     * response.
     */
    class MyBannerPageChangeListener implements ViewPager.OnPageChangeListener {

        private ViewPager mViewpager;
        private List<Banner> mBannerList;

        public MyBannerPageChangeListener() {

        }

        public MyBannerPageChangeListener(ViewPager viewpager, List<Banner> mBannerList) {
            this.mBannerList = mBannerList;
            mViewpager = viewpager;
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Example with list size 5: landing on 4 jumps to 1, and landing on 0 jumps to 3.
            // Other positions only sync mCurrentPosition with manual swipes, so the ticker
            // continues from there.
            if (position == mBannerList.size() - 1) {

                mCurrentPosition = 1;
            } else if (position == 0) {
                mCurrentPosition = mBannerList.size() - 2;
            } else {
                mCurrentPosition = position;
            }
            mViewpager.setCurrentItem(mCurrentPosition, false);
        }
    }

    /**
     * Binds tile i to group i. Large tiles 0 and 5 show the big logo, name, join count and deposit
     * text; small tiles show the regular logo and the name.
     */
    public void setTuanInfo(List<MyGroup> tuanInfo) {
        for (int i = 0; i < tuanInfo.size(); i++) {
            if (i == 0) {
                Glide.with(getActivity())
                        .load(GlideHelper.getBigImgUrl(tuanInfo.get(0).logo_big))
                        .placeholder(R.drawable.ic_default_person_drawable_middle_corner)
                        .transform(new GlideRoundTransform(getActivity(), 0))
                        .into(mTuanOneOne);
                mTuanNameOneOne.setText(tuanInfo.get(0).name + "");
                mTuanCountOneOne.setText("已有" + tuanInfo.get(0).join_num + "人参加");
                // deposit is divided by 100 in integer arithmetic, so 2550 shows as 25, and number
                // is appended after it.
                mTuanInfoOneOne
                        .setText(tuanInfo.get(0).deposit / 100 + "元  " + tuanInfo.get(0).number
                                + "人");
            } else if (i == 5) {
                Glide.with(getActivity())
                        .load(GlideHelper.getBigImgUrl(tuanInfo.get(5).logo_big))
                        .placeholder(R.drawable.ic_default_person_drawable_middle_corner)
                        .transform(new GlideRoundTransform(getActivity(), 0))
                        .into(mTuanTwoOne);
                mTuanNameTwoOne.setText(tuanInfo.get(5).name + "");
                mTuanCountTwoOne.setText("已有" + tuanInfo.get(5).join_num + "人参加");
                mTuanInfoTwoOne
                        .setText(tuanInfo.get(5).deposit / 100 + "元  " + tuanInfo.get(5).number
                                + "人");
            } else {
                Glide.with(getActivity())
                        .load(GlideHelper.getBigImgUrl(tuanInfo.get(i).logo))
                        .placeholder(R.drawable.ic_default_person_drawable_middle_corner)
                        .transform(new GlideRoundTransform(getActivity(), 0))
                        .into(mTuanIcon.get(i));
                mTuanName.get(i).setText(tuanInfo.get(i).name + "");
            }
        }
        // This loop covers the slots that have a group. Small slots
        // read their group while binding, while index 0 and 5 read mGroupList only when clicked.
        for (int i = 0; i < mTuanIcon.size() && i < mGroupList.size(); i++) {
            if (i == 0) {
                mTuanOneOne.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // join_group == 1 opens the chat screen with the whole group object;
                        // otherwise the intro screen receives only id and cid.
                        if (mGroupList.get(0).join_group == 1) {
                            mTempIntent = new Intent();
                            mTempIntent.setClass(getActivity(),
                                    ClockChatActivity.class);
                            mTempIntent.putExtra("my_group", mGroupList.get(0));
                            startActivity(mTempIntent);
                        } else {
                            mTempIntent = new Intent(getActivity(),
                                    GroupIntroActivity.class);
                            mTempIntent.putExtra("group_id", mGroupList.get(0).id);
                            mTempIntent.putExtra("cid", mGroupList.get(0).cid);
                            startActivity(mTempIntent);
                        }
                    }
                });
            } else if (i == 5) {
                mTuanTwoOne.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mGroupList.get(5).join_group == 1) {
                            mTempIntent = new Intent();
                            mTempIntent.setClass(getActivity(),
                                    ClockChatActivity.class);
                            mTempIntent.putExtra("my_group", mGroupList.get(5));
                            startActivity(mTempIntent);
                        } else {
                            mTempIntent = new Intent(getActivity(),
                                    GroupIntroActivity.class);
                            mTempIntent.putExtra("group_id", mGroupList.get(5).id);
                            mTempIntent.putExtra("cid", mGroupList.get(5).cid);
                            startActivity(mTempIntent);
                        }
                    }
                });
            } else {
                // Small tiles capture their group and its ids now, so a later refill of mGroupList
                // changes where they lead only once setTuanInfo runs again.
                final int id = mGroupList.get(i).id;
                final int cid = mGroupList.get(i).cid;
                final MyGroup g = mGroupList.get(i);
                mTuanIcon.get(i).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (g.join_group == 1) {
                            mTempIntent = new Intent();
                            mTempIntent.setClass(getActivity(),
                                    ClockChatActivity.class);
                            mTempIntent.putExtra("my_group", g);
                            startActivity(mTempIntent);
                        } else {
                            mTempIntent = new Intent(getActivity(),
                                    GroupIntroActivity.class);
                            mTempIntent.putExtra("group_id", id);
                            mTempIntent.putExtra("cid", cid);
                            startActivity(mTempIntent);
                        }
                    }
                });
            }

        }
    }


    /**
     * Posts the refresh with runOnUiThread so the badge is changed on the main thread, whichever
     * thread delivers the alerts.
     */
    @Override
    public void onAlertReceive(List<EMMessage> messages) {
        getActivity().runOnUiThread(new Runnable() {
            @Override public void run() {
                refreshMyAlertNum();
            }
        });
    }

    /**
     * Reads the new-alert count for this user from the local alerts store. A count of zero or less
     * hides the badge, and an exception leaves the badge as it was.
     */
    private void refreshMyAlertNum(){
        try {
            int count = PersonalAlertsDBManager.getInstance().getNewAlertNum(getActivity(), mUserInfo.id);

            if (count > 0){
                mMessCount.setVisibility(View.VISIBLE);
                mMessCount.setText("" + count);
            } else {
                mMessCount.setVisibility(View.GONE);
            }
        } catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * The no-argument Handler constructor binds to the looper of the thread that builds the
     * fragment. A what=1 message from the ticker scrolls the pager with animation to
     * mCurrentPosition, which onPageSelected may then correct.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                mViewPager.setCurrentItem(mCurrentPosition);
            }
        }
    };
}
