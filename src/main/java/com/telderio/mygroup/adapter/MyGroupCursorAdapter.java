/*
 * Binds rows of a group database cursor to item_my_group rows showing logo, name, member counts,
 * an unread marker, an @-message text and a seal. newView inflates a row and caches its views in a
 * ViewHolder tag, and bindView reads each cursor row into a MyGroup and fills those views. The
 * type given at construction decides for all rows whether the seal shows. The cursor's columns
 * must match the MyGroupDBManager column names.
 */
package com.telderio.mygroup.adapter;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.telderio.mygroup.R;
import com.telderio.sdk.common.BaseApplication;
import com.telderio.sdk.common.PalLog;
import com.telderio.sdk.common.glide.GlideHelper;
import com.telderio.sdk.common.glide.GlideRoundTransform;
import com.telderio.sdk.db.MyGroupDBManager;
import com.telderio.sdk.db.model.MyGroup;

public class MyGroupCursorAdapter extends CursorAdapter {

    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Set only by the three-argument constructor. The two-argument one leaves it 0, which shows
     * the seal on every row.
     */
    private int type;

    public MyGroupCursorAdapter(Context context, Cursor c, int type) {
        // Passing false turns off auto-requery, so the adapter only changes when a new cursor is
        // supplied through the CursorAdapter API.
        super(context, c, false);
        this.type = type;
        this.mContext = context;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public MyGroupCursorAdapter(Context context, Cursor c) {
        super(context, c, false);
        this.mContext = context;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Called only when the framework has no recycled row. The holder stored in the tag is what
        // bindView reads back.
        View view = mInflater.inflate(R.layout.item_my_group, parent, false);
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.groupName = view.findViewById(R.id.group_name);
        viewHolder.groupPersonNum = view.findViewById(R.id.group_person_num);
        viewHolder.aite = view.findViewById(R.id.aite);
        viewHolder.groupIcon = view.findViewById(R.id.group_icon);
        viewHolder.newIcon = view.findViewById(R.id.news_icon);
        viewHolder.seal = view.findViewById(R.id.seal);
        view.setTag(viewHolder);
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        final ViewHolder viewHolder = (ViewHolder) view.getTag();
        MyGroup myGroup = new MyGroup();
        // Each column index is looked up by name on every bind. A name missing from the cursor
        // gives -1, and the read then fails.
        myGroup.id = cursor.getInt(cursor.getColumnIndex(MyGroupDBManager.GROUP_ID));
        myGroup.logo = cursor.getString(cursor.getColumnIndex(MyGroupDBManager.LOGO));
        myGroup.name = cursor.getString(cursor.getColumnIndex(MyGroupDBManager.NAME));
        myGroup.join_num = cursor.getInt(cursor.getColumnIndex(MyGroupDBManager.JOIN_NUM));
        myGroup.clock_num = cursor.getInt(cursor.getColumnIndex(MyGroupDBManager.CLOCK_NUM));
        myGroup.unReadMsg = cursor.getString(cursor.getColumnIndex(MyGroupDBManager.UNREAD_MSG));
        // The stored flag is an integer, and only 1 counts as unread. For example, 0 or 2 both
        // hide the new icon.
        myGroup.hasUnreadMsg = 1 == cursor.getInt(cursor.getColumnIndex(MyGroupDBManager.HAS_UNREAD));
        myGroup.clock_code = cursor.getInt(cursor.getColumnIndex(MyGroupDBManager.CLOCK_CODE));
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
        // The group_person_des format receives clock_num first and join_num second, so the
        // placeholders in that string must keep this order.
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
        // Type 0 shows the seal on every row whatever the clock_code, and any other type hides it
        // on every row.
        if (type == 0) {
            PalLog.i("<<<", myGroup.clock_code + "");
            int clock_code = myGroup.clock_code;
            viewHolder.seal.setVisibility(View.VISIBLE);
        } else {
            viewHolder.seal.setVisibility(View.GONE);
        }
    }

    public class ViewHolder {
        ImageView groupIcon;
        TextView groupName;
        TextView groupPersonNum;
        TextView aite;
        ImageView newIcon;
        ImageView seal;
    }

}
