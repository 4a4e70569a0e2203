/*
 * Hosts two tabbed pages, a feed and a same-city list, and keeps the current city shown in the
 * header. On each resume it either reuses the city the user last picked or asks the GaoDe location
 * service once, then posts the found country, province and city to get a city code. The code and
 * name are kept in public static fields and the picked LocationBean is static too, so they outlive
 * this fragment's instances. Tapping the city opens a city picker whose result replaces both.
 */
package com.telderio.mygroup.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.telderio.mygroup.R;
import com.telderio.mygroup.adapter.GroupTuanPagerAdpater;
import com.telderio.sdk.common.bean.LocationBean;
import com.telderio.sdk.common.interfacePack.GaoDeInterface;
import com.telderio.sdk.common.utils.GaoDeLocation;
import com.telderio.sdk.network.NetManager;
import com.telderio.sdk.network.RequestIdManager;
import com.telderio.sdk.network.Result;
import com.telderio.sdk.network.listener.OnNetCallBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class MainClockFragment extends Fragment implements View.OnClickListener,OnNetCallBack {
    /**
     * Holds the instance last made by newInstance.
     */
    public static MainClockFragment fragment;
    private TabLayout mTabLayout;
    private ViewPager mViewPager;
    private List<Fragment> list_fragment = new ArrayList<>();
    private List<String> list_title = new ArrayList<>();
    private GroupTuanPagerAdpater mAdapter;
    private ImageView mSendClock;
    private TextView mLocation;
    /**
     * Static, so a city picked once is reused by later instances and stops further location
     * lookups in onResume.
     */
    private static LocationBean mBean;
    public static int mCurrentCityCode;
    public static String mCurrentCity;
    /**
     * Request code matched in onActivityResult for the city picker.
     */
    private final int  GETCITYCODE=11;//从自定义地址返回
    private String mMapCity,mMapProvince,mMapdistrict,mMapCountry;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_main_clock_fragemnt, container, false);
        initViews(v);
        return v;
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both the request code and the picker's result code must match; any other result leaves
        // the city unchanged.
        if(requestCode==GETCITYCODE&&resultCode==ChooseCityInfoAcrivity.sCHOOSECITY_CODE){
            mBean=(LocationBean) data.getParcelableExtra("locationbean");
            // The bean's code must be a decimal integer string for parseInt.
            mCurrentCityCode=Integer.parseInt(mBean.code);
            mCurrentCity=mBean.name;
            mLocation.setText(mCurrentCity);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // With no picked city the device location is looked up; a lookup with an empty city name
        // is ignored and the header keeps its text.
        if(mBean==null){
            GaoDeLocation.getOnceLocation(getActivity(), new GaoDeInterface() {
                @Override
                public void GaoDeCallBack(AMapLocation aMapLocation) {
                    if(!TextUtils.isEmpty(aMapLocation.getCity())){
                        mMapCity=aMapLocation.getCity();
                        mMapProvince=aMapLocation.getProvince();
                        mMapdistrict=aMapLocation.getDistrict();
                        mMapCountry=aMapLocation.getCountry();
                        getCodeByCityName();
                    }
                }
            });
        }else{
            // A picked city wins over the device location; the static fields and header are
            // refreshed from it on every resume.
            mCurrentCityCode=Integer.parseInt(mBean.code);
            mCurrentCity=mBean.name;
            mLocation.setText(mCurrentCity);
        }

    }
    private void getCodeByCityName(){
        final HashMap<String, String> params = new HashMap<String, String>();
        params.put("country", mMapCountry);
        params.put("province", mMapProvince);
        params.put("city", mMapCity);
        // The reply arrives in networkCallBack under POST_FOR_CITY_GET_CODE.
        NetManager.getInstance().requestPostNetworkData(this, RequestIdManager.POST_FOR_CITY_GET_CODE, null, "https://api.clockgroup.example/v4/users/citycode", params, null);
    }

    private void initViews(View v) {
        mLocation= (TextView) v.findViewById(R.id.location);
        mLocation.setOnClickListener(this);
        mSendClock = (ImageView) v.findViewById(R.id.send_clock);
        mSendClock.setOnClickListener(this);
        mViewPager = (ViewPager) v.findViewById(R.id.viewPager);
        mTabLayout = (TabLayout) v.findViewById(R.id.tabLayout);

        // list_fragment and list_title are matched by index, so the tab titles follow this order.
        // A recreated view keeps the pages made the first time.
        if (list_fragment.isEmpty()) {
            list_fragment.add(ClockListMainFragment.newInstance(0));
            list_fragment.add(TheSameCityFragment.newInstance(0));
            list_title.add("动态");
            list_title.add("同城");
        }
        mTabLayout.setTabMode(TabLayout.MODE_FIXED);//设置tab模式，当前为系统默认模式
        mTabLayout.addTab(mTabLayout.newTab().setText(list_title.get(0)));
        mTabLayout.addTab(mTabLayout.newTab().setText(list_title.get(1)));
        mAdapter = new GroupTuanPagerAdpater(getActivity(),getChildFragmentManager(),list_fragment,list_title);
        mViewPager.setAdapter(mAdapter);
        // setupWithViewPager rebuilds the tabs from the pager's adapter, replacing the two added
        // just above.
        mTabLayout.setupWithViewPager(mViewPager);

    }

    public static MainClockFragment newInstance() {
        Bundle args = new Bundle();
        fragment = new MainClockFragment();
        return fragment;
    }

    @Override
    public void onClick(View v) {
        if(v==mLocation){
            Intent intent=new Intent(getActivity(),ChooseCityInfoAcrivity.class);
            // The result comes back to onActivityResult with request code GETCITYCODE.
            startActivityForResult(intent,GETCITYCODE);
        }else if (v==mSendClock) {
            Intent intent = new Intent(getActivity(), PunchCardActivity.class);
            startActivity(intent);

        }
    }

    @Override
    public void onPreExecute(int requestCode) {

    }

    @Override
    public void networkCallBack(int requestCode, Bundle bundle, Result result) {
        // Only successful replies to the city-code request are handled; anything else leaves the
        // header as it was.
        if(requestCode==RequestIdManager.POST_FOR_CITY_GET_CODE&&result.code==Result.RESPONSE_CODE_SU){
            try {
                JSONObject object=new JSONObject(result.data.toString());
                // The reply is a JSON object whose "code" of 0 means no match, so the city code
                // becomes 0 and the header shows 未知; any other code, e.g. 5, is stored along with
                // its "short_name" as the city.
                if(object.getInt("code")==0){//未搜索
                    mCurrentCityCode=0;
                    mCurrentCity="未知";
                }else{//搜索到准确地址
                    mCurrentCityCode=object.getInt("code");
                    mCurrentCity=object.getString("short_name");
                }
                mLocation.setText(mCurrentCity);
            }catch (Exception es){
                // Malformed JSON or missing keys are only logged, leaving the header as it was.
                es.printStackTrace();
            }
        }
    }
}
