/*
 * Builds and drives the user's own profile tab: a pull-to-zoom scroll view whose header shows the
 * avatar, name, location, signature, gender and counts, and whose content rows open other screens.
 * Profile data is shown first from the cached user in SharedPrefManager, then re-requested from
 * the server on creation and on each resume; networkCallBack writes the fresh copy back to the
 * cache and redraws the views. Two badges are kept current: the unread-conversation count arrives
 * as a ProfileEventBean over EventBus, and the system-alert count is read from
 * SystemAlertsDBManager on resume and whenever MessageManager reports new alerts. Every
 * subscription is opened in one lifecycle callback and closed in its mirror (start/stop,
 * resume/pause).
 */
package com.telderio.myprofile.ui.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.telderio.myprofile.R;
import com.telderio.myprofile.ui.entry.ProfileEventBean;
import com.telderio.myprofile.ui.model.Fans;
import com.telderio.myprofile.ui.pulltozoomview.PullToZoomScrollViewEx;
import com.telderio.sdk.common.PalLog;
import com.telderio.sdk.common.SharedPrefManager;
import com.telderio.sdk.common.bean.UserInfo;
import com.telderio.sdk.common.glide.GlideHelper;
import com.telderio.sdk.common.manager.MessageManager;
import com.telderio.sdk.common.receiver.AlertReceiver;
import com.telderio.sdk.common.ui.BaseActivity;
import com.telderio.sdk.common.utils.ToastUtil;
import com.telderio.sdk.common.utils.UiUtils;
import com.telderio.sdk.db.SystemAlertsDBManager;
import com.telderio.sdk.network.NetManager;
import com.telderio.sdk.network.Result;
import com.telderio.sdk.network.listener.OnNetCallBack;
import com.hyphenate.chat.EMMessage;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MyProfileFragment extends Fragment implements OnNetCallBack, View.OnClickListener, AlertReceiver {

    private static final String TAG = MyProfileFragment.class.getSimpleName();

    /**
     * Static handle to the instance most recently built by newInstance; each call overwrites it.
     */
    public static MyProfileFragment fragment;
    /**
     * Request code used when the edit-profile screen is launched for a result.
     */
    private static final int UPDATE_USERINFO = 1001;

    private View mHeadView;
    private View mZoomView;
    private View mContentView;

    private ImageView mHeadIconIv;
    private ImageView mSexIv;
    private TextView mUserNameTv;
    private TextView mLocationTv;
    private TextView mUserDesTv;
    private RelativeLayout mEditProfileTv;
    private TextView mFocusNumTv;
    private TextView mClockNumTv;
    private TextView mFocusedNumTv;
    private RelativeLayout mAlertLayout;
    private RelativeLayout mVaultLayout;
    private RelativeLayout mCashCouponLayout;
    private RelativeLayout mSettingsLayout;
    private RelativeLayout mMessageLayout;
    private RelativeLayout mShareLayout;
    private LinearLayout mTextMeFans;
    private LinearLayout mTextFansMe;

    private TextView mAlertNumTv;
    private LinearLayout mTrendsLayout;
    private TextView mTxtUnreadConvNum;
    private UserInfo mUserInfo;

    private View mRootView;
    private LinearLayout linroot;


    private PullToZoomScrollViewEx scrollView;

    /**
     * create the fragment,initial attribute
     */
    public static MyProfileFragment newInstance() {
        Bundle args = new Bundle();
        fragment = new MyProfileFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null root, so the container argument is not used and the fragment
        // manager attaches the returned view itself.
        mRootView = LayoutInflater.from(getActivity()).inflate(R.layout.activity_pull_to_zoom_scroll_view, null);

        // Must run before initViews, because initViews looks up widgets inside the header and
        // content views that this call inflates.
        loadViewForCode(mRootView);
        scrollView = (PullToZoomScrollViewEx) mRootView.findViewById(R.id.scroll_view);
        DisplayMetrics localDisplayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(localDisplayMetrics);
        int mScreenHeight = localDisplayMetrics.heightPixels;
        int mScreenWidth = localDisplayMetrics.widthPixels;
        // Header height is 8/11 of the screen width; for a 1080-pixel-wide screen, 1080 / 11.0 =
        // 98.18, times 8 = 785.45, truncated to 785 pixels.
        LinearLayout.LayoutParams headerLayoutParams = new LinearLayout.LayoutParams(mScreenWidth, (int) (8 * (mScreenWidth / 11.0F)));
        scrollView.setHeaderLayoutParams(headerLayoutParams);
        // initViews has to come before initData, since refreshInfoViews writes into the widgets
        // that initViews finds.
        initViews();
        initData();
        return mRootView;
    }


    @Override
    public void onStart() {
        super.onStart();
        // Registered here and unregistered in onStop so each register is paired; EventBus refuses
        // a second registration of the same subscriber.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Delivered on the main thread, so the badge can be touched directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ProfileEventBean bean) {
        int number = bean.getCount();
        // Zero hides the unread badge; 1 to 99 are shown as-is, and anything larger, e.g. 150, is
        // shown as "99+".
        if (number == 0) {
            mTxtUnreadConvNum.setVisibility(View.GONE);
        } else {
            if (number > 99) {
                mTxtUnreadConvNum.setText("99+");
            } else {
                mTxtUnreadConvNum.setText(String.valueOf(number));
            }
            mTxtUnreadConvNum.setVisibility(View.VISIBLE);
        }
    }

    private void loadViewForCode(View mRootView) {
        PullToZoomScrollViewEx scrollView = (PullToZoomScrollViewEx) mRootView.findViewById(R.id.scroll_view);
        // Each part is inflated detached (null parent, attachToRoot false), so the scroll view
        // becomes its parent when it is handed over below.
        mHeadView = LayoutInflater.from(getActivity()).inflate(R.layout.profile_head_view, null, false);
        mZoomView = LayoutInflater.from(getActivity()).inflate(R.layout.profile_zoom_view, null, false);
        mContentView = LayoutInflater.from(getActivity()).inflate(R.layout.profile_content_view, null, false);
        scrollView.setHeaderView(mHeadView);
        scrollView.setZoomView(mZoomView);
        scrollView.setScrollContentView(mContentView);
    }

    /**
     * 查找控件
     */
    private void initViews() {
        mHeadIconIv = (ImageView) mHeadView.findViewById(R.id.head_icon_iv);
        mUserNameTv = (TextView) mHeadView.findViewById(R.id.user_name);
        mSexIv = (ImageView) mHeadView.findViewById(R.id.sex_iv);
        mLocationTv = (TextView) mHeadView.findViewById(R.id.location);
        mUserDesTv = (TextView) mHeadView.findViewById(R.id.user_des);
        mFocusNumTv = (TextView) mHeadView.findViewById(R.id.focus_num);
        mClockNumTv = (TextView) mHeadView.findViewById(R.id.clock_num);
        mFocusNumTv.setOnClickListener(this);
        mEditProfileTv = (RelativeLayout) mHeadView.findViewById(R.id.edit_profile_tv);
        mEditProfileTv.setOnClickListener(this);
        mFocusedNumTv = (TextView) mHeadView.findViewById(R.id.focused_num);
        mFocusedNumTv.setOnClickListener(this);
        mAlertLayout = (RelativeLayout) mContentView.findViewById(R.id.alert_layout);
        mAlertLayout.setOnClickListener(this);
        mVaultLayout = (RelativeLayout) mContentView.findViewById(R.id.vault_layout);
        mVaultLayout.setOnClickListener(this);
        mSettingsLayout = (RelativeLayout) mContentView.findViewById(R.id.settings_layout);
        mSettingsLayout.setOnClickListener(this);
        mMessageLayout = (RelativeLayout) mContentView.findViewById(R.id.message_layout);
        mMessageLayout.setOnClickListener(this);
        mCashCouponLayout = (RelativeLayout) mContentView.findViewById(R.id.cash_coupon_layout);
        mCashCouponLayout.setOnClickListener(this);
        mShareLayout = (RelativeLayout) mContentView.findViewById(R.id.share_layout);
        mShareLayout.setOnClickListener(this);
        mTextMeFans = (LinearLayout) mHeadView.findViewById(R.id.lin1);
        mTextMeFans.setOnClickListener(this);
        mTextFansMe = (LinearLayout) mHeadView.findViewById(R.id.lin2);
        mTextFansMe.setOnClickListener(this);
        mTrendsLayout = (LinearLayout) mHeadView.findViewById(R.id.lin3);
        mTrendsLayout.setOnClickListener(this);
        mAlertNumTv = (TextView) mContentView.findViewById(R.id.new_alert_num_tv);
        mTxtUnreadConvNum = (TextView) mContentView.findViewById(R.id.new_message_num_tv);
    }

    private void initData() {
        // Shows the cached profile at once; the request below later replaces both the cache and
        // the views through networkCallBack.
        mUserInfo = SharedPrefManager.getInstance().getUserInfo();
        refreshInfoViews(mUserInfo);
        String url = "https://api.service.example/v4/users/detail?uid=" + mUserInfo.id;
        NetManager.getInstance().requestGetNetworkData(this, GET_USER_INFO_REQUEST, null, url);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The alert badge and the profile are refreshed on every resume, so both are brought up to
        // date whenever the user comes back to this tab.
        refreshSystemAlert();
        // Added here and removed in onPause, so alerts are only delivered while the fragment is in
        // the foreground.
        MessageManager.getInstance().addAlertListener(this);
        String url = "https://api.service.example/v4/users/detail?uid=" + mUserInfo.id;
        NetManager.getInstance().requestGetNetworkData(this, GET_USER_INFO_REQUEST, null, url);
    }

    @Override
    public void onPause() {
        super.onPause();
        MessageManager.getInstance().removeAlertListener(this);
    }

    @Override
    public void onPreExecute(int requestCode) {

    }

    @Override
    public void networkCallBack(int requestCode, Bundle bundle, Result result) {
        if (GET_USER_INFO_REQUEST == requestCode) {
            // On success the parsed UserInfo becomes the new cached user before the views are
            // redrawn from it.
            if (result.code == Result.RESPONSE_CODE_SU) {
                UserInfo userInfo = result.getBean(UserInfo.class);
                SharedPrefManager.getInstance().setUserInfo(userInfo);
                refreshInfoViews(userInfo);
            } else {
                // The response can arrive after the fragment has left its activity; with no
                // activity, the error is dropped silently.
                if (getActivity() != null) {
                    ((BaseActivity) getActivity()).handleError(result.code);
                    ToastUtil.showToastShort(getActivity(), result.message);
                }
            }
        }
    }

    private void refreshInfoViews(final UserInfo userInfo) {
        mUserNameTv.setText(userInfo.nickname);
        mLocationTv.setText(userInfo.city);
        mUserDesTv.setText(userInfo.signature);
        // When called from initData inside onCreateView the fragment's view is not yet attached,
        // so isVisible is false and only the text fields are filled; the avatar is loaded once a
        // response arrives while the fragment is on screen.
        if (isVisible()) {
            Glide.with(getActivity()).load(GlideHelper.getSmallImgUrl(userInfo.headimgurl)).asBitmap().placeholder(R.drawable.white_camera).error(R.drawable.white_camera).centerCrop().into(new BitmapImageViewTarget(mHeadIconIv) {
                @Override
                protected void setResource(Bitmap resource) {
                    // Glide delivers the bitmap later, when the fragment may already be detached;
                    // the bitmap is wrapped in a circular drawable only while an activity and its
                    // resources are still available.
                    if (getActivity() != null && getActivity().getResources() != null) {
                        RoundedBitmapDrawable circularBitmapDrawable =
                                RoundedBitmapDrawableFactory.create(getActivity().getResources(), resource);
                        circularBitmapDrawable.setCircular(true);
                        mHeadIconIv.setImageDrawable(circularBitmapDrawable);
                    }
                }
            });
        }

        // Appending "" turns the numeric counts into strings, so setText shows the number rather
        // than treating it as a resource id.
        mFocusNumTv.setText(userInfo.favorites + "");
        mFocusedNumTv.setText(userInfo.fans + "");
        mClockNumTv.setText(userInfo.clocks + "");
        // A sex of 0 hides the icon, 1 shows the male icon, and any other value shows the female
        // icon.
        if (0 == userInfo.sex) {
            mSexIv.setVisibility(View.GONE);
        } else {
            mSexIv.setVisibility(View.VISIBLE);
            if (1 == userInfo.sex) {
                mSexIv.setImageResource(R.drawable.icon_male);
            } else {
                mSexIv.setImageResource(R.drawable.icon_female);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Views are matched by identity against the fields set in initViews; a view that matches
        // none of them does nothing.
        if (v == mAlertLayout) {
            Intent intent = new Intent(getActivity(), SystemAlertActivity.class);
            startActivity(intent);
        } else if (v == mSettingsLayout) {
            Intent intent = new Intent(getActivity(), SettingsActivity.class);
            startActivity(intent);
        } else if (v == mVaultLayout) {
            Intent intent = new Intent(getActivity(), VaultActivity.class);
            startActivity(intent);
        } else if (v == mEditProfileTv) {
            Intent intent = new Intent(getActivity(), InputProfileActivity.class);
            startActivityForResult(intent, UPDATE_USERINFO);
        } else if (v == mTrendsLayout) {
            Intent intent = new Intent();
            // Opened by class-name string, with the current user's id as "trends_uid", so this
            // module needs no compile-time reference to that activity.
            intent.setClassName(getActivity(), "com.telderio.mygroup.ui.PersonalTrendsActivity");
            intent.putExtra("trends_uid", mUserInfo.id);
            startActivity(intent);
        } else if (v == mMessageLayout) {
            UiUtils.gotoConvasationList(getActivity());
        } else if (v == mTextMeFans || v == mFocusNumTv) {
            Intent intent = new Intent();
            intent.setClass(getActivity(), FansActivity.class);
            intent.putExtra("type", Fans.TYPE_ME_FANS);
            startActivity(intent);
        } else if (v == mTextFansMe || v == mFocusedNumTv) {
            Intent intent = new Intent();
            intent.setClass(getActivity(), FansActivity.class);
            intent.putExtra("type", Fans.TYPE_FANS_ME);
            startActivity(intent);
        } else if (v == mCashCouponLayout) {
            Intent intent = new Intent(getActivity(), CouponActivity.class);
            startActivity(intent);
        } else if (v == mShareLayout) {
            Intent intent = new Intent(getActivity(), ShareUsActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void refreshSystemAlert() {
        try {
            // Counts stored system alerts for the current user; a positive count is shown on the
            // badge, and zero hides it.
            int count = SystemAlertsDBManager.getInstance().getSystemAlertCount(getActivity(), mUserInfo.id);
            if (count > 0) {
                mAlertNumTv.setVisibility(View.VISIBLE);
                mAlertNumTv.setText("" + count);
            } else {
                mAlertNumTv.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAlertReceive(List<EMMessage> messages) {
        PalLog.d(TAG, "onAlertReceive");
        // Badge updates are posted to the UI thread before any view is touched; getActivity() must
        // still be non-null when an alert arrives.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PalLog.d(TAG, "refreshSystemAlert");
                refreshSystemAlert();
            }
        });
    }
}
