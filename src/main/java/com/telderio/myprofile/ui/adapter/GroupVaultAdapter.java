/*
 * Lists group vaults by name and balance, marking in red any group whose balance is below its
 * deposit. Balances are divided by 100 and shown with two decimals.
 */
package com.telderio.myprofile.ui.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telderio.myprofile.R;
import com.telderio.myprofile.ui.model.GroupDepositInfo;

import java.text.DecimalFormat;
import java.util.List;

public class GroupVaultAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mInflater;
    private List<GroupDepositInfo> mList;

    public GroupVaultAdapter(Context context,
                             List<GroupDepositInfo> data) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mList = data;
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
        final GroupDepositInfo tradeInfo = mList.get(position);

        if (convertView == null) {
            // Recycled rows are reused as they are, and the name and money views are found again
            // on each bind.
            convertView = mInflater.inflate(R.layout.item_group_vault, parent, false);
        }

        TextView tvName = (TextView) convertView.findViewById(R.id.group_name);
        tvName.setText(tradeInfo.name);

        TextView tvMoney = (TextView) convertView.findViewById(R.id.group_money);
        // Multiplying by 1.0 makes the division happen in double. A balance of 1250 becomes 12.5
        // and is printed as "12.50".
        float money_yuan = (float) (tradeInfo.balance * 1.0 / 100);
        DecimalFormat df = new DecimalFormat("0.00");
        tvMoney.setText(mContext.getString(R.string.trade_detail_no_yuan, df.format(money_yuan)));

        // A balance of 500 against a deposit of 1000 shows in red, and an equal balance shows in
        // black. Both colors are set explicitly so a recycled row does not keep the red.
        if (tradeInfo.balance < tradeInfo.deposit) {
            tvMoney.setTextColor(ContextCompat.getColor(mContext, R.color.red));
        }else{
            tvMoney.setTextColor(ContextCompat.getColor(mContext, R.color.black));
        }


        return convertView;
    }

}
