/*
 * Takes a MyGroup from the intent, closing with a toast when none is given. It stacks two pages,
 * the group's check-in list and a ChatFragment for the group's chat id, and shows one while hiding
 * the other.
 */
package com.telderio.mygroup.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.telderio.mygroup.R;
import com.telderio.sdk.common.ui.BaseActivity;
import com.telderio.sdk.common.utils.ToastUtil;
import com.telderio.sdk.db.model.MyGroup;

/**
 * A group's screen (extra my_group): its check-ins and its chat, one at a time, and a link to the
 * group's state. The chat shows first unless show_talk is false or the user has just joined
 * (first_entergroup_in).
 */
public class ClockChatActivity extends BaseActivity implements View.OnClickListener {
    private MyGroup mMyGroup;
    private TextView mClockTab;
    private TextView mTalkTab;
    private View mClockPage;
    private View mTalkPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mMyGroup = (MyGroup) getIntent().getSerializableExtra("my_group");
        if (mMyGroup == null) {
            ToastUtil.showToastShort(this, R.string.group_not_exist);
            finish();
            return;
        }
        setContentView(R.layout.activity_clock_chat);
        ((TextView) findViewById(R.id.toolbar_title)).setText(mMyGroup.name);
        findViewById(R.id.left_back).setOnClickListener(this);
        findViewById(R.id.group_state_tv).setOnClickListener(this);
        mClockTab = (TextView) findViewById(R.id.clock_tab);
        mClockTab.setOnClickListener(this);
        mTalkTab = (TextView) findViewById(R.id.talk_tab);
        mTalkTab.setOnClickListener(this);
        mClockPage = findViewById(R.id.clock_page);
        mTalkPage = findViewById(R.id.talk_page);
        // Fragments are added only on a fresh start; after recreation the fragment manager
        // restores them, and adding again would stack duplicates.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.clock_page, ClockListFragment.newInstance(mMyGroup.id))
                    .add(R.id.talk_page, ChatFragment.newInstance(mMyGroup.easemob_groupid, mMyGroup.id))
                    .commit();
        }
        // The tab comes from the intent every time onCreate runs. Chat shows when show_talk is
        // absent or true and first_entergroup_in is absent or false; for example, show_talk true
        // with first_entergroup_in true shows check-ins.
        showTalk(getIntent().getBooleanExtra("show_talk", true)
                && !getIntent().getBooleanExtra("first_entergroup_in", false));
    }

    public MyGroup getMyGroup() {
        return mMyGroup;
    }

    /**
     * Exactly one page is visible at a time, and the matching tab is the one marked selected.
     */
    private void showTalk(boolean talk) {
        mTalkPage.setVisibility(talk ? View.VISIBLE : View.GONE);
        mClockPage.setVisibility(talk ? View.GONE : View.VISIBLE);
        mTalkTab.setSelected(talk);
        mClockTab.setSelected(!talk);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.left_back) {
            finish();
        } else if (v.getId() == R.id.group_state_tv) {
            GroupDetailActivity.startGroupDetailActivity(this, mMyGroup.id);
        } else {
            // Any other click is one of the two tabs: the talk tab selects chat, and the clock tab
            // selects check-ins.
            showTalk(v == mTalkTab);
        }
    }
}
