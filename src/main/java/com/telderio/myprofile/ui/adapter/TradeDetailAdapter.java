/*
 * Lists money transactions, each with an amount, a type label, an optional group name and an
 * optional time. The amount is divided by 100 and shown with two decimals. The label comes from
 * trade_type; for TRADE_TYPE_TIXIAN it also depends on status, and that type turns the amount
 * green. appendData adds to the list given to the constructor and refreshes the view.
 */
package com.telderio.myprofile.ui.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telderio.myprofile.R;
import com.telderio.myprofile.ui.model.TradeInfo;

import java.text.DecimalFormat;
import java.util.List;

public class TradeDetailAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mInflater;
    private List<TradeInfo> mList;

    public TradeDetailAdapter(Context context,
                              List<TradeInfo> data) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mList = data;
    }

    public void appendData(List<TradeInfo> data) {
        mList.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final TradeInfo tradeInfo = mList.get(position);

        if (convertView == null) {
            // Recycled rows are reused as they are, and the four child views are found again on
            // each bind.
            convertView = mInflater.inflate(R.layout.item_trade, parent, false);
        }

        TextView tvNum = (TextView) convertView.findViewById(R.id.trade_amount);
        TextView tvType = (TextView) convertView.findViewById(R.id.trade_type);
        TextView tvGroup = (TextView) convertView.findViewById(R.id.trade_group);
        TextView tvTime = (TextView) convertView.findViewById(R.id.trade_time);

        // Divides in double, then narrows to float. An amount of 30000 shows as "300.00" and an
        // amount of 1 as "0.01".
        float money_yuan = (float) (tradeInfo.amount * 1.0 / 100);
        DecimalFormat df = new DecimalFormat("0.00");

        tvNum.setText(mContext.getString(R.string.trade_detail_with_yuan,
                df.format(money_yuan)));

        // 默认展示的颜色，提现时改为绿色
        tvNum.setTextColor(ContextCompat.getColor(mContext,
                R.color.black));

        // The color is reset to black on every bind before this chain runs. This way a recycled
        // row that last showed a TRADE_TYPE_TIXIAN record in green returns to black.
        if (tradeInfo.trade_type == TradeInfo.TRADE_TYPE_JIAONA_BAOZHENGJIN) {
            tvType.setText(mContext.getString(R.string.trade_detail_type_jiaona_baozhengjin));
        } else if (tradeInfo.trade_type == TradeInfo.TRADE_TYPE_TUIHUAN_BAOZHENGJIN) {
            tvType.setText(mContext.getString(R.string.trade_detail_type_tuihuan_baozhengjin));
        } else if (tradeInfo.trade_type == TradeInfo.TRADE_TYPE_CHONGZHI) {
            tvType.setText(mContext.getString(R.string.trade_detail_type_chongzhi));
        } else if (tradeInfo.trade_type == TradeInfo.TRADE_TYPE_TUANCHONGZHI) {
            tvType.setText(mContext.getString(R.string.trade_detail_type_tuanchongzhi));
        } else if (tradeInfo.trade_type == TradeInfo.TRADE_TYPE_TIXIAN) {
            // The label for this type depends on status: failed, finished and still-going each
            // have their own string.
            if (tradeInfo.status == TradeInfo.TRADE_STATUS_FAILED) {
                tvType.setText(mContext.getString(R.string.trade_detail_type_tixian_FAILED));
            } else if (tradeInfo.status == TradeInfo.TRADE_STATUS_FINISH) {
                tvType.setText(mContext.getString(R.string.trade_detail_type_tixian_FINISH));
            } else if (tradeInfo.status == TradeInfo.TRADE_STATUS_TIXIAN_Going) {
                tvType.setText(mContext.getString(R.string.trade_detail_type_tixian_GOING));
            }
            tvNum.setTextColor(ContextCompat.getColor(mContext,
                    R.color.main_page_bottom_green));
        }


        // An empty group name hides the group view. Otherwise the view is made visible and filled,
        // since a recycled row may have hidden it.
        if (TextUtils.isEmpty(tradeInfo.gname)) {
            tvGroup.setVisibility(View.GONE);
        } else {
            tvGroup.setVisibility(View.VISIBLE);
            tvGroup.setText(tradeInfo.gname);
        }

        // create_time is shown exactly as stored, with no reformatting. An empty value hides the
        // view.
        if (!TextUtils.isEmpty(tradeInfo.create_time)) {
            tvTime.setText(tradeInfo.create_time);
            tvTime.setVisibility(View.VISIBLE);
        } else {
            tvTime.setVisibility(View.GONE);
        }

        return convertView;
    }

}
