/*
 * Stand-in for the Easemob chat SDK's command message body: an action string the receiver's app
 * interprets (this app sends a JSON DltCmdMsg).
 */
package com.hyphenate.chat;

public class EMCmdMessageBody extends EMMessageBody {
    private final String mAction;

    public EMCmdMessageBody(String action) {
        mAction = action;
    }

    public String action() {
        return mAction;
    }

    @Override
    String content() {
        return mAction;
    }
}
