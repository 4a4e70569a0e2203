/*
 * Shows each search history keyword as one text row, in whatever order the given list holds.
 */
package com.telderio.mygroup.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telderio.mygroup.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Search history keywords, newest first.
 */
public class SearchRecordAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private List<String> mRecords = new ArrayList<>();

    public SearchRecordAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Replaces the list by reference and redraws; any newest-first order has to come from the
     * caller.
     */
    public void setData(ArrayList<String> records) {
        mRecords = records;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mRecords.size();
    }

    @Override
    public Object getItem(int position) {
        return mRecords.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so a row's id changes whenever the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_search_record, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.record_name)).setText(mRecords.get(position));
        return convertView;
    }
}
