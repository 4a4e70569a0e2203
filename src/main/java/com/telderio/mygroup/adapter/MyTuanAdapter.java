/*
 * Shows a list of MyGroup objects in item_my_group rows, with logo, name, member counts, unread
 * and @-message markers, and a status badge chosen from clock_code. setList keeps the caller's
 * list and refreshes, and getView binds one position at a time. The clock_code switch picks which
 * of the seal or nolevae images is visible, or hides both.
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
import com.telderio.sdk.db.model.MyGroup;

import java.util.List;

public class MyTuanAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mInflater;
    private List<MyGroup> mMyGroupList;
    private int type;

    public MyTuanAdapter(Context context, int type) {
        this.mContext = context;
        mInflater = LayoutInflater.from(context);
        this.type = type;
    }

    /**
     * Keeps the given list by reference without copying. Passing null empties the view, since
     * getCount then returns 0.
     */
    public void setList(List<MyGroup> mMyGroupList) {
        this.mMyGroupList = mMyGroupList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mMyGroupList == null ? 0 : mMyGroupList.size();
    }

    @Override
    public Object getItem(int position) {
        return mMyGroupList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are the group ids, so the list must not be null while rows are being asked for.
        return mMyGroupList.get(position).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Each call inflates a row from item_my_group and builds its holder from the new view.
        View view = mInflater.inflate(R.layout.item_my_group, parent, false);
        ViewHolder viewHolder = null;
        if (view != null) {
            viewHolder = new ViewHolder();
            viewHolder.groupName = view.findViewById(R.id.group_name);
            viewHolder.groupPersonNum = view.findViewById(R.id.group_person_num);
            viewHolder.aite = view.findViewById(R.id.aite);
            viewHolder.groupIcon = view.findViewById(R.id.group_icon);
            viewHolder.newIcon = view.findViewById(R.id.news_icon);
            viewHolder.seal = view.findViewById(R.id.seal);
            viewHolder.nolevae = view.findViewById(R.id.nolevae);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        MyGroup myGroup = mMyGroupList.get(position);
        //displayImage 头像
        if (!TextUtils.isEmpty(myGroup.logo)) {
            Glide.with(BaseApplication.getAppInstance()).load(GlideHelper.getSmallImgUrl(myGroup.logo))
                    .placeholder(R.drawable.ic_default_person_drawable_middle_corner)
                    .transform(new GlideRoundTransform(mContext))
                    .into(viewHolder.groupIcon);
        } else {
            Glide.with(BaseApplication.getAppInstance())
                    .load(R.drawable.ic_default_person_drawable_middle_corner)
                    .placeholder(R.drawable.ic_default_person_drawable_middle_corner)
                    .centerCrop()
                    .into(viewHolder.groupIcon);
        }

        viewHolder.groupName.setText(myGroup.name);
        // clock_num fills the first placeholder of group_person_des and join_num the second.
        viewHolder.groupPersonNum.setText(mContext.getString(R.string.group_person_des, myGroup.clock_num, myGroup.join_num));
        if (myGroup.hasUnreadMsg) {
            viewHolder.newIcon.setVisibility(View.VISIBLE);
        } else {
            viewHolder.newIcon.setVisibility(View.GONE);
        }
        //at信息
        if (!TextUtils.isEmpty(myGroup.unReadMsg)) {
            viewHolder.aite.setVisibility(View.VISIBLE);
            viewHolder.aite.setText(myGroup.unReadMsg);
        } else {
            viewHolder.aite.setVisibility(View.GONE);
        }
        // Both badges are set in every branch, so a row never keeps a badge from a previous state:
        // 3017 shows only seal, 3006, 3008 and 3018 show only nolevae, and any other code hides
        // both.
        switch (myGroup.clock_code) {
            case 3017:
                viewHolder.seal.setVisibility(View.VISIBLE);
                viewHolder.nolevae.setVisibility(View.GONE);
                break;
            case 3006:
            case 3008:
            case 3018:
                viewHolder.seal.setVisibility(View.GONE);
                viewHolder.nolevae.setVisibility(View.VISIBLE);
                break;
            default:
                viewHolder.seal.setVisibility(View.GONE);
                viewHolder.nolevae.setVisibility(View.GONE);
                break;
        }

        return view;
    }

    public class ViewHolder {
        ImageView groupIcon;
        TextView groupName;
        TextView groupPersonNum;
        TextView aite;
        ImageView newIcon;
        ImageView seal;
        ImageView nolevae;
    }
}
