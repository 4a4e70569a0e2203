/*
 * Shows a text conversation with one chat id, sent as a group chat when the group id is above 0.
 * Each refresh rebuilds all rows from the client's stored conversation. The message listener is
 * registered through MessageHelper only between onResume and onPause, and incoming messages cause
 * a refresh on the UI thread.
 */
package com.telderio.mygroup.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.telderio.mygroup.R;
import com.telderio.mygroup.im.MessageHelper;
import com.telderio.sdk.common.SharedPrefManager;
import com.telderio.sdk.common.bean.UserInfo;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.chatuidemo.DemoHelper;
import com.hyphenate.easeui.domain.EaseUser;

import java.util.ArrayList;
import java.util.List;

/**
 * The text chat with one user, or with a group when a group id is given (typing @ there picks a
 * member with PickAtDltUserActivity): the conversation's messages, a text box and send.
 */
public class ChatFragment extends Fragment {
    private static final String TO_CHAT_ID = "to_chat_id";
    private static final String GROUP_ID = "group_id";
    private static final String NICKNAME = "nickname";
    private static final int PICK_AT_USER = 1;

    private String mToChatId;
    private int mGid;
    private UserInfo mUserInfo;
    private ListView mListView;
    private EditText mInput;
    private final List<String> mRows = new ArrayList<>();
    private ArrayAdapter<String> mAdapter;

    /**
     * A gid of 0 or less means a one-to-one chat; toChatId is the chat client's id for the peer or
     * the group.
     */
    public static ChatFragment newInstance(String toChatId, int gid) {
        Bundle args = new Bundle();
        args.putString(TO_CHAT_ID, toChatId);
        args.putInt(GROUP_ID, gid);
        ChatFragment fragment = new ChatFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chat, container, false);
        // The arguments must come from newInstance; a fragment created without them throws a
        // NullPointerException here.
        mToChatId = getArguments().getString(TO_CHAT_ID);
        mGid = getArguments().getInt(GROUP_ID);
        mUserInfo = SharedPrefManager.getInstance().getUserInfo();
        mListView = (ListView) view.findViewById(R.id.chat_list);
        mAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, mRows);
        mListView.setAdapter(mAdapter);
        mInput = (EditText) view.findViewById(R.id.chat_input);
        // The @ picker is only wired in group mode.
        if (mGid > 0) {
            mInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Fires only when a single inserted character is @. Deletions (count 0) and
                    // longer pastes that contain @ do not open the picker.
                    if (count == 1 && s.charAt(start) == '@') {
                        startActivityForResult(new Intent(getActivity(), PickAtDltUserActivity.class)
                                .putExtra("gid", mGid), PICK_AT_USER);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
        }
        view.findViewById(R.id.chat_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering through MessageHelper drops any listener registered there before. The
        // refresh then shows messages that arrived while this screen was paused.
        MessageHelper.getInstance().setMyGroupMessageListener(mMessageListener);
        refresh();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregisters from the client, so a paused chat stops reacting to incoming messages.
        MessageHelper.getInstance().setMyGroupMessageListener(null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PICK_AT_USER && resultCode == Activity.RESULT_OK) {
            String username = data.getStringExtra("username");
            EaseUser user = DemoHelper.getInstance().getUserInfo(username);
            // Appends the picked member's nickname from DemoHelper's cache after the typed @, or
            // the raw username when there is none, then a space.
            mInput.append((user != null && user.getNick() != null ? user.getNick() : username) + " ");
        }
    }

    private void send() {
        String content = mInput.getText().toString().trim();
        // Whitespace-only input, or no chat id, sends nothing and leaves the input as it is.
        if (TextUtils.isEmpty(content) || TextUtils.isEmpty(mToChatId)) {
            return;
        }
        EMMessage message = EMMessage.createTxtSendMessage(content, mToChatId);
        if (mGid > 0) {
            message.setChatType(EMMessage.ChatType.GroupChat);
        }
        // Every sent message carries the sender's nickname, which refresh reads back as the label
        // on other users' rows.
        message.setAttribute(NICKNAME, mUserInfo.nickname);
        EMClient.getInstance().chatManager().sendMessage(message);
        mInput.setText("");
        refresh();
    }

    private void refresh() {
        if (TextUtils.isEmpty(mToChatId)) {
            return;
        }
        EMConversation conversation = EMClient.getInstance().chatManager().getConversation(mToChatId);
        mRows.clear();
        // Only text bodies become rows; messages of any other body type are skipped.
        for (EMMessage message : conversation.getAllMessages()) {
            if (message.getBody() instanceof EMTextMessageBody) {
                // Own messages are matched by easemob_uid and labeled with the local chat_me
                // string. Others show their nickname attribute, or the sender id when the
                // attribute is absent.
                String from = mUserInfo.easemob_uid != null && mUserInfo.easemob_uid.equals(message.getFrom())
                        ? getString(R.string.chat_me) : message.getStringAttribute(NICKNAME, message.getFrom());
                mRows.add(from + "：" + ((EMTextMessageBody) message.getBody()).getMessage());
            }
        }
        conversation.markAllMessagesAsRead();
        mAdapter.notifyDataSetChanged();
        // Scrolls to the newest message at the bottom.
        mListView.setSelection(mRows.size() - 1);
    }

    private final EMMessageListener mMessageListener = new EMMessageListener() {
        @Override
        public void onMessageReceived(List<EMMessage> messages) {
            // Callbacks arrive off the UI thread. A null activity means the fragment is detached,
            // so the update is dropped, and isResumed skips refreshing a paused screen.
            Activity activity = getActivity();
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isResumed()) {
                            refresh();
                        }
                    }
                });
            }
        }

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
    };
}
