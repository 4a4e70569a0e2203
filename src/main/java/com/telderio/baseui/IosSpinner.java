/*
 * A text view that acts as a drop-down: init builds a ListView of the given strings inside a
 * PopupWindow, and showWindow opens it under an anchor. A pick sets the label text, closes the
 * popup and tells the listener. init must run before showWindow, since the popup is made there.
 */
package com.telderio.baseui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.telderio.R;

import java.util.List;

/**
 * A label that drops down a list of choices under an anchor; the label shows the choice made.
 * Positions are counted from 1: the first item is position 1.
 */
public class IosSpinner extends TextView implements AdapterView.OnItemClickListener {

    public interface OnSpinnerItemClickListener {
        void OnSpinnerItemClick(AdapterView<?> parent, View view, int position, long id);
    }

    private List<String> mItems;
    private PopupWindow mPopup;
    /**
     * Holds 1 until an item is picked, so getSelectedItemPosition returns 1 before any choice is
     * made.
     */
    private int mSelected = 1;
    private OnSpinnerItemClickListener mListener;

    public IosSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(Context context, List<String> items) {
        mItems = items;
        ListView list = new ListView(context);
        list.setAdapter(new ArrayAdapter<String>(context, R.layout.item_ios_spinner, items));
        list.setOnItemClickListener(this);
        list.setBackgroundColor(getResources().getColor(R.color.white));
        mPopup = new PopupWindow(list, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A background drawable is set so that, with outside touch on, a touch outside the popup
        // closes it.
        mPopup.setBackgroundDrawable(new ColorDrawable(0));
        mPopup.setOutsideTouchable(true);
    }

    public void showWindow(View anchor) {
        mPopup.showAsDropDown(anchor);
    }

    public int getSelectedItemPosition() {
        return mSelected;
    }

    public void setOnSpinnerItemClickListener(OnSpinnerItemClickListener listener) {
        mListener = listener;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list gives 0-based positions and the stored one is 1-based: a click on the first row
        // stores 1, while the listener below still gets position 0.
        mSelected = position + 1;
        setText(mItems.get(position));
        mPopup.dismiss();
        if (mListener != null) {
            mListener.OnSpinnerItemClick(parent, view, position, id);
        }
    }
}
