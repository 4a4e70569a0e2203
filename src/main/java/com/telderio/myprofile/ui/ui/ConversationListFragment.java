/*
 * Builds its list from the chat SDK's stored conversations and shows it through the inner
 * ConversationAdapter, which reads mConversations directly. refresh rebuilds and sorts that list
 * on every onResume. While the fragment is resumed, it also runs on each batch of received
 * messages, because the message listener is registered in onResume and removed in onPause. A tap
 * hands the chosen conversation to the listener set with setConversationListItemClickListener, if
 * there is one.
 */
package com.telderio.myprofile.ui.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.chatuidemo.DemoHelper;
import com.hyphenate.easeui.domain.EaseUser;
import com.telderio.myprofile.R;
import com.telderio.sdk.common.BaseApplication;
import com.telderio.sdk.common.glide.GlideHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The signed-in user's one-to-one conversations, newest first, each with its unread count. Kept
 * current while shown: a received message refreshes the list.
 */
public class ConversationListFragment extends Fragment implements EMMessageListener {

    /**
     * Callback for a tapped row; it receives the conversation itself rather than a position.
     */
    public interface EaseConversationListItemClickListener {
        void onListItemClicked(EMConversation conversation);
    }

    private EaseConversationListItemClickListener mItemClickListener;
    /**
     * Shared by refresh, the click handler and the adapter. refresh clears and refills this same
     * list, so the adapter must be notified after every change.
     */
    private final List<EMConversation> mConversations = new ArrayList<>();
    private ConversationAdapter mAdapter;
    private View mEmptyView;

    public void setConversationListItemClickListener(EaseConversationListItemClickListener listener) {
        mItemClickListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_conversation_list, container, false);
        ListView listView = (ListView) root.findViewById(R.id.listview);
        mEmptyView = root.findViewById(R.id.empty_view);
        mAdapter = new ConversationAdapter(inflater);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Without a listener, taps do nothing. The position indexes mConversations
                // directly, since no header rows are added to the list.
                if (mItemClickListener != null) {
                    mItemClickListener.onListItemClicked(mConversations.get(position));
                }
            }
        });
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The listener is registered only while resumed and removed in onPause, so a paused
        // fragment gets no callbacks. refresh then catches up on anything that arrived meanwhile.
        EMClient.getInstance().chatManager().addMessageListener(this);
        refresh();
    }

    @Override
    public void onPause() {
        super.onPause();
        EMClient.getInstance().chatManager().removeMessageListener(this);
    }

    private void refresh() {
        mConversations.clear();
        for (EMConversation conversation : EMClient.getInstance().chatManager().getAllConversations().values()) {
            // Group chats are left out, and so are conversations with no last message, because the
            // sort and each row read that message.
            if (!conversation.isGroup() && conversation.getLastMessage() != null) {
                mConversations.add(conversation);
            }
        }
        Collections.sort(mConversations, new Comparator<EMConversation>() {
            @Override
            public int compare(EMConversation a, EMConversation b) {
                long ta = a.getLastMessage().getMsgTime();
                long tb = b.getLastMessage().getMsgTime();
                // The larger time comes first: with ta 2000 and tb 1000 it returns -1, so a sorts
                // before b and the newest conversation is on top.
                return ta < tb ? 1 : (ta == tb ? 0 : -1);
            }
        });
        mAdapter.notifyDataSetChanged();
        // The empty view shows when no one-to-one conversation has a message.
        mEmptyView.setVisibility(mConversations.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onMessageReceived(List<EMMessage> messages) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            // The refresh is posted to the UI thread because it changes the adapter's data and the
            // views. The activity check skips it once the fragment is detached.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The fragment may pause between posting and running; in that case onResume
                    // refreshes instead.
                    if (isResumed()) {
                        refresh();
                    }
                }
            });
        }
    }

    /**
     * Command messages, acks and message changes do not refresh the list, so such changes show at
     * the next onResume.
     */
    @Override
    public void onCmdMessageReceived(List<EMMessage> messages) {
    }

    @Override
    public void onMessageReadAckReceived(List<EMMessage> messages) {
    }

    @Override
    public void onMessageDeliveryAckReceived(List<EMMessage> messages) {
    }

    @Override
    public void onMessageChanged(EMMessage message, Object change) {
    }

    /**
     * Reads the fragment's mConversations directly, so refresh only has to notify it.
     */
    private class ConversationAdapter extends BaseAdapter {
        private final LayoutInflater mInflater;
        /**
         * Shows month-day and hour:minute only, without the year.
         */
        private final SimpleDateFormat mTimeFormat = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);

        ConversationAdapter(LayoutInflater inflater) {
            mInflater = inflater;
        }

        @Override
        public int getCount() {
            return mConversations.size();
        }

        @Override
        public Object getItem(int position) {
            return mConversations.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the row id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_conversation, parent, false);
            }
            EMConversation conversation = mConversations.get(position);
            // last is never null here, because refresh keeps only conversations that have a last
            // message. Only text bodies are shown; other kinds leave the message line empty.
            EMMessage last = conversation.getLastMessage();
            EaseUser user = DemoHelper.getInstance().getUserInfo(conversation.getUserName());
            // The chat user name is the fallback title, and a nick from the user info replaces it
            // when present. The avatar stays null when there is no user info.
            String name = conversation.getUserName();
            String avatar = null;
            if (user != null) {
                if (user.getNick() != null) {
                    name = user.getNick();
                }
                avatar = user.getAvatar();
            }
            ((TextView) convertView.findViewById(R.id.user_name)).setText(name);
            ((TextView) convertView.findViewById(R.id.message)).setText(last.getBody() instanceof EMTextMessageBody
                    ? ((EMTextMessageBody) last.getBody()).getMessage() : "");
            ((TextView) convertView.findViewById(R.id.time)).setText(mTimeFormat.format(new Date(last.getMsgTime())));
            TextView unread = (TextView) convertView.findViewById(R.id.unread_msg_number);
            int count = conversation.getUnreadMsgCount();
            // The count is set every time, even at 0, and hidden at 0, so a recycled row never
            // shows an old number.
            unread.setText(String.valueOf(count));
            unread.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
            // The avatar loads with the application context, and the default person picture shows
            // while loading and if the load fails.
            Glide.with(BaseApplication.getAppInstance())
                    .load(GlideHelper.getSmallImgUrl(avatar))
                    .placeholder(R.drawable.ic_default_person_drawable_middle_corner)
                    .error(R.drawable.ic_default_person_drawable_middle_corner)
                    .centerCrop()
                    .into((ImageView) convertView.findViewById(R.id.head_icon_iv));
            return convertView;
        }
    }
}
