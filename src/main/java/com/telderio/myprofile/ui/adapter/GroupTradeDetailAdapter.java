/*
 * Shows a group's reward records as rows, each marked either as a bonus or as a punishment, with
 * an amount and an optional date. appendData adds records to the same list the constructor
 * received, so the caller's list grows with it, and then refreshes the view. Rows reuse the
 * recycled view but look up their child views again on each bind.
 */
package com.telderio.myprofile.ui.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telderio.myprofile.R;
import com.telderio.sdk.common.bean.RewardInfo;
import com.telderio.sdk.common.utils.DateUtil;

import java.text.DecimalFormat;
import java.util.List;

public class GroupTradeDetailAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mInflater;
    private List<RewardInfo> mList;

    public GroupTradeDetailAdapter(Context context,
                                   List<RewardInfo> data) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mList = data;
    }

    public void appendData(List<RewardInfo> data) {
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
        final RewardInfo tradeInfo = mList.get(position);

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_group_trade, parent, false);
        }

        TextView tvType = (TextView) convertView.findViewById(R.id.trade_type);
        ImageView imgType = (ImageView) convertView.findViewById(R.id.ic_type);
        TextView tvTime = (TextView) convertView.findViewById(R.id.trade_time);
        TextView tvNum = (TextView) convertView.findViewById(R.id.trade_amount);
        // The stored money is divided by 100 and printed with two decimals. For example, money
        // 1999 gives 19.99 and money 5 gives 0.05.
        float money_yuan = tradeInfo.money / 100f;
        DecimalFormat df = new DecimalFormat("0.00");

        // Any type other than TYPE_BONUS is shown as a punishment. Icon, label, amount text and
        // color are set in both branches, so a recycled row keeps nothing from its previous
        // record.
        if (tradeInfo.type == RewardInfo.TYPE_BONUS) {
            tvType.setText(mContext.getString(R.string.group_trade_bonus));
            tvNum.setText(mContext.getString(R.string.trade_detail_no_yuan_bonus,
                    df.format(money_yuan)));
            tvNum.setTextColor(ContextCompat.getColor(mContext,
                    R.color.group_trade_detail_bonus));
            imgType.setImageResource(R.drawable.ic_bonus);
        } else {
            tvType.setText(mContext.getString(R.string.group_trade_punish));
            tvNum.setText(mContext.getString(R.string.trade_detail_no_yuan_punish,
                    df.format(money_yuan)));
            imgType.setImageResource(R.drawable.ic_punish);
            tvNum.setTextColor(ContextCompat.getColor(mContext, R.color.black));
        }

        // The time is parsed with a full date-time pattern and reprinted with only year, month and
        // day. An empty value hides the time view.
        if (!TextUtils.isEmpty(tradeInfo.clock_time)) {
            String createTime = DateUtil.dateToString(
                    DateUtil.stringtoDate(tradeInfo.clock_time, "yyyy-MM-dd HH:mm:ss"),
                    "yyyy-MM-dd");
            tvTime.setText(createTime);
            tvTime.setVisibility(View.VISIBLE);
        } else {
            tvTime.setVisibility(View.GONE);
        }
        return convertView;
    }

}
