/*
 * Keeps its own list of fans, to which appendData adds each page, and binds each row's nickname
 * and avatar, reusing the row view it is given.
 */
package com.telderio.myprofile.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.telderio.myprofile.R;
import com.telderio.myprofile.ui.model.Fans;
import com.telderio.sdk.common.BaseApplication;
import com.telderio.sdk.common.glide.GlideHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of a following or followers list: avatar and nickname.
 */
public class FansAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    /**
     * Starts empty and only grows: appendData adds to the end, and nothing here removes entries.
     */
    private List<Fans> mList = new ArrayList<>();

    public FansAdapter(Context context, List<Fans> list) {
        mInflater = LayoutInflater.from(context);
        appendData(list);
    }

    public void appendData(List<Fans> list) {
        // A null page adds nothing, but observers are still notified.
        if (list != null) {
            mList.addAll(list);
        }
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
        // The row id is the fan's own id, not the position.
        return mList.get(position).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is refilled below, so every field is set on every call.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_fans, parent, false);
        }
        Fans fans = mList.get(position);
        ((TextView) convertView.findViewById(R.id.user_name)).setText(fans.nickname);
        // Loading with the application context ties the request to the app's lifecycle rather than
        // to the screen. The same default picture shows while loading and when the load fails.
        Glide.with(BaseApplication.getAppInstance())
                .load(GlideHelper.getSmallImgUrl(fans.headimgurl))
                .placeholder(R.drawable.ic_default_person_drawable_middle_corner)
                .error(R.drawable.ic_default_person_drawable_middle_corner)
                .centerCrop()
                .into((ImageView) convertView.findViewById(R.id.head_icon_iv));
        return convertView;
    }
}
