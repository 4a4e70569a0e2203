/*
 * Reuses the group card list. It keeps a reference to the same list handed to the parent, so
 * setData can refill it in place.
 */
package com.telderio.mygroup.adapter;

import android.content.Context;

import com.telderio.sdk.db.model.Group;
import com.telderio.sdk.db.model.MyGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Group search results, shown as group cards.
 */
public class SearchResultAdapter extends GroupListAdapter {
    private List<Group> mGroups;

    public SearchResultAdapter(Context context) {
        this(context, new ArrayList<Group>());
    }

    private SearchResultAdapter(Context context, List<Group> groups) {
        super(context, groups);
        mGroups = groups;
    }

    /**
     * The shared list is cleared and refilled, not replaced, because the parent still reads from
     * that same object.
     */
    public void setData(List<MyGroup> data) {
        mGroups.clear();
        mGroups.addAll(data);
        notifyDataSetChanged();
    }
}
