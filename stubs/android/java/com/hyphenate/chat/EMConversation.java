/*
 * Stand-in for the Easemob chat SDK's conversation: the text messages exchanged with one user or
 * in one group, oldest first, with the count of received messages not yet read. Kept in memory by
 * EMChatManager per signed-in user.
 */
package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.List;

public class EMConversation {
    private final String mId;
    private boolean mGroup;
    private final List<EMMessage> mMessages = new ArrayList<EMMessage>();
    private int mUnread;

    EMConversation(String id) {
        mId = id;
    }

    /** The other user's name, or the group id of a group conversation. */
    public String getUserName() {
        return mId;
    }

    public synchronized boolean isGroup() {
        return mGroup;
    }

    public synchronized List<EMMessage> getAllMessages() {
        return new ArrayList<EMMessage>(mMessages);
    }

    public synchronized EMMessage getLastMessage() {
        return mMessages.isEmpty() ? null : mMessages.get(mMessages.size() - 1);
    }

    public synchronized int getUnreadMsgCount() {
        return mUnread;
    }

    public synchronized void markAllMessagesAsRead() {
        mUnread = 0;
    }

    /** Adds message unless a message with its id is already here; returns whether it was added. */
    synchronized boolean add(EMMessage message, boolean unread) {
        for (EMMessage m : mMessages) {
            if (m.getMsgId().equals(message.getMsgId())) {
                return false;
            }
        }
        mMessages.add(message);
        mGroup |= message.getChatType() == EMMessage.ChatType.GroupChat;
        if (unread) {
            mUnread++;
        }
        return true;
    }

    synchronized long lastTime() {
        return mMessages.isEmpty() ? 0 : mMessages.get(mMessages.size() - 1).getMsgTime();
    }
}
