/*
 * Backs a city picker list in which one-character short_name entries act as letter headers and
 * longer ones as city rows. Each position picks its layout and holder type from that length, and
 * isEnabled keeps the header rows from being clicked. The list passed to the constructor is used
 * directly, so changes the caller makes to it show up on the next refresh.
 */
package com.telderio.mygroup.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telderio.mygroup.R;
import com.telderio.sdk.common.bean.LocationBean;

import java.util.ArrayList;

public class LocationIndexAdapter extends BaseAdapter {
    private Activity activity;
    private ArrayList<LocationBean> locationInfos;

    public LocationIndexAdapter(Activity activity,
                                ArrayList<LocationBean> locationInfos) {
        super();
        this.activity = activity;
        this.locationInfos = locationInfos;

    }

    @Override
    public int getCount() {

        return locationInfos.size();
    }

    @Override
    public Object getItem(int position) {

        return locationInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        // A short_name of exactly one character, such as "A", marks a header, which is disabled.
        // Any longer name is a selectable city.
        return locationInfos.get(position).short_name.length() != 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View convertview = null;
        View convertView2 = null;
        ViewHolder holder = null;
        ViewHolder2 holder2 = null;

        String item = locationInfos.get(position).short_name;
        LocationBean info = locationInfos.get(position);
        if (convertview != null && convertView2 != null) {
            if (item.length() == 1)
                holder = (ViewHolder) convertview.getTag();
            else
                holder2 = (ViewHolder2) convertView2.getTag();
        } else {
            // The length of short_name decides both the layout and the holder class, so a header
            // and a city never share a row view.
            if (item.length() == 1) {
                holder = new ViewHolder();
                convertview = LayoutInflater.from(activity).inflate(
                        R.layout.item_location_letter_index, null);
                holder.mLetterIndex = (TextView) convertview
                        .findViewById(R.id.indexTv);
                convertview.setTag(holder);
            } else {
                holder2 = new ViewHolder2();
                convertView2 = LayoutInflater.from(activity).inflate(
                        R.layout.item_location_city_index, null);
                holder2.mCityIndex = (TextView) convertView2
                        .findViewById(R.id.city_index);
                convertView2.setTag(holder2);
            }

        }

        if (item.length() == 1) {
            holder.mLetterIndex.setText(info.short_name);
        } else {
            holder2.mCityIndex.setText(info.short_name);
            // City rows are built in convertView2, so the returned reference is switched to it.
            // Letter rows return convertview unchanged.
            convertview = convertView2;
        }

        return convertview;
    }

    class ViewHolder {
        private TextView mLetterIndex;
    }

    class ViewHolder2 {
        private TextView mCityIndex;
    }

}
