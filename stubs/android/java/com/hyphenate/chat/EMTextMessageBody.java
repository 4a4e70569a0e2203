/*
 * Stand-in for the Easemob chat SDK's text message body.
 */
package com.hyphenate.chat;

public class EMTextMessageBody extends EMMessageBody {
    private final String mMessage;

    public EMTextMessageBody(String message) {
        mMessage = message;
    }

    public String getMessage() {
        return mMessage;
    }

    @Override
    String content() {
        return mMessage;
    }
}
