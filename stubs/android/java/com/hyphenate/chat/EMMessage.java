/*
 * Stand-in for the Easemob chat SDK's message: a text or command message from one user to a user
 * or a group, with string and int attributes. Sent and received through the chat relay of the
 * stand-in server (see EMChatManager).
 */
package com.hyphenate.chat;

import com.hyphenate.EMCallBack;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

/**
 * Builds chat messages in two ways: for sending, with the signed-in user as sender and a random
 * UUID as id, or from one entry of the relay's poll reply, where a missing msgId or time keeps
 * those defaults and the status starts at SUCCESS. Attributes live in one map that is locked on
 * itself, and a JSON null attribute reads as absent. setSent sets SUCCESS or FAIL and then reports
 * to the status callback, if one is set.
 */
public class EMMessage {

    public enum Type { TXT, CMD }

    public enum ChatType { Chat, GroupChat }

    public enum Status { CREATE, INPROGRESS, SUCCESS, FAIL }

    private final Type mType;
    private String mMsgId = UUID.randomUUID().toString();
    private ChatType mChatType = ChatType.Chat;
    private String mFrom;
    private String mTo;
    private EMMessageBody mBody;
    private long mMsgTime = System.currentTimeMillis();
    private final Map<String, Object> mAttrs = new HashMap<String, Object>();
    private volatile Status mStatus = Status.CREATE;
    private EMCallBack mStatusCallback;

    private EMMessage(Type type) {
        mType = type;
    }

    public static EMMessage createSendMessage(Type type) {
        EMMessage message = new EMMessage(type);
        message.mFrom = EMClient.getInstance().getCurrentUser();
        return message;
    }

    public static EMMessage createTxtSendMessage(String content, String username) {
        EMMessage message = createSendMessage(Type.TXT);
        message.addBody(new EMTextMessageBody(content));
        message.setReceipt(username);
        return message;
    }

    /** A message as the relay's poll reply lists it. */
    static EMMessage fromRelay(JSONObject o) {
        boolean cmd = "cmd".equals(o.optString("type"));
        EMMessage message = new EMMessage(cmd ? Type.CMD : Type.TXT);
        message.mMsgId = o.optString("msgId", message.mMsgId);
        message.mFrom = o.optString("from");
        message.mTo = o.optString("to");
        message.mChatType = "group".equals(o.optString("chatType")) ? ChatType.GroupChat : ChatType.Chat;
        String body = o.optString("body");
        message.mBody = cmd ? new EMCmdMessageBody(body) : new EMTextMessageBody(body);
        message.mMsgTime = o.optLong("time", message.mMsgTime);
        message.mStatus = Status.SUCCESS;
        JSONObject attrs = o.optJSONObject("attrs");
        if (attrs != null) {
            Iterator<String> keys = attrs.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                message.mAttrs.put(key, attrs.opt(key));
            }
        }
        return message;
    }

    /** The conversation this message belongs to, seen by user me. */
    String conversationId(String me) {
        return mChatType == ChatType.Chat && !me.equals(mFrom) ? mFrom : mTo;
    }

    String attrsJson() {
        synchronized (mAttrs) {
            return new JSONObject(mAttrs).toString();
        }
    }

    public String getMsgId() {
        return mMsgId;
    }

    public Type getType() {
        return mType;
    }

    public ChatType getChatType() {
        return mChatType;
    }

    public void setChatType(ChatType chatType) {
        mChatType = chatType;
    }

    public String getFrom() {
        return mFrom;
    }

    void setFrom(String from) {
        mFrom = from;
    }

    public String getTo() {
        return mTo;
    }

    /** Sets the receiver: a user name, or a group id for a group message. */
    public void setReceipt(String to) {
        mTo = to;
    }

    public void addBody(EMMessageBody body) {
        mBody = body;
    }

    public EMMessageBody getBody() {
        return mBody;
    }

    public long getMsgTime() {
        return mMsgTime;
    }

    public Status status() {
        return mStatus;
    }

    public void setMessageStatusCallback(EMCallBack callback) {
        mStatusCallback = callback;
    }

    void setSent(boolean ok, String error) {
        mStatus = ok ? Status.SUCCESS : Status.FAIL;
        EMCallBack callback = mStatusCallback;
        if (callback == null) {
            return;
        }
        if (ok) {
            callback.onSuccess();
        } else {
            callback.onError(-1, error);
        }
    }

    void setInProgress() {
        mStatus = Status.INPROGRESS;
    }

    public void setAttribute(String key, String value) {
        putAttr(key, value);
    }

    public void setAttribute(String key, int value) {
        putAttr(key, value);
    }

    private void putAttr(String key, Object value) {
        synchronized (mAttrs) {
            mAttrs.put(key, value);
        }
    }

    private Object attr(String key) {
        synchronized (mAttrs) {
            Object value = mAttrs.get(key);
            return value == JSONObject.NULL ? null : value;
        }
    }

    public String getStringAttribute(String key, String defaultValue) {
        Object value = attr(key);
        return value == null ? defaultValue : value.toString();
    }

    public int getIntAttribute(String key, int defaultValue) {
        Object value = attr(key);
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        try {
            return value == null ? defaultValue : Integer.parseInt(value.toString());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
