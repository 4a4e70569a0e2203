/*
 * Lists cash coupons with their amount, spending threshold and end date, and reports a tap on a
 * coupon's use button to a listener. The list starts empty, and setData replaces it whole and
 * refreshes the view. The listener must be set through isUseCoupon before a use button is tapped
 * on a coupon with status 0. Amounts and thresholds are divided by 100 before display.
 */
package com.telderio.myprofile.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telderio.myprofile.R;
import com.telderio.sdk.common.bean.CashCouponBean;
import com.telderio.sdk.common.utils.DateUtil;
import com.telderio.sdk.common.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("All")
public class CouponAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater mInflater;
    private List<CashCouponBean> mCashCouponBeanList = new ArrayList<>();
    /**
     * Receives use-button taps. It stays null until isUseCoupon is called.
     */
    private isUse mIsUse;

    public CouponAdapter(Context context){
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }


    @Override
    public int getCount() {
        return mCashCouponBeanList.size() == 0?0:mCashCouponBeanList.size();
    }

    public void isUseCoupon(isUse isUse){
        mIsUse = isUse;
    }

    @Override
    public Object getItem(int position) {
        return mCashCouponBeanList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they change whenever setData swaps in a new list.
        return position;
    }


    public void setData(List<CashCouponBean> cashCouponBeanList){
        // Keeps the caller's list object itself, then asks the list view to redraw.
        mCashCouponBeanList = cashCouponBeanList;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Declared final so the click listener below captures the coupon of this row.
        final CashCouponBean bean= mCashCouponBeanList.get(position);
        if (convertView == null){
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_coupon,parent,false);
            holder.mMoney = (TextView) convertView.findViewById(R.id.text_money);
            holder.mSoule = (TextView) convertView.findViewById(R.id.soule);
            holder.mTextTitle = (TextView) convertView.findViewById(R.id.text_title);
            holder.mValidate = (TextView) convertView.findViewById(R.id.term_of_validity);
            holder.mImmediateUse = (TextView) convertView.findViewById(R.id.immediate_use);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Appending an empty string turns the quotient into the displayed text.
        holder.mMoney.setText(bean.getMoney()/100 +"");
        // A threshold under 100 cents becomes 0 here, and the "满N可用" text is cleared.
        if ((bean.getSoule()/100) != 0) {
            holder.mSoule.setText("满" + (bean.getSoule() / 100) + "可用");
        } else {
            holder.mSoule.setText("");
        }
        String endDate = DateUtil.getYmdDate_CN(bean.getEnd_time());
        holder.mValidate.setText("有效期至" + endDate);
        // A new listener is attached on every bind, so a recycled row always acts on the coupon it
        // currently shows.
        holder.mImmediateUse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only status 0 counts as usable, and it calls the listener with code 0. Any other
                // status shows a short toast instead.
                if (bean.getStatus() == 0){
                    mIsUse.code(0);
                }else {
                    ToastUtil.showToastShort(mContext,"暂时不满足使用条件");
                }
            }
        });
        return convertView;
    }
    public class ViewHolder{
        private TextView mMoney;
        private TextView mSoule;
        private TextView mTextTitle;
        private TextView mValidate;
        private TextView mImmediateUse;
    }

   /**
    * Callback for the use button. The click handler always passes 0 as code.
    */
   public interface isUse{
       void code(int code);
   }


}
