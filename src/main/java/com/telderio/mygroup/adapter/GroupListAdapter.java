/*
 * Lists groups with a round logo, name, member and joined counts, deposit and creation date. The
 * list passed to the constructor is used directly, and appendData adds entries to that same list
 * and refreshes, so the caller's list grows as well. getView fills each row from a Group: it
 * divides the deposit by 100 and shows two decimals, and it reformats the creation time as a
 * dotted date.
 */
package com.telderio.mygroup.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.telderio.mygroup.R;
import com.telderio.sdk.common.BaseApplication;
import com.telderio.sdk.common.glide.GlideHelper;
import com.telderio.sdk.common.glide.GlideRoundTransform;
import com.telderio.sdk.common.utils.DateUtil;
import com.telderio.sdk.db.model.Group;

import java.text.DecimalFormat;
import java.util.List;

/**
 * 团队（群组）适配器
 */
public class GroupListAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * This is the same object the caller passed in; appendData adds to it.
     */
    private List<Group> mGroupList;

    public GroupListAdapter(Context context, List<Group> data) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mGroupList = data;
    }

    /**
     * data must not be null, because a standard list's addAll throws NullPointerException on null.
     */
    public void appendData(List<Group> data) {
        mGroupList.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mGroupList.size();
    }

    @Override
    public Object getItem(int position) {
        return mGroupList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports 0, so ids do not tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Group group = mGroupList.get(position);
        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_group, parent, false);
            holder.groupIcon = (ImageView) convertView.findViewById(R.id.group_icon);
            holder.groupName = (TextView) convertView.findViewById(R.id.group_name);
            holder.groupPersonNum = (TextView) convertView.findViewById(R.id.group_person_num);
            holder.groupJoinNum = (TextView) convertView.findViewById(R.id.group_join_num);
            holder.gourpDeposit = (TextView) convertView.findViewById(R.id.group_deposit);
            holder.groupCreateTime = (TextView) convertView.findViewById(R.id.group_create_time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        if (!TextUtils.isEmpty(group.logo)) {
            // 展示头像图片
            Glide.with(BaseApplication.getAppInstance()).load(GlideHelper.getSmallImgUrl(group.logo))
                    .placeholder(R.drawable.ic_default_person_drawable_middle_corner)
                    .transform(new GlideRoundTransform(mContext))
                    .into(holder.groupIcon);
        } else {
            // Without a logo, the default drawable is center-cropped and not rounded, unlike a
            // loaded logo.
            Glide.with(BaseApplication.getAppInstance()).load(R.drawable.ic_default_person_drawable_middle_corner)
                    .placeholder(R.drawable.ic_default_person_drawable_middle_corner)
                    .centerCrop()
                    .into(holder.groupIcon);
        }

        holder.groupName.setText(group.name);
        // The counts are turned into strings to fill the format resources.
        holder.groupPersonNum.setText(mContext.getString(R.string.group_number, String.valueOf(group.number)));
        holder.groupJoinNum.setText(mContext.getString(R.string.group_joined_number, String.valueOf(group.join_num)));
        // The deposit is divided by 100 in double arithmetic, so 12345 gives 123.45 and 5 gives
        // 0.05; the "0.00" pattern then shows "123.45" and "0.05".
        float money_yuan = (float) (group.deposit * 1.0 / 100);
        DecimalFormat df = new DecimalFormat("0.00");
        holder.gourpDeposit.setText(mContext.getString(R.string.group_deposit, df.format(money_yuan)));
        // create_time is parsed with the full date-time pattern and rewritten as year.month.day,
        // dropping the time of day.
        String createTime = DateUtil.dateToString(DateUtil.stringtoDate(group.create_time, "yyyy-MM-dd HH:mm:ss"), "yyyy.MM.dd");
        holder.groupCreateTime.setText(mContext.getString(R.string.group_create_on, createTime));
        return convertView;
    }

    public final class ViewHolder {
        TextView groupName;
        ImageView groupIcon;
        TextView groupPersonNum;
        TextView groupJoinNum;
        TextView gourpDeposit;
        TextView groupCreateTime;
    }
}
