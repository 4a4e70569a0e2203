/*
 * Shows group members as rows with an avatar and nickname, plus a "none" marker whose visibility
 * applies to every row alike. The member list from the constructor is kept by reference, and
 * appendData adds to that same list. getHeight works out a pixel height from the count, for five
 * members per 90dp row.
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
import com.telderio.mygroup.model.ClockMember;
import com.telderio.sdk.common.BaseApplication;
import com.telderio.sdk.common.glide.GlideHelper;
import com.telderio.sdk.common.glide.GlideRoundTransform;
import com.telderio.sdk.common.utils.DensityUtil;

import java.util.List;

/**
 * 团成员适配器
 */
public class MemberAdapter extends BaseAdapter {

    private List<ClockMember> mMembers;
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * A single flag for the whole adapter, not per member. setMemberNone does not notify, so the
     * change shows on the next getView.
     */
    boolean isMemberNone = false;

    public MemberAdapter(Context context, List<ClockMember> members) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mMembers = members;
    }

    public void appendData(List<ClockMember> data) {
        // Appends to the caller's list object, so the caller sees the new members too. That list
        // must not be null.
        mMembers.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mMembers.size();
    }

    @Override
    public Object getItem(int position) {
        return mMembers.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the member's id as the row id, so ids follow members rather than positions.
        return mMembers.get(position).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ClockMember member = (ClockMember) getItem(position);
        final ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();

            // Inflating against the parent with attachToRoot false keeps the layout params from
            // item_member.
            convertView = mInflater.inflate(R.layout.item_member, parent, false);
            holder.memberIcon = convertView.findViewById(R.id.member_icon);
            holder.memberName = convertView.findViewById(R.id.member_nickname);
            holder.memberNone = convertView.findViewById(R.id.member_none);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // A non-empty avatar URL loads its small variant, rounded, with the default drawable as
        // placeholder and on error. An empty one loads the default drawable so a recycled row is
        // reset.
        if (!TextUtils.isEmpty(member.headimgurl)) {
            Glide.with(BaseApplication.getAppInstance())
                    .load(GlideHelper.getSmallImgUrl(member.headimgurl))
                    .placeholder(R.drawable.ic_default_person_drawable_middle_corner)
                    .error(R.drawable.ic_default_person_drawable_middle_corner)
                    .transform(new GlideRoundTransform(mContext))
                    .into(holder.memberIcon);
        } else {
            Glide.with(BaseApplication.getAppInstance())
                    .load(R.drawable.ic_default_person_drawable_middle_corner)
                    .placeholder(R.drawable.ic_default_person_drawable_middle_corner)
                    .into(holder.memberIcon);
        }
        if (isMemberNone) {
            holder.memberNone.setVisibility(View.VISIBLE);
        } else {
            holder.memberNone.setVisibility(View.GONE);
        }
        holder.memberName.setText(member.nickname);
        return convertView;
    }

    class ViewHolder {
        ImageView memberIcon;
        TextView memberName;
        ImageView memberNone;
    }

    public void setMemberNone(boolean isNone) {
        isMemberNone = isNone;
    }


    public int getHeight() {
        int graphHeight = 0;
        // With no members, the height is 0 and no division is done.
        if (getCount() == 0) {
            graphHeight = 0;
        } else {
            int settingScale = 5;

            // Rows of five, rounded up. For 7 members, 7 / 5f = 1.4, ceil gives 2, and the result
            // is 2 × dip2px(90). For exactly 5 members it is 1 × dip2px(90).
            float dif = getCount() / (float) settingScale;

            graphHeight = (int) Math.ceil(dif) * DensityUtil.dip2px(mContext, 90);
        }

        return graphHeight;
    }

}
