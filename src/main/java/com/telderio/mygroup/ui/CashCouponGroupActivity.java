/*
 * Shows a list of cash coupons passed in by the caller, lets the user pick at most one, and hands
 * the picked id back. The coupon list and the starting id come from the launching Intent.
 * mIsChooseList is a parallel list of flags, one per coupon, that the adapter draws from. The
 * item-check callback keeps currentId and those flags in step. Both the back image and the back
 * key return currentId under the same extra key with result code 110, and an id of 0 means no
 * coupon is chosen.
 */
package com.telderio.mygroup.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telderio.mygroup.R;
import com.telderio.mygroup.adapter.CouponGroupAdapter;
import com.telderio.sdk.common.bean.CashCouponBean;
import com.telderio.sdk.common.ui.BaseActivity;
import com.telderio.sdk.common.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class CashCouponGroupActivity extends BaseActivity{
    private TextView mExchange;
    private ImageView mBack;

    private List<CashCouponBean> mCashCouponBeanList = new ArrayList<>();//现金券集合
    /**
     * Index i holds whether coupon i is the chosen one, so it must stay the same size as
     * mCashCouponBeanList.
     */
    private List<Boolean> mIsChooseList = new ArrayList<>();

    private ListView mListview;
    private CouponGroupAdapter mCashCouponAdapter;
    private Intent intent;
    private int currentId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon_group);
        intent = getIntent();
        mCashCouponBeanList = intent.getParcelableArrayListExtra("list");
        currentId = intent.getIntExtra("choose_coupon_id", 0);
        // initViews must run first because initData sets the adapter on mListview, which is only
        // looked up there.
        initViews();
        initData();
    }

    private void initData() {
        mIsChooseList.clear();
        // For coupon ids [5,7,9] and a starting currentId of 7, the flags become
        // [false,true,false].
        for (int i = 0; i < mCashCouponBeanList.size(); i++) {
            if(mCashCouponBeanList.get(i).getId() == currentId){
                mIsChooseList.add(true);
            }else{
                mIsChooseList.add(false);
            }
        }
        mCashCouponAdapter = new CouponGroupAdapter(this);
        mListview.setAdapter(mCashCouponAdapter);
        mCashCouponAdapter.setData(mCashCouponBeanList, mIsChooseList);
        mCashCouponAdapter.setOnItemCheckListener(new CouponGroupAdapter.onItemChectListener() {
            @Override
            public void returnData(CashCouponBean mCashCouponBean, int position) {
                // Tapping toggles the choice. With nothing chosen, the tapped coupon becomes
                // chosen. Tapping the chosen one sets currentId back to 0. Tapping another resets
                // every flag to false before setting the new one, so at most one flag is true.
                // From [false,true,false] with id 7, tapping id 9 gives [false,false,true] and
                // currentId 9; tapping it again gives all false and 0.
                if(currentId == 0){
                    currentId = mCashCouponBean.getId();
                    mIsChooseList.set(position, true);
                    mCashCouponAdapter.setData(mCashCouponBeanList, mIsChooseList);
                }else{
                    if(mCashCouponBean.getId() == currentId){
                        currentId = 0;
                        mIsChooseList.set(position, false);
                        mCashCouponAdapter.setData(mCashCouponBeanList, mIsChooseList);
                    }else{
                        currentId = mCashCouponBean.getId();
                        mIsChooseList.clear();
                        for (int j = 0; j < mCashCouponBeanList.size(); j++) {
                            mIsChooseList.add(false);
                        }
                        mIsChooseList.set(position, true);
                        mCashCouponAdapter.setData(mCashCouponBeanList, mIsChooseList);
                    }
                }
            }
        });
    }

    private void initViews() {
        mExchange = ((TextView) findViewById(R.id.exchange));
        mBack = ((ImageView) findViewById(R.id.left_back));
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toast only informs; the result, possibly 0, is still returned and the screen
                // closes.
                if(currentId == 0){
                    ToastUtil.showToastShort(CashCouponGroupActivity.this,"您没有选择使用优惠券");
                }
                intent.putExtra("currendid",currentId);
                setResult(110,intent);
                CashCouponGroupActivity.this.finish();
            }
        });

        mExchange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        mListview = ((ListView) findViewById(R.id.coupon_listview));

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The result is set before finish so the caller receives it.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            if(currentId == 0){
                ToastUtil.showToastShort(this,"您没有选择使用优惠券");
            }
            intent.putExtra("currendid",currentId);
            setResult(110,intent);
            this.finish();
            // For the back key, returning here means super.onKeyDown is never reached.
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
