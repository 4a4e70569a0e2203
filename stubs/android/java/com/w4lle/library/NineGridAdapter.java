/*
 * Stand-in for the nine-grid library's adapter: the images (links) of one grid and the view of
 * each cell, which the app's NineGridLayoutAdapter makes.
 */
package com.w4lle.library;

import android.content.Context;
import android.view.View;

import java.util.List;

public abstract class NineGridAdapter {
    protected final Context context;
    protected final List<String> list;

    public NineGridAdapter(Context context, List<String> list) {
        this.context = context;
        this.list = list;
    }

    public int getCount() {
        return list == null ? 0 : list.size();
    }

    public String getUrl(int position) {
        return list.get(position);
    }

    /** The cell of position; convertView is a cell this grid showed before, or null. */
    public abstract View getView(int position, View convertView);
}
