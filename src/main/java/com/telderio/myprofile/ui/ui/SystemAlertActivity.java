/*
 * Lists the signed-in user's cached system alerts from SystemAlertsDBManager and marks them as
 * read when the screen is left. initData loads the alerts into allAlerts and a SystemAlertAdapter,
 * and switches to the empty view when there are none. onPause sets every alert's unread flag to
 * false and writes the same list back to the cache under the user's id. Tapping an alert of type
 * TYPE_CONCERN opens the profile of the user in replyFromId.
 */
package com.telderio.myprofile.ui.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.telderio.myprofile.R;
import com.telderio.myprofile.ui.adapter.SystemAlertAdapter;
import com.telderio.sdk.common.SharedPrefManager;
import com.telderio.sdk.common.ui.BaseActivity;
import com.telderio.sdk.common.utils.UiUtils;
import com.telderio.sdk.db.SystemAlertsDBManager;
import com.telderio.sdk.db.model.DltAlertTypes;
import com.telderio.sdk.db.model.SystemAlert;

import java.util.List;

public class SystemAlertActivity extends BaseActivity {
    private static final String TAG = SystemAlertActivity.class.getSimpleName();
    private ListView mListView;
    private SystemAlertAdapter mAdapter;
    private ImageView mBtnBack;
    private View mEmptyView;

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == mBtnBack) {
                finish();
            }
        }
    };
    /**
     * Shared by initData and onPause. The list handed to the adapter is the same one that is later
     * marked read and written back.
     */
    private List<SystemAlert> allAlerts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_system_alert);
        initViews();
        initData();
    }

    @Override
    public void onPause() {
        super.onPause();
        /**
         * 如果用户查看了系统消息，则会将这些未读消息标记为已读消息
         */
        try {
            // When allAlerts is null because loading failed, this loop throws and the catch below
            // ends the method without writing anything.
            for (SystemAlert alert : allAlerts) {
                alert.unread = false;
            }
            // Writes back the whole list, not just the changed items, keyed by the current user's
            // id.
            SystemAlertsDBManager.getInstance().updateCachedSystemAlerts(getApplicationContext(), SharedPrefManager.getInstance().getUserInfo().id, allAlerts);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化view
     */
    private void initViews() {
        mBtnBack = (ImageView) findViewById(R.id.left_back);
        mBtnBack.setOnClickListener(mOnClickListener);
        mListView = (ListView) findViewById(R.id.listview);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Ignores taps when no adapter is bound or it holds no items.
                if (mAdapter == null || mAdapter.getCount() == 0) {
                    return;
                }
                SystemAlert systemAlert = (SystemAlert) mAdapter.getItem(position);
                int type = systemAlert.type;
                // Only TYPE_CONCERN alerts react to a tap; taps on other types do nothing.
                if (type == DltAlertTypes.TYPE_CONCERN) {
                    UiUtils.gotoUserInfoActivity(SystemAlertActivity.this, systemAlert.replyFromId);
                }
            }
        });

        mEmptyView = findViewById(R.id.empty_view);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        try {
            // If anything here throws, the catch leaves the list without an adapter and the empty
            // view is not shown.
            allAlerts = SystemAlertsDBManager.getInstance().getCachedSystemAlerts(getApplicationContext(), SharedPrefManager.getInstance().getUserInfo().id);
            mAdapter = new SystemAlertAdapter(getBaseContext(), allAlerts);
            mListView.setAdapter(mAdapter);
            if (mAdapter.getCount() == 0) {
                showEmptyView();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showEmptyView() {
        // Visibility is changed only when it differs from the target state, hiding the list and
        // showing the placeholder.
        if (mListView.getVisibility() != View.GONE) {
            mListView.setVisibility(View.GONE);
        }
        if (mEmptyView.getVisibility() != View.VISIBLE) {
            mEmptyView.setVisibility(View.VISIBLE);
        }
    }
}
