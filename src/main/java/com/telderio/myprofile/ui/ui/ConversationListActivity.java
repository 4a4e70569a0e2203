/*
 * Screen that hosts one conversation list fragment and a back button. onCreate sets the layout and
 * caches the support FragmentManager, then initViews wires the back click and shows the fragment.
 * Tapping a conversation resolves a display name and starts a chat activity named by a string
 * class name in another package.
 */
package com.telderio.myprofile.ui.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;

import com.telderio.myprofile.R;
import com.telderio.sdk.common.ui.BaseActivity;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chatuidemo.DemoHelper;
import com.hyphenate.easeui.domain.EaseUser;

public class ConversationListActivity extends BaseActivity {
    private static final String TAG = ConversationListActivity.class.getSimpleName();
    /**
     * Tag the fragment is registered under, so showConversationListFragment can find it again in
     * the FragmentManager.
     */
    private static final String TAG_CONVASATION = "convasation_f";
    private FragmentManager fragmentManager;
    private ConversationListFragment mConvaListFragment;
    private ConversationListFragment mCurrent;
    private ImageView mBtnBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_conversation_activity);

        // Must be assigned before initViews, because showConversationListFragment and showFragment
        // both use it.
        fragmentManager = getSupportFragmentManager();

        initViews();
    }

    private void initViews() {
        mBtnBack = (ImageView) findViewById(R.id.left_back);
        mBtnBack.setOnClickListener(mOnClickListener);
        showConversationListFragment();
    }

    private void showConversationListFragment() {
        // After a restore, the FragmentManager may already hold the fragment under this tag.
        // Reusing it avoids adding a second copy; either one gets the click listener.
        mConvaListFragment = (ConversationListFragment) fragmentManager.findFragmentByTag(TAG_CONVASATION);
        if (mConvaListFragment == null) {
            mConvaListFragment = new ConversationListFragment();
        }
        mConvaListFragment.setConversationListItemClickListener(new ConversationListFragment.EaseConversationListItemClickListener() {
            @Override
            public void onListItemClicked(EMConversation conversation) {
                // The conversation's user name serves as the chat id. It is also the display name
                // unless DemoHelper returns a user with a non-null nick. For example, id u42 whose
                // stored nick is Ann is sent with userName Ann; with no stored user it is sent as
                // u42.
                String hxid = conversation.getUserName();
                String nickName = hxid;
                EaseUser user = DemoHelper.getInstance().getUserInfo(hxid);
                if (user != null && user.getNick() != null) {
                    nickName = user.getNick();
                }
                Intent intent = new Intent();
                // The target is named by a string, so it is only resolved when startActivity runs;
                // a name that matches no activity fails at that point with
                // ActivityNotFoundException.
                intent.setClassName(getBaseContext(), "com.telderio.mygroup.ui.DltChatActivity");
                intent.putExtra("userId", hxid);
                intent.putExtra("userName", nickName);
                startActivity(intent);
            }
        });
        showFragment(mConvaListFragment, TAG_CONVASATION);
    }

    private void showFragment(ConversationListFragment fragment, String tag) {
        FragmentTransaction ft = fragmentManager.beginTransaction();
        // replace removes whatever is already in R.id.content, so repeated calls leave a single
        // fragment in the container.
        ft.replace(R.id.content, fragment, tag);
        // commit only schedules the transaction; it runs later on the main thread, not before this
        // method returns.
        ft.commit();
        mCurrent = fragment;
    }


    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Only the back image is registered with this listener, and a click on it closes the
            // screen.
            if (v == mBtnBack) {
                finish();
            }
        }
    };
}
