/*
 * Callback contract through which a batch of Hyphenate chat messages is delivered as alerts.
 */
package com.telderio.sdk.common.receiver;

import com.hyphenate.chat.EMMessage;

import java.util.List;

public interface AlertReceiver {


    void onAlertReceive(List<EMMessage> message);
}
