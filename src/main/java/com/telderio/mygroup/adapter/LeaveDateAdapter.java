/*
 * Lists weekday names, each paired by index with a flag; a check mark shows only where the flag is
 * exactly 1.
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

/**
 * Weekday rows; a row whose flag is 1 shows its check mark.
 */
public class LeaveDateAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private ArrayList<String> mNames = new ArrayList<>();
    private ArrayList<Integer> mFlags = new ArrayList<>();

    public LeaveDateAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Both lists are kept by reference and should be the same length. Rows are counted from names,
     * so a shorter flags list throws when the extra row is drawn.
     */
    public void setData(ArrayList<String> names, ArrayList<Integer> flags) {
        mNames = names;
        mFlags = flags;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mNames.size();
    }

    @Override
    public Object getItem(int position) {
        return mNames.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_leave_date, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.day_name)).setText(mNames.get(position));
        // INVISIBLE rather than GONE keeps checked and unchecked rows the same width. The
        // visibility is set on every bind, so a recycled row never keeps an old check.
        convertView.findViewById(R.id.day_check).setVisibility(mFlags.get(position) == 1 ? View.VISIBLE : View.INVISIBLE);
        return convertView;
    }
}
