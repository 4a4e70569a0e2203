/*
 * Lists cash coupons with their amount, minimum spend, expiry date and a check box. setData
 * replaces both the coupon list and a parallel list of booleans that gives, index for index, which
 * coupons are checked. getView reads both lists, so the boolean list needs at least as many
 * entries as there are coupons. Tapping a check box reports the coupon and its position to the
 * listener, which must be set before any tap; the adapter does not change either list itself.
 */
package com.telderio.mygroup.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.telderio.mygroup.R;
import com.telderio.sdk.common.bean.CashCouponBean;
import com.telderio.sdk.common.utils.DateUtil;

import java.util.ArrayList;
import java.util.List;

public class CouponGroupAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Starts empty, so getCount returns 0 until setData is called.
     */
    private List<CashCouponBean> mCashCouponBeanList = new ArrayList<>();
    private List<Boolean> mIsChooseList = new ArrayList<>();
    private onItemChectListener listener;

    public CouponGroupAdapter(Context context) {
        this.mContext = context;
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {

        return mCashCouponBeanList.size() == 0 ? 0 : mCashCouponBeanList.size();
    }

    @Override
    public Object getItem(int position) {
        return mCashCouponBeanList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    public void setOnItemCheckListener(onItemChectListener listener) {
        this.listener = listener;
    }

    /**
     * Both lists are kept by reference; after changing them, the caller can call
     * notifyDataSetChanged to update the rows.
     */
    public void setData(List<CashCouponBean> cashCouponBeanList, List<Boolean> mIsChooseList) {
        this.mCashCouponBeanList = cashCouponBeanList;
        this.mIsChooseList = mIsChooseList;
        notifyDataSetChanged();
    }

    public class ViewHolder {
        private TextView mMoney;
        private TextView mSoule;
        private TextView mTextTitle;
        private TextView mValidate;
        private CheckBox mCheckBtn;
    }

    public interface onItemChectListener {
        void returnData(CashCouponBean cashCouponBean, int position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        final CashCouponBean bean = mCashCouponBeanList.get(position);
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_cash_coupon, parent, false);
            holder.mMoney = (TextView) convertView.findViewById(R.id.text_money);
            holder.mSoule = (TextView) convertView.findViewById(R.id.soule);
            holder.mTextTitle = (TextView) convertView.findViewById(R.id.text_title);
            holder.mValidate = (TextView) convertView.findViewById(R.id.term_of_validity);
            holder.mCheckBtn = (CheckBox) convertView.findViewById(R.id.check_btn);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The checked state is set on every bind, true or false, so a recycled row never keeps the
        // check of a previous coupon.
        if (mIsChooseList.get(position)) {
            holder.mCheckBtn.setChecked(true);
        } else {
            holder.mCheckBtn.setChecked(false);
        }

        //优惠金额
        holder.mMoney.setText("" + bean.getMoney() / 100);
        //需满足使用的金额
        if (bean.getSoule() / 100 != 0) {
            // The hint shows only when the amount divided by 100 is non-zero.
            holder.mSoule.setText("满" + bean.getSoule() / 100 + "可用");
        } else {
            // Clearing the text stops a reused row from keeping an earlier coupon's hint.
            holder.mSoule.setText("");
        }
        //有效期
        String date = DateUtil.getYmdDate_CN(bean.getEnd_time());
        holder.mValidate.setText("有效期至" + date);

        // The click only reports the tapped coupon; the listener must update the choice list and
        // pass it back through setData.
        holder.mCheckBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.returnData(bean, position);
            }
        });

        return convertView;
    }
}
