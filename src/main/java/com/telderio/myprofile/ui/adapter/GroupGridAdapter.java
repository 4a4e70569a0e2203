/*
 * Binds each group in the caller's list to a grid cell with its name and logo, reusing the cells
 * it is handed.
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
import com.telderio.sdk.common.BaseApplication;
import com.telderio.sdk.common.glide.GlideHelper;
import com.telderio.sdk.db.model.Group;

import java.util.List;

/**
 * Cells of the groups a user has joined: logo and name. The list is the caller's, refilled in place.
 */
public class GroupGridAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    /**
     * This is the caller's own list, not a copy, so after changing it the caller must call
     * notifyDataSetChanged for the grid to redraw. It must not be null, because getCount reads its
     * size.
     */
    private List<Group> mGroups;

    public GroupGridAdapter(Context context, List<Group> groups) {
        mInflater = LayoutInflater.from(context);
        mGroups = groups;
    }

    @Override
    public int getCount() {
        return mGroups.size();
    }

    @Override
    public Object getItem(int position) {
        return mGroups.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Cell ids are the groups' ids, so an id stays with its group when the list is reordered.
        return mGroups.get(position).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A cell is inflated only when no recycled one is given, and name and logo are set on
        // every call.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_group_grid, parent, false);
        }
        Group group = mGroups.get(position);
        ((TextView) convertView.findViewById(R.id.group_name)).setText(group.name);
        // The logo loads through Glide with the application context, and the default person
        // picture shows while loading and if the load fails.
        Glide.with(BaseApplication.getAppInstance())
                .load(GlideHelper.getSmallImgUrl(group.logo))
                .placeholder(R.drawable.ic_default_person_drawable_middle_corner)
                .error(R.drawable.ic_default_person_drawable_middle_corner)
                .centerCrop()
                .into((ImageView) convertView.findViewById(R.id.group_logo));
        return convertView;
    }
}
