/*
 * Stand-in for the Easemob chat SDK's chat manager, over the chat relay of the stand-in server
 * (base URL: system property api.host):
 *  - POST /chat/send, form params msgId, from, to, chatType ("single"|"group"), type ("txt"|"cmd"),
 *    body (the text or the command's action), attrs (a JSON object as a string), time (ms).
 *  - GET /chat/poll?user=U&since=N, about every second while signed in: the messages for and from U
 *    with a seq above N, {"code":0,"data":[{seq,msgId,from,to,chatType,type,body,attrs,time}],"cursor":n}.
 * Text messages go into the signed-in user's conversations (in memory, per user) and to
 * onMessageReceived; command messages go to onCmdMessageReceived only. The first poll of a user in
 * a process starts at 0 and rebuilds the conversations, both sides of them; messages at or below the cursor saved for
 * that user (with EMClient.init) count as read and are not handed to the listeners again.
 */
package com.hyphenate.chat;

import android.content.Context;

import com.hyphenate.EMMessageListener;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class EMChatManager {
    private static final String PREFS = "em_relay";

    private final List<EMMessageListener> mListeners = new CopyOnWriteArrayList<EMMessageListener>();
    private final Map<String, Map<String, EMConversation>> mConversations = new HashMap<String, Map<String, EMConversation>>();
    private final Map<String, Long> mCursors = new HashMap<String, Long>();
    private final ExecutorService mSender = Executors.newSingleThreadExecutor();
    private volatile int mSession;

    EMChatManager() {
    }

    public void addMessageListener(EMMessageListener listener) {
        mListeners.add(listener);
    }

    public void removeMessageListener(EMMessageListener listener) {
        mListeners.remove(listener);
    }

    /** Conversations stay in memory while the process lives, so there is nothing to load. */
    public void loadAllConversations() {
    }

    /** The conversation with a user or group of the signed-in user, made when there is none. */
    public synchronized EMConversation getConversation(String id) {
        Map<String, EMConversation> all = conversationsOf(EMClient.getInstance().getCurrentUser());
        EMConversation conversation = all.get(id);
        if (conversation == null) {
            conversation = new EMConversation(id);
            all.put(id, conversation);
        }
        return conversation;
    }

    /** The signed-in user's conversations that hold messages, the latest message's first. */
    public synchronized Map<String, EMConversation> getAllConversations() {
        List<EMConversation> list = new ArrayList<EMConversation>();
        for (EMConversation c : conversationsOf(EMClient.getInstance().getCurrentUser()).values()) {
            if (c.getLastMessage() != null) {
                list.add(c);
            }
        }
        Collections.sort(list, new Comparator<EMConversation>() {
            @Override
            public int compare(EMConversation a, EMConversation b) {
                long ta = a.lastTime();
                long tb = b.lastTime();
                return ta < tb ? 1 : (ta == tb ? 0 : -1);
            }
        });
        Map<String, EMConversation> result = new LinkedHashMap<String, EMConversation>();
        for (EMConversation c : list) {
            result.put(c.getUserName(), c);
        }
        return result;
    }

    public synchronized int getUnreadMessageCount() {
        int count = 0;
        for (EMConversation c : conversationsOf(EMClient.getInstance().getCurrentUser()).values()) {
            count += c.getUnreadMsgCount();
        }
        return count;
    }

    private Map<String, EMConversation> conversationsOf(String user) {
        Map<String, EMConversation> all = mConversations.get(user);
        if (all == null) {
            all = new HashMap<String, EMConversation>();
            if (user != null) {
                mConversations.put(user, all);
            }
        }
        return all;
    }

    private synchronized boolean addToConversation(String user, EMMessage message, boolean unread) {
        String id = message.conversationId(user);
        Map<String, EMConversation> all = conversationsOf(user);
        EMConversation conversation = all.get(id);
        if (conversation == null) {
            conversation = new EMConversation(id);
            all.put(id, conversation);
        }
        return conversation.add(message, unread);
    }

    /** Posts message to the relay in the background; a text message joins its conversation. */
    public void sendMessage(final EMMessage message) {
        final String user = EMClient.getInstance().getCurrentUser();
        if (user == null) {
            message.setSent(false, "not signed in");
            return;
        }
        if (message.getFrom() == null) {
            message.setFrom(user);
        }
        if (message.getType() == EMMessage.Type.TXT) {
            addToConversation(user, message, false);
        }
        message.setInProgress();
        mSender.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject reply = EMClient.relay("POST", "/chat/send", EMClient.form(
                            "msgId", message.getMsgId(),
                            "from", message.getFrom(),
                            "to", message.getTo(),
                            "chatType", message.getChatType() == EMMessage.ChatType.GroupChat ? "group" : "single",
                            "type", message.getType() == EMMessage.Type.CMD ? "cmd" : "txt",
                            "body", message.getBody() == null ? "" : message.getBody().content(),
                            "attrs", message.attrsJson(),
                            "time", String.valueOf(message.getMsgTime())));
                    int code = reply.optInt("code", -1);
                    message.setSent(code == 0, reply.optString("msg", "send refused"));
                } catch (Exception e) {
                    message.setSent(false, String.valueOf(e.getMessage()));
                }
            }
        });
    }

    synchronized void start(final String user) {
        final int session = ++mSession;
        new Thread(new Runnable() {
            @Override
            public void run() {
                poll(user, session);
            }
        }, "em-poll").start();
    }

    synchronized void stop() {
        mSession++;
    }

    private void poll(String user, int session) {
        long since;
        long delivered;
        synchronized (this) {
            Long cursor = mCursors.get(user);
            since = cursor == null ? 0 : cursor;
            delivered = cursor == null ? savedCursor(user) : since;
        }
        while (session == mSession) {
            try {
                JSONObject reply = EMClient.relay("GET", "/chat/poll?user=" + URLEncoder.encode(user, "UTF-8") + "&since=" + since, null);
                if (reply.optInt("code", -1) == 0) {
                    List<EMMessage> texts = new ArrayList<EMMessage>();
                    List<EMMessage> cmds = new ArrayList<EMMessage>();
                    long last = since;
                    JSONArray data = reply.optJSONArray("data");
                    for (int i = 0; data != null && i < data.length(); i++) {
                        JSONObject o = data.getJSONObject(i);
                        long seq = o.optLong("seq");
                        last = Math.max(last, seq);
                        EMMessage message = EMMessage.fromRelay(o);
                        boolean fresh = seq > delivered && !user.equals(message.getFrom());
                        if (message.getType() == EMMessage.Type.TXT) {
                            if (addToConversation(user, message, fresh) && fresh) {
                                texts.add(message);
                            }
                        } else if (fresh) {
                            cmds.add(message);
                        }
                    }
                    since = Math.max(last, reply.optLong("cursor", last));
                    if (session != mSession) {
                        break;
                    }
                    synchronized (this) {
                        mCursors.put(user, since);
                    }
                    if (since > delivered) {
                        delivered = since;
                        saveCursor(user, since);
                    }
                    for (EMMessageListener listener : mListeners) {
                        if (!texts.isEmpty()) {
                            listener.onMessageReceived(texts);
                        }
                        if (!cmds.isEmpty()) {
                            listener.onCmdMessageReceived(cmds);
                        }
                    }
                }
            } catch (Exception e) {
                // The relay is out of reach for now: the next round asks again from the same cursor.
            }
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private long savedCursor(String user) {
        Context context = EMClient.getInstance().getContext();
        return context == null ? 0 : context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getLong(user, 0);
    }

    private void saveCursor(String user, long cursor) {
        Context context = EMClient.getInstance().getContext();
        if (context != null) {
            context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putLong(user, cursor).apply();
        }
    }
}
