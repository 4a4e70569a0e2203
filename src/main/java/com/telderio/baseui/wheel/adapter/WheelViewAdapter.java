/*
 * Contract for a wheel's item source: an item count, a view for each index, a view for empty slots
 * that may reuse convertView, and registration of observers for data changes.
 */
package com.telderio.baseui.wheel.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

public interface WheelViewAdapter {

	public View getItem(int index, View convertView, ViewGroup parent);
	
	public int getItemsCount();
	
	public View getEmptyItem(View convertView, ViewGroup parent);
	
	public void registerDataSetObserver(DataSetObserver observer);
	
	public void unregisterDataSetObserver(DataSetObserver observer);
}
