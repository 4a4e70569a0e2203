package com.telderio.mygroup.im;

import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;

/**
 * Holds the one chat listener of the chat screen in front; setting another (or null) unregisters
 * the previous one from the chat client.
 */
public class MessageHelper {
    private static MessageHelper sInstance;

    private EMMessageListener mMyGroupMessageListener;

    public static synchronized MessageHelper getInstance() {
        if (sInstance == null) {
            sInstance = new MessageHelper();
        }
        return sInstance;
    }

    public void setMyGroupMessageListener(EMMessageListener listener) {
        if (mMyGroupMessageListener != null) {
            EMClient.getInstance().chatManager().removeMessageListener(mMyGroupMessageListener);
        }
        mMyGroupMessageListener = listener;
        if (listener != null) {
            EMClient.getInstance().chatManager().addMessageListener(listener);
        }
    }
}
