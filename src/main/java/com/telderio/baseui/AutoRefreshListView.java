/*
 * Paging list: when a scroll stops with the last row in view, it sets itself loading and calls the
 * RefreshCallBack. It then waits for loadComplete, noMoreData, loadingFail or a change in the
 * adapter's data to leave that state. A single footer view shows each state, and showState keeps
 * mState and the footer in step. Only the idle state starts a load by scrolling; the failed state
 * waits for a tap on the footer, and the no-more state never loads again.
 */
package com.telderio.baseui;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telderio.R;

/**
 * A list that asks for its next page when scrolled to the bottom. Its footer shows the state:
 * loading, no more data, or a failure that a tap retries.
 */
public class AutoRefreshListView extends ListView implements AbsListView.OnScrollListener, View.OnClickListener {

    public interface RefreshCallBack {
        void onRefreshing();
    }

    /**
     * Package-private so the grid view in this package uses the same state values.
     */
    static final int STATE_IDLE = 0;
    static final int STATE_LOADING = 1;
    static final int STATE_NO_MORE = 2;
    static final int STATE_FAIL = 3;

    private RefreshCallBack mCallBack;
    private int mState = STATE_IDLE;
    private View mFooter;
    private ProgressBar mFooterProgress;
    private TextView mFooterText;

    public AutoRefreshListView(Context context) {
        this(context, null);
    }

    public AutoRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mFooter = LayoutInflater.from(context).inflate(R.layout.auto_refresh_footer, this, false);
        mFooterProgress = (ProgressBar) mFooter.findViewById(R.id.footer_progress);
        mFooterText = (TextView) mFooter.findViewById(R.id.footer_text);
        mFooter.setOnClickListener(this);
        // The footer is added as not selectable, so taps reach it through its own click listener
        // rather than as a list item click.
        addFooterView(mFooter, null, false);
        setOnScrollListener(this);
        showState(STATE_IDLE);
    }

    /** A page that arrives (the adapter's data changes) ends the loading state too. */
    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                if (mState == STATE_LOADING) {
                    showState(STATE_IDLE);
                }
            }
        });
    }

    public void setCallBack(RefreshCallBack callBack) {
        mCallBack = callBack;
    }

    public void loadComplete() {
        showState(STATE_IDLE);
    }

    public void noMoreData() {
        showState(STATE_NO_MORE);
    }

    public void loadingFail() {
        showState(STATE_FAIL);
    }

    private void showState(int state) {
        mState = state;
        // Progress shows only while loading; the text hides only when idle, so idle keeps its old
        // text but hidden.
        mFooterProgress.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.GONE);
        mFooterText.setVisibility(state == STATE_IDLE ? View.GONE : View.VISIBLE);
        if (state == STATE_LOADING) {
            mFooterText.setText(R.string.load_more_loading);
        } else if (state == STATE_NO_MORE) {
            mFooterText.setText(R.string.load_more_no_more);
        } else if (state == STATE_FAIL) {
            mFooterText.setText(R.string.load_more_fail);
        }
    }

    private void loadMore() {
        if (mCallBack != null) {
            // The state turns to loading before the callback runs, so a scroll that stops during
            // the load cannot ask for the same page twice.
            showState(STATE_LOADING);
            mCallBack.onRefreshing();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // getCount includes header and footer rows: with one footer and no data the count is 1,
        // which is not greater than 1, so an empty list never asks for more.
        if (scrollState == SCROLL_STATE_IDLE && mState == STATE_IDLE
                && getLastVisiblePosition() >= getCount() - 1 && getCount() > getHeaderViewsCount() + getFooterViewsCount()) {
            loadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onClick(View v) {
        // Only a failed load is retried by tap; taps on the footer in other states are ignored.
        if (mState == STATE_FAIL) {
            loadMore();
        }
    }
}
