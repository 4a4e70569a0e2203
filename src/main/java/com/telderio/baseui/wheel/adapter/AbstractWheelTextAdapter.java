/*
 * A WheelViewAdapter base that fills every item, the empty one included, from one layout resource,
 * writing text into the text view with the given id; subclasses supply getItemText and the item
 * count.
 */
package com.telderio.baseui.wheel.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel adapter whose items are one layout with a text view; subclasses give the count and
 * each item's text.
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {

    private final LayoutInflater mInflater;
    private final int mItemResource;
    private final int mItemTextResource;
    private final List<DataSetObserver> mObservers = new ArrayList<DataSetObserver>();

    protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource) {
        mInflater = LayoutInflater.from(context);
        mItemResource = itemResource;
        mItemTextResource = itemTextResource;
    }

    protected abstract CharSequence getItemText(int index);

    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        // A given convertView is reused; otherwise the layout is inflated with parent only for its
        // layout params, not attached to it.
        View view = convertView != null ? convertView : mInflater.inflate(mItemResource, parent, false);
        ((TextView) view.findViewById(mItemTextResource)).setText(getItemText(index));
        return view;
    }

    @Override
    public View getEmptyItem(View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : mInflater.inflate(mItemResource, parent, false);
        ((TextView) view.findViewById(mItemTextResource)).setText("");
        return view;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        // Observers are kept in a list in registration order; the same observer can be added
        // twice, and remove drops only its first entry.
        mObservers.add(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        mObservers.remove(observer);
    }
}
