/*
 * Shows one row per reward record: the group name, the amount in yuan with two decimals, and a
 * time. A bonus gets its own string and green color, and anything else gets the penalty string in
 * red. Later pages are added with appendData, which grows the list given to the constructor.
 */
package com.telderio.mygroup.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telderio.mygroup.R;
import com.telderio.sdk.common.bean.RewardInfo;

import java.text.DecimalFormat;
import java.util.List;

/**
 * Bonus and penalty rows of all the user's groups. Amounts are in cents.
 */
public class RewardListAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater mInflater;
    private List<RewardInfo> mList;

    public RewardListAdapter(Context context, List<RewardInfo> data) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mList = data;
    }

    /**
     * Adds to the end of the constructor's list in place, so that list must be modifiable; a
     * fixed-size or unmodifiable list throws UnsupportedOperationException.
     */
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
        return mList.get(position).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RewardInfo info = mList.get(position);
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_reward, parent, false);
        }
        TextView name = (TextView) convertView.findViewById(R.id.reward_group);
        TextView money = (TextView) convertView.findViewById(R.id.reward_money);
        TextView time = (TextView) convertView.findViewById(R.id.reward_time);
        name.setText(info.gname);
        // Cents are divided by 100 as a float and formatted with the pattern 0.00, so 1250 gives
        // 12.50, 5 gives 0.05 and 0 gives 0.00.
        String yuan = new DecimalFormat("0.00").format(info.money / 100f);
        // Only TYPE_BONUS counts as a bonus; every other type value falls into the red penalty
        // branch.
        if (info.type == RewardInfo.TYPE_BONUS) {
            money.setText(mContext.getString(R.string.reward_bonus, yuan));
            money.setTextColor(ContextCompat.getColor(mContext, R.color.text_color_green));
        } else {
            money.setText(mContext.getString(R.string.reward_punish, yuan));
            money.setTextColor(ContextCompat.getColor(mContext, R.color.text_color_red));
        }
        // clock_time is shown when present; when it is null or empty, create_time is shown
        // instead.
        time.setText(TextUtils.isEmpty(info.clock_time) ? info.create_time : info.clock_time);
        return convertView;
    }
}
