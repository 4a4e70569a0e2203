/*
 * Stand-in for the Easemob chat SDK's message body: the text of a text message or the action of
 * a command message.
 */
package com.hyphenate.chat;

public abstract class EMMessageBody {

    /** What the chat relay carries as the message's body. */
    abstract String content();
}
