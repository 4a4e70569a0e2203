/*
 * Shows a ranked list of award winners with an avatar, nickname, rank and prize amount. setData
 * copies the entries into the adapter's own list. getView fills each row, numbering the rank from
 * the position and turning the summoney string into a two-decimal amount after dividing it by 100.
 */
package com.telderio.mygroup.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.telderio.mygroup.Bean.IntroduceTuanAwards;
import com.telderio.mygroup.R;
import com.telderio.sdk.common.BaseApplication;
import com.telderio.sdk.common.glide.GlideHelper;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class IntroduceTuanAwardsAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<IntroduceTuanAwards> list = new ArrayList<>();

    public IntroduceTuanAwardsAdapter(Context context) {
        this.mContext = context;
    }

    /**
     * A null or empty list leaves the current entries in place, but the view is still told to
     * refresh.
     */
    public void setData(ArrayList<IntroduceTuanAwards> awardsLists) {
        if (awardsLists != null && awardsLists.size() != 0) {

            // The adapter's own list is cleared and refilled from the caller's, so the caller's
            // list is never emptied.
            this.list.clear();
            this.list.addAll(awardsLists);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row gets its holder here; the tag is read back below for both new and reused rows.
        if (convertView == null) {
            ViewHolder holder=new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_introduce_awards,null);
            holder.mNickName= (TextView) convertView.findViewById(R.id.nickname);
            holder.mPosition= (TextView) convertView.findViewById(R.id.position);
            holder.mAwards= (TextView) convertView.findViewById(R.id.awards);
            holder.mIcon= (ImageView) convertView.findViewById(R.id.icon);
            convertView.setTag(holder);
        }
        ViewHolder holder= (ViewHolder) convertView.getTag();
        holder.mNickName.setText(list.get(position).getNickname());
        // Ranks start at 1, so position 0 shows "1"; the string concatenation keeps setText from
        // treating the int as a resource id.
        holder.mPosition.setText(""+(position+1));
        // getSummoney must parse as a number, or NumberFormatException is thrown. With the "0.00"
        // pattern, "12345" shows "123.45" and "50" shows "0.50".
        String award = new DecimalFormat("0.00").format(Double.parseDouble(list.get(position).getSummoney()) / 100);
        holder.mAwards.setText("获奖金："+award+"元");
        // The placeholder and the error image are the same drawable, so a row whose avatar fails
        // to load still shows the default icon.
        Glide.with(BaseApplication.getAppInstance()).load(GlideHelper.getSmallImgUrl(list.get(position).getHeadimgurl()))
                .placeholder(R.drawable.ic_default_person_drawable_middle_corner)
                .error(R.drawable.ic_default_person_drawable_middle_corner)
                .into(holder.mIcon);
        return convertView;
    }

    class ViewHolder{
        private TextView mNickName;
        private TextView mPosition;
        private TextView mAwards;
        private ImageView mIcon;
    }
}
