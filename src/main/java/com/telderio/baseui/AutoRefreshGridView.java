package com.telderio.baseui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.GridView;

/**
 * A grid that asks for its next page when scrolled to the bottom; after a failure the next
 * scroll to the bottom asks again, after noMoreData it no longer asks.
 */
public class AutoRefreshGridView extends GridView implements AbsListView.OnScrollListener {

    private AutoRefreshListView.RefreshCallBack mCallBack;
    private int mState = AutoRefreshListView.STATE_IDLE;

    public AutoRefreshGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnScrollListener(this);
    }

    public void setCallBack(AutoRefreshListView.RefreshCallBack callBack) {
        mCallBack = callBack;
    }

    public void loadComplete() {
        mState = AutoRefreshListView.STATE_IDLE;
    }

    public void noMoreData() {
        mState = AutoRefreshListView.STATE_NO_MORE;
    }

    public void loadingFail() {
        mState = AutoRefreshListView.STATE_FAIL;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_IDLE && mCallBack != null && getCount() > 0
                && (mState == AutoRefreshListView.STATE_IDLE || mState == AutoRefreshListView.STATE_FAIL)
                && getLastVisiblePosition() >= getCount() - 1) {
            mState = AutoRefreshListView.STATE_LOADING;
            mCallBack.onRefreshing();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
