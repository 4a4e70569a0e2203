/*
 * Coupon list screen. onCreate finds the views and attaches a CouponAdapter to the list. Every
 * onResume, including the first, shows a loading view and requests the coupon list, so returning
 * from the exchange screen refreshes the list. A successful response is parsed into CashCouponBean
 * objects for the adapter; any other response shows the server message as a toast. When the
 * adapter reports code 0, the screen opens another module's activity by class name and closes.
 */
package com.telderio.myprofile.ui.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telderio.myprofile.R;
import com.telderio.myprofile.ui.adapter.CouponAdapter;
import com.telderio.myprofile.ui.net.NetConstants;
import com.telderio.sdk.common.bean.CashCouponBean;
import com.telderio.sdk.common.ui.BaseActivity;
import com.telderio.sdk.common.utils.ToastUtil;
import com.telderio.sdk.common.utils.VGson;
import com.telderio.sdk.network.NetManager;
import com.telderio.sdk.network.Result;
import com.telderio.sdk.network.listener.OnNetCallBack;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class CouponActivity extends BaseActivity implements OnNetCallBack {
    private TextView mExchange;
    private ImageView mBack;
    private ListView mListview;
    private CouponAdapter mCashCouponAdapter;
    /**
     * Starts as an empty list so the field is never null; after a non-empty response it points at
     * the newly parsed list.
     */
    private List<CashCouponBean> mCashCouponBeanList=new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon);
        // initViews must run before initData, because initData sets the adapter on mListview,
        // which initViews finds.
        initViews();
        initData();

    }

    private void initData() {
        mCashCouponAdapter=new CouponAdapter(this);
        mListview.setAdapter(mCashCouponAdapter);
        // The adapter calls back with an int code. Only 0 navigates away; any other code is
        // ignored.
        mCashCouponAdapter.isUseCoupon(new CouponAdapter.isUse() {
            @Override
            public void code(int code) {
                if(code==0){
                    Intent intent=new Intent();
                    intent.setClassName(CouponActivity.this, "com.telderio.mygroup.ui.MyGroupTuijianActivity");
                    startActivity(intent);
                    finish();
                }
            }
        });
    }

    private void getData() {
        showLoadingView();
        // This activity receives the callback. The bare GET_TICKET_LIST is the request code echoed
        // back to networkCallBack, while NetConstants.GET_TICKET_LIST is the URL with the same
        // name.
        NetManager.getInstance().requestGetNetworkData(this, GET_TICKET_LIST, null, NetConstants.GET_TICKET_LIST);
    }

    @Override
    protected void onResume() {
        super.onResume();
        getData();
    }

    private void initViews() {
        mExchange = (TextView) findViewById(R.id.exchange);
        mBack = (ImageView)findViewById(R.id.left_back);
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mExchange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //兑换优惠券
                Intent intent = new Intent(CouponActivity.this, ExchangeCashCouponActivity.class);
                startActivity(intent);
            }
        });
        mListview = (ListView) findViewById(R.id.cash_coupon_listview);
    }

    @Override
    public void onPreExecute(int requestCode) {

    }

    @Override
    public void networkCallBack(int requestCode, Bundle params, Result result) {
        // Both the request code and the success code must match. Any other case, including a
        // failed ticket request, goes to the toast branch.
        if(requestCode==GET_TICKET_LIST&&result.code==Result.RESPONSE_CODE_SU){
            try {
                // The data is turned into a string and parsed as a JSON array before Gson maps it.
                // A non-array body throws JSONException, which is printed and leaves the list as
                // it was.
                JSONArray res = new JSONArray(result.data.toString());
                Type listType = new TypeToken<List<CashCouponBean>>() { }.getType();
                List<CashCouponBean> list = VGson.getGson().fromJson(res.toString(), listType);
                // An empty array leaves the adapter showing its previous data.
                if(list.size()!=0){
                    mCashCouponBeanList.clear();
                    mCashCouponBeanList=list;
                    mCashCouponAdapter.setData(mCashCouponBeanList);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else{
            ToastUtil.showToastShort(this,result.message);
        }
        // Runs after both branches and after a caught JSONException, and dismisses the loading
        // view that getData showed.
        hideLoadingView();
    }
}
