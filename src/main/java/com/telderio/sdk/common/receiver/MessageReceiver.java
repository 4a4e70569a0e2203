/*
 * Callback contract through which a batch of received Hyphenate chat messages is handed to a
 * listener.
 */
package com.telderio.sdk.common.receiver;

import com.hyphenate.chat.EMMessage;

import java.util.List;

public interface MessageReceiver {

    public void onMessageReceive(List<EMMessage> message);

}
