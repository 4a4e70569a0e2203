/*
 * Lets the user pick a city from an alphabetically grouped list and returns the chosen
 * LocationBean under the "locationbean" extra with result code sCHOOSECITY_CODE. An empty search
 * downloads the full city list. The network callback flattens that list into mLocationLists and
 * calls setData, which builds mNewLocationLists with single-letter header rows and records in
 * selector where each letter's rows begin. A non-empty search filters mLocationLists locally and
 * sends the matches through the same setData path. A side letter bar, built once the window gets
 * focus, scrolls the list on touch, and a one-time location request fills in the current city.
 */
package com.telderio.mygroup.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.telderio.mygroup.R;
import com.telderio.mygroup.adapter.LocationIndexAdapter;
import com.telderio.sdk.common.bean.LocationBean;
import com.telderio.sdk.common.interfacePack.GaoDeInterface;
import com.telderio.sdk.common.ui.BaseActivity;
import com.telderio.sdk.common.utils.ContactsStringHelper;
import com.telderio.sdk.common.utils.GaoDeLocation;
import com.telderio.sdk.common.utils.ToastUtil;
import com.telderio.sdk.common.utils.VGson;
import com.telderio.sdk.network.NetManager;
import com.telderio.sdk.network.Result;
import com.telderio.sdk.network.listener.OnNetCallBack;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;

public class ChooseCityInfoAcrivity extends BaseActivity implements View.OnClickListener, OnNetCallBack {

    private RelativeLayout mClose;
    private TextView mCurrentCity;
    private EditText mSearch;
    private RelativeLayout mReGetCity;

    /**
     * These three lists are static, so all instances share them and they outlive one screen.
     * mLocationLists holds the full downloaded list, mTempLocationLists the search matches, and
     * mNewLocationLists the rows the adapter shows, headers included.
     */
    private static ArrayList<LocationBean> mLocationLists = new ArrayList<LocationBean>();
    private static ArrayList<LocationBean> mTempLocationLists = new ArrayList<LocationBean>();
    private static ArrayList<LocationBean> mNewLocationLists = new ArrayList<LocationBean>();
    /**
     * Maps each letter to the earliest row index in mNewLocationLists whose short_name heads with
     * it; rebuilt by every setData call.
     */
    private HashMap<String, Integer> selector;
    /**
     * Twenty-seven entries, "#" then A to Z, in the order the side bar draws them; the touch
     * handler maps a vertical offset to an index in this array.
     */
    private String[] indexStr = { "#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q",
            "R", "S", "T", "U", "V", "W", "X", "Y","Z" };
    private LinearLayout layoutIndex;
    private TextView tv_show;
    private ListView listView;
    /**
     * Height in pixels of one letter in the side bar.
     */
    private int height;
    /**
     * Set once the side bar is built, so the letters are added only once even though focus changes
     * repeatedly.
     */
    private boolean flag = false;
    private LocationIndexAdapter adapter;

    public static final int sCHOOSECITY_CODE = 123;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.action_choose_city_info);
        initView();

    }



    private void initView() {
        mClose = (RelativeLayout) findViewById(R.id.close);
        mClose.setOnClickListener(this);

        mCurrentCity = (TextView) findViewById(R.id.current_city);
        mSearch = (EditText) findViewById(R.id.search);

        // The city is shown only if the location callback reports a non-empty one; otherwise the
        // text view keeps its layout text.
        GaoDeLocation.getOnceLocation(this, new GaoDeInterface() {
            @Override
            public void GaoDeCallBack(AMapLocation aMapLocation) {
                if(!TextUtils.isEmpty(aMapLocation.getCity())){
                    mCurrentCity.setText(aMapLocation.getCity());
                }
            }
        });

        mCurrentCity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every city whose name contains the displayed text sets the result and calls
                // finish, so this only works once mLocationLists has been loaded.
                for (LocationBean s : mLocationLists) {
                    if(s.name.contains(mCurrentCity.getText().toString().trim())) {
                        Intent intent=new Intent();
                        intent.putExtra("locationbean",s);
                        ChooseCityInfoAcrivity.this.setResult(sCHOOSECITY_CODE,intent);
                        finish();
                    }
                }

            }
        });

        mReGetCity = (RelativeLayout) findViewById(R.id.rela_position);
        mReGetCity.setOnClickListener(this);

        layoutIndex= (LinearLayout) findViewById(R.id.layout);
        listView = (ListView) findViewById(R.id.listview);
        tv_show = (TextView) findViewById(R.id.tv);

        tv_show.setVisibility(View.GONE);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows whose short_name is one character are the letter headers built in sortList,
                // so taps on them do nothing.
                if(mNewLocationLists.get(position).short_name.length()!=1){
                    ToastUtil.showToastShort(ChooseCityInfoAcrivity.this,mNewLocationLists.get(position).name);
                    Intent intent=new Intent();
                    intent.putExtra("locationbean",mNewLocationLists.get(position));
                    ChooseCityInfoAcrivity.this.setResult(sCHOOSECITY_CODE,intent);
                    finish();
                }
            }
        });

        mSearch.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down half of Enter runs the search, so one press filters once;
                // returning false leaves the key to the EditText's own handling.
                if(keyCode==KeyEvent.KEYCODE_ENTER &&event.getAction() == KeyEvent.ACTION_DOWN) {
                    InputMethodManager imm =(InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
                    loadData(mSearch.getText().toString().trim());
                }
                return false;
            }
        });

        mSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Clearing the box restores the full list by requesting it again from the server
                // rather than reusing mLocationLists.
                if(TextUtils.isEmpty(mSearch.getText())){
                    loadData("");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // On first load, an empty query asks the server for the whole list.
        loadData("");


    }

    @Override
    public void onClick(View v) {
        if(v == mClose){
            finish();
        }else if(v == mReGetCity){
            GaoDeLocation.getOnceLocation(this, new GaoDeInterface() {
                @Override
                public void GaoDeCallBack(AMapLocation aMapLocation) {
                    if(!TextUtils.isEmpty(aMapLocation.getCity())){
                        mCurrentCity.setText(aMapLocation.getCity());
                        ToastUtil.showToastShort(ChooseCityInfoAcrivity.this,"当前位置获取成功");
                    }
                }
            });
        }
    }

    public void loadData(String text){
        if(TextUtils.isEmpty(text)){
            // The reply arrives in networkCallBack, which hides the loading view shown next.
            NetManager.getInstance().requestGetNetworkData( ChooseCityInfoAcrivity.this,POST_GET_CITYLIST, null, "https://api.sample-host.example/v4/users/citylist");
            showLoadingView();

        }else{
            try {
                mTempLocationLists.clear();
                // Matching is a plain substring test of the full name against the downloaded list.
                // When nothing matches, only the toast appears and the list keeps its previous
                // rows.
                for (LocationBean s : mLocationLists) {
                    if(s.name.contains(text)) {
                        mTempLocationLists.add(s);
                    }
                }
                if(mTempLocationLists.size() ==0 ){
                    ToastUtil.showToastShort(this,"未搜索到该城市信息");
                }else{
                    setData(mTempLocationLists);
                }


            } catch (NullPointerException e) {

            }

        }
    }

    private void setData(ArrayList<LocationBean> lists) {

        // Cleared first because sortList only appends to it.
        mNewLocationLists.clear();

        String[] strArray = sortIndex(lists);

        sortList(strArray);

        // 集合禁止重复放入。
        selector = new HashMap<String, Integer>();
        for (int j = 0; j < indexStr.length; j++) {// 循环字母表,找出mNewLocationLists中对应字母的位置
            for (int i = 0; i < mNewLocationLists.size(); i++) {
                // Letters are scanned in indexStr order, and the containsKey check keeps only the
                // earliest row found for each letter.
                if (ContactsStringHelper.getHeadChar(mNewLocationLists.get(i).short_name).equals(indexStr[j])) {
                    if (!selector.containsKey(indexStr[j])) {
                        selector.put(indexStr[j], i);
                    }
                }
            }
        }
        adapter = new LocationIndexAdapter(ChooseCityInfoAcrivity.this, mNewLocationLists);
        listView.setAdapter(adapter);
    }

    /**
     * Walks the sorted strings from sortIndex. Each one-character string becomes a header bean
     * carrying only short_name. Each longer string adds every city in mLocationLists whose code
     * occurs inside it, so cities follow the order of their sorted strings.
     */
    private void sortList(String[] strArray) {


        for (int i = 0; i < strArray.length; i++) {
            if(strArray[i].length()!=1){
                for (int j = 0; j < mLocationLists.size(); j++) {

                    if(strArray[i].contains(mLocationLists.get(j).code.toString())){
                        mNewLocationLists.add(mLocationLists.get(j));
                    }
                }
            }else {
                LocationBean  locationBean=new LocationBean();
                locationBean.short_name=strArray[i];
                mNewLocationLists.add(locationBean);
            }
        }
    }


    // 重写onWindowFocusChanged(得到控件的宽和高)
    public void onWindowFocusChanged(boolean hasFocus) {

        // layoutIndex是字母表的 LinearLayout控件
        if (!flag) {
            // A bar measured at 540 pixels gives 540 / 27 = 20 pixels per letter; the measured
            // height is only known after layout, which is why this waits for window focus.
            height = layoutIndex.getMeasuredHeight() / indexStr.length;// 获得每个字母的高度
            getIndexView();// 调用getIndexView()(生成字母表并设置触摸监听)
            flag = true;
        }
    }

    /**
     * @描述 把集合的前面的名字都变成拼音
     * @param sortList
     * @return 返回一个已经排序好的字符串数组 sortListAlpha
     *
     */
    public String[] sortIndex(ArrayList<LocationBean> sortList) {
        String sortListAlpha[] = null;
        TreeSet<String> tsSet = new TreeSet<String>();
        for (LocationBean city : sortList) {
            tsSet.add(city.initial);
        }/**
         * 1.通过重组函数TreeSet<String>来实体化对象tsSet，即可去掉重复字母，又达到排序功能
         * TreeSet<>():根据其元素的自然顺序进行排序， TreeSet<String>表元素的类,符合字母排序
         */

        sortListAlpha = new String[sortList.size() + tsSet.size()];
        int i = 0;
        for (String str : tsSet)// 2.遍历TreeSet<String>集合,把它放在数组中
        {
            sortListAlpha[i] = str;
            i++;
        }
        String test[] = new String[sortList.size()];// 临时数组

        // Each city becomes the pinyin of its short name followed by its code, so the string still
        // identifies the city after sorting and sortList can find it again by code.
        for (int j = 0; j < sortList.size(); j++) {
            test[j] = (ContactsStringHelper.getPingYin(sortList.get(j).short_name.toString()) + sortList
                    .get(j).code);// 把指定的的内容放到test数组中
        }

        System.arraycopy(test, 0, sortListAlpha, tsSet.size(), test.length);// 重组
        // Case-insensitive order puts a one-letter initial such as "B" before any string starting
        // with b, because a prefix sorts first. Headers therefore land ahead of their cities
        // whenever a city's initial matches the first letter of its pinyin.
        Arrays.sort(sortListAlpha, String.CASE_INSENSITIVE_ORDER);// 排序

        return sortListAlpha;
    }

    /**
     * 获得索引字母控件的布局 LinearLayout ，并设置相应的监控
     *
     */

    public void getIndexView() {
        // Every letter gets the same fixed height, so touch offsets divide evenly into letters.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, height);
        for (int i = 0; i < indexStr.length; i++) {
            final TextView tv = new TextView(this);
            tv.setLayoutParams(params);
            tv.setText(indexStr[i]);
            tv.setPadding(10, 0, 10, 0);
            layoutIndex.addView(tv);
            // The listener sits on the whole bar, not on each letter, and works out the letter
            // from the touch position.
            layoutIndex.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    float y = event.getY();// 点击纵坐标
                    // With 20-pixel letters, y = 95 gives index 4, which is "D". A slight drag
                    // above the bar, such as y = -5, truncates toward zero to index 0, and
                    // anything past the bottom fails the bounds check.
                    int index = (int) (y / height);// 点击位置对应的字母下标
                    if (index > -1 && index < indexStr.length) {// 防止越界

                        String key = indexStr[index];

                        // selector is null until the first setData, and letters with no cities
                        // have no key, so touches on them leave the list where it is.
                        if (selector != null && selector.containsKey(key)) {
                            int pos = selector.get(key);
                            // Header views shift adapter positions, so their count is added to
                            // reach the same row.
                            if (listView.getHeaderViewsCount() > 0) {// 防止ListView有标题栏
                                listView.setSelectionFromTop(pos + listView.getHeaderViewsCount(), 0);
                            } else {
                                listView.setSelectionFromTop(pos, 0);// 滑动到对应位置

                            }
                            tv_show.setVisibility(View.VISIBLE);
                            tv_show.setText(indexStr[index]);
                        }
                    }

                    // The background change runs on every event, even out of bounds; the preview
                    // letter shows once a letter matches and hides on release.
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            layoutIndex.setBackgroundColor(Color.parseColor("#D3D3D3"));

                            break;
                        case MotionEvent.ACTION_UP:
                            // The alpha byte 00 makes this color fully transparent, clearing the
                            // pressed shade.
                            layoutIndex.setBackgroundColor(Color.parseColor("#00ff0000"));
                            tv_show.setVisibility(View.GONE);
                            break;

                        default:
                            break;
                    }
                    return true;
                }
            });
        }
    }


    @Override
    public void onPreExecute(int requestCode) {

    }

    @Override
    public void networkCallBack(int requestCode, Bundle extras, Result result) {
        switch (requestCode){
            case POST_GET_CITYLIST:
                if(result.code == Result.RESPONSE_CODE_SU){
                    try {
                        // The data is parsed as a JSON array whose elements are themselves arrays
                        // of cities, hence the List<LocationBean[]> type; the groups are flattened
                        // in order into mLocationLists.
                        JSONArray jsonArray = new JSONArray(result.data.toString());
                        Type type = new TypeToken<List<LocationBean[]>>() {
                        }.getType();

                        List<LocationBean[]> locationList = VGson.getGson().fromJson(
                                jsonArray.toString(), type);
                        // A null or empty parse leaves the previous mLocationLists untouched and
                        // only shows a toast.
                        if(locationList != null && locationList.size() != 0){
                            mLocationLists.clear();
                            for (LocationBean[] loca: locationList) {
                                for (LocationBean lo: loca) {
                                    mLocationLists.add(lo);
                                }
                            }

                            setData(mLocationLists);
                        }else{
                            ToastUtil.showToastShort(this,"城市信息不存在，请稍后重试");
                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }else{
                    ToastUtil.showToastShort(this,result.message);
                }
                break;
        }
        // Runs after every callback, success or failure, to end the loading view shown by
        // loadData.
        hideLoadingView();
    }

}
