/*
 * Installs one Hyphenate message listener and fans out what it receives. Ordinary chat messages go
 * to a single static MessageReceiver, while command messages are first stored as alerts by
 * DltCmdMsgManager and then passed to every registered AlertReceiver. Nothing arrives until
 * registerMessageListener has been called. Listeners are added and removed under mLock, and
 * notification works on a copied list so callbacks run without holding the lock.
 */
package com.telderio.sdk.common.manager;

import com.telderio.sdk.common.PalLog;
import com.telderio.sdk.common.receiver.AlertReceiver;
import com.telderio.sdk.common.receiver.MessageReceiver;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;

import java.util.ArrayList;
import java.util.List;

public class MessageManager {

    private static MessageManager sMessageManager;

    private static final long serialVersionUID = 1L;
    private static final String TAG = MessageManager.class.getSimpleName();
    /**
     * Guards mCallBacks; it is static, so all instances would share it.
     */
    private static final Object mLock = new Object();
    /**
     * Only one receiver is kept; each setMessageReceiver call replaces the previous one.
     */
    private static MessageReceiver sMessageReceiver;

    private final ArrayList<AlertReceiver> mCallBacks = new ArrayList<AlertReceiver>();
    /**
     * Scratch copy filled by beginCallBack and emptied after each notification.
     */
    private final ArrayList<AlertReceiver> mAlertCallBacks = new ArrayList<AlertReceiver>();

    private MessageManager() {

    }

    public static MessageManager getInstance() {
        if (sMessageManager == null) {
            sMessageManager = new MessageManager();
        }

        return sMessageManager;
    }

    public void addAlertListener(AlertReceiver callBack) {
        synchronized (mLock) {
            mCallBacks.add(callBack);
        }
    }

    public void removeAlertListener(AlertReceiver callBack) {
        synchronized (mLock) {
            mCallBacks.remove(callBack);
        }
    }

    /**
     * Copies the listeners, calls each with the whole batch, then clears the copy. A listener
     * added during a callback is first called on the next batch.
     */
    public void notifyAlertReceive(List<EMMessage> emMessages) {
        beginCallBack();
        PalLog.d(TAG, "callback list size=" + mAlertCallBacks.size());
        for (AlertReceiver callBack : mAlertCallBacks) {
            callBack.onAlertReceive(emMessages);
        }
        mAlertCallBacks.clear();
    }

    /**
     * Kept so registerMessageListener can remove the listener it installed before.
     */
    private EMMessageListener messageListener = null;

    // 消息监听器
    public void setMessageReceiver(MessageReceiver messageReceiver) {
        this.sMessageReceiver = messageReceiver;
    }

    private void beginCallBack() {
        synchronized (mLock) {
            // 执行回调前，把集合复制出来，这样回调的时候不需要一直对集合加锁，因为加锁的时候，就不能添加新的订阅了。
            mAlertCallBacks.addAll(mCallBacks);
        }
    }

    /**
     * register message listener
     */
    public void registerMessageListener() {
        // A listener registered before is replaced, so each message is handled once.
        if (messageListener != null) {
            EMClient.getInstance().chatManager().removeMessageListener(messageListener);
        }
        messageListener = new EMMessageListener() {

            @Override
            public void onMessageReceived(List<EMMessage> messages) {
                // 收到消息
                if (sMessageReceiver != null) {
                    sMessageReceiver.onMessageReceive(messages);
                }
            }

            @Override
            public void onCmdMessageReceived(List<EMMessage> messages) {
                // 接收透传消息

                for(EMMessage message : messages) {
                    // Each command message is parsed and stored before the AlertReceivers are
                    // told, so they can read the new alerts from the database.
                    DltCmdMsgManager.getInstance().receiveCmdMsg(message);
                }

                notifyAlertReceive(messages);
            }

            @Override
            public void onMessageReadAckReceived(List<EMMessage> messages) {
                // 收到已读回执
            }

            @Override
            public void onMessageDeliveryAckReceived(List<EMMessage> message) {
                // 收到已送达回执
            }

            @Override
            public void onMessageChanged(EMMessage message, Object change) {
                // 消息状态变动
            }
        };

        EMClient.getInstance().chatManager().addMessageListener(messageListener);
    }
}
