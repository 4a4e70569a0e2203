/*
 * Shows the user's groups in two tabs, all groups and those not yet clocked in, plus a badge with
 * a count of rewards records. Each resume first shows the count cached in SharedPrefManager, then
 * asks the server for the current count, shows it and writes it back to the cache. Opening the
 * rewards page clears the cached count.
 */
package com.telderio.mygroup.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telderio.mygroup.R;
import com.telderio.mygroup.adapter.GroupTuanPagerAdpater;
import com.telderio.sdk.common.SharedPrefManager;
import com.telderio.sdk.common.bean.UserInfo;
import com.telderio.sdk.common.ui.BaseActivity;
import com.telderio.sdk.network.NetManager;
import com.telderio.sdk.network.Result;
import com.telderio.sdk.network.listener.OnNetCallBack;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * @描述 我的团页面
 */
public class MyGroupActivity extends BaseActivity implements View.OnClickListener,OnNetCallBack {

    private TabLayout mTabLayout;
    private ViewPager mViewPager;
    private List<Fragment> list_fragment = new ArrayList<>();
    private List<String> list_title = new ArrayList<>();
    private GroupTuanPagerAdpater mAdapter;
    private ImageView mBack;
    private TextView mCheckNumTv;
    private RelativeLayout mRewards;
    private UserInfo mUserInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_group);
        initView();
        initData();
    }

    private void initData() {
        // Read here and used by onResume to put the user's id in the request.
        mUserInfo= SharedPrefManager.getInstance().getUserInfo();
        if(mUserInfo!=null&&mUserInfo.id>0){

        }
    }

    private void initView() {
        mBack= (ImageView) findViewById(R.id.left_back);
        mBack.setOnClickListener(this);
        mRewards= (RelativeLayout) findViewById(R.id.rewards);
        mRewards.setOnClickListener(this);
        mCheckNumTv=(TextView)findViewById(R.id.group_check_num);
        mViewPager=(ViewPager)findViewById(R.id.viewPager);
        mTabLayout=(TabLayout) findViewById(R.id.tabLayout);

        // Both tabs use the same fragment class and differ only in the argument 0 or 1, paired by
        // index with the titles below.
        list_fragment.add(MyGroupDaKaFragemnt.newInstance(0));
        list_fragment.add(MyGroupDaKaFragemnt.newInstance(1));
        list_title.add("全部团");
        list_title.add("未打卡");
        mTabLayout.setTabMode(TabLayout.MODE_FIXED);//设置tab模式，当前为系统默认模式
        mTabLayout.addTab(mTabLayout.newTab().setText(list_title.get(0)));
        mTabLayout.addTab(mTabLayout.newTab().setText(list_title.get(1)));
        mAdapter = new GroupTuanPagerAdpater(this,getSupportFragmentManager(),list_fragment,list_title);
        mViewPager.setAdapter(mAdapter);
        mTabLayout.setupWithViewPager(mViewPager);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The cached count gives a badge before the server reply arrives; zero or less hides it
        // while keeping its space.
        int records= SharedPrefManager.getInstance().getRewardsNum();
        if(records>0){
            mCheckNumTv.setVisibility(View.VISIBLE);
            mCheckNumTv.setText(""+records);
        }else{
            mCheckNumTv.setVisibility(View.INVISIBLE);
        }
        // 137 is the request code networkCallBack matches; the loading view is hidden when any
        // callback arrives.
        NetManager.getInstance().requestGetNetworkData(this,137,null,"https://api.clockgroup.example/v4/group/me?uid=" +  mUserInfo.id);

        showLoadingView();
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.left_back) {
            finish();
        }
        if(viewId==R.id.rewards){
            // Clearing the cache first means the badge is hidden when this page resumes, until the
            // server reply sets it again.
            SharedPrefManager.getInstance().setRewardsNum(0);
            Intent intent=new Intent(this,RewardsActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public void onPreExecute(int requestCode) {

    }

    @Override
    public void networkCallBack(int requestCode, Bundle bundle, Result result) {
        // Failed requests skip the update, and the loading view is still hidden below.
        if(requestCode==137&&result.code==Result.RESPONSE_CODE_SU){
            try {
                JSONObject object=new JSONObject(result.data.toString());
                // optInt gives 0 when "records" is missing or not a number, which hides the badge;
                // e.g. 3 shows "3".
                int records=object.optInt("records");
                if(records>0){
                    mCheckNumTv.setVisibility(View.VISIBLE);
                    mCheckNumTv.setText(""+records);
                }else{
                    mCheckNumTv.setVisibility(View.INVISIBLE);
                }
                // Stores the server count so the next resume starts from it.
                SharedPrefManager.getInstance().setRewardsNum(records);
            }catch (Exception es){
                es.printStackTrace();
            }
        }
        hideLoadingView();
    }

}
