/*
 * Stand-in for the Easemob chat SDK's client. It signs in against the chat relay of the stand-in
 * server, whose base URL is the Java system property api.host (e.g. http://127.0.0.1:8080):
 * POST /chat/login with form params username, password answers {"code":0} or {"code":n,"msg":..}.
 * Unset api.host fails the sign-in through onError. While signed in, EMChatManager polls the relay.
 * init(Context) is optional: with it the signed-in user (name and password) and each user's relay
 * cursor are kept across restarts, and init signs that user in again, as the SDK's auto sign-in does,
 * until logout.
 */
package com.hyphenate.chat;

import android.content.Context;
import android.content.SharedPreferences;

import com.hyphenate.EMCallBack;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class EMClient {
    private static final String PREFS = "em_client";
    private static EMClient sInstance;

    private final EMChatManager mChatManager = new EMChatManager();
    private final EMGroupManager mGroupManager = new EMGroupManager();
    private volatile Context mContext;
    private volatile String mCurrentUser;

    private EMClient() {
    }

    public static synchronized EMClient getInstance() {
        if (sInstance == null) {
            sInstance = new EMClient();
        }
        return sInstance;
    }

    public void init(Context context) {
        mContext = context.getApplicationContext();
        SharedPreferences prefs = mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String user = prefs.getString("user", null);
        if (user != null) {
            login(user, prefs.getString("password", ""), null);
        }
    }

    Context getContext() {
        return mContext;
    }

    /**
     * Checks the credentials with the relay on a background thread and reports to callback (may be
     * null) before the first poll, so the app has stored its user when the first messages arrive.
     */
    public void login(final String username, final String password, final EMCallBack callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject reply = relay("POST", "/chat/login", form("username", username, "password", password));
                    int code = reply.optInt("code", -1);
                    if (code != 0) {
                        if (callback != null) {
                            callback.onError(code, reply.optString("msg", "login refused"));
                        }
                        return;
                    }
                } catch (Exception e) {
                    if (callback != null) {
                        callback.onError(-1, String.valueOf(e.getMessage()));
                    }
                    return;
                }
                synchronized (EMClient.this) {
                    mChatManager.stop();
                    mCurrentUser = username;
                    remember(username, password);
                }
                if (callback != null) {
                    callback.onSuccess();
                }
                synchronized (EMClient.this) {
                    if (username.equals(mCurrentUser)) {
                        mChatManager.start(username);
                    }
                }
            }
        }, "em-login").start();
    }

    /** Stops polling and forgets the user; there are no push tokens to unbind here. */
    public void logout(boolean unbindToken, EMCallBack callback) {
        synchronized (this) {
            mChatManager.stop();
            mCurrentUser = null;
            remember(null, null);
        }
        if (callback != null) {
            callback.onSuccess();
        }
    }

    /** Keeps the user for the next start's sign-in; null forgets it. */
    private void remember(String username, String password) {
        if (mContext != null) {
            mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                    .putString("user", username).putString("password", password).apply();
        }
    }

    public String getCurrentUser() {
        return mCurrentUser;
    }

    /** The nick only named the user in push notifications, which the relay has none of. */
    public boolean updateCurrentUserNick(String nick) {
        return mCurrentUser != null;
    }

    public EMChatManager chatManager() {
        return mChatManager;
    }

    public EMGroupManager groupManager() {
        return mGroupManager;
    }

    static String form(String... pairs) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < pairs.length; i += 2) {
            if (i > 0) {
                sb.append('&');
            }
            sb.append(pairs[i]).append('=').append(URLEncoder.encode(pairs[i + 1] == null ? "" : pairs[i + 1], "UTF-8"));
        }
        return sb.toString();
    }

    /** One call to the relay; form, when not null, is sent as an url-encoded body. */
    static JSONObject relay(String method, String path, String form) throws IOException, JSONException {
        String host = System.getProperty("api.host");
        if (host == null || host.trim().isEmpty()) {
            throw new IOException("api.host is not set");
        }
        host = host.trim();
        if (host.endsWith("/")) {
            host = host.substring(0, host.length() - 1);
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(host + path).openConnection();
        try {
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setRequestMethod(method);
            if (form != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream out = conn.getOutputStream();
                out.write(form.getBytes("UTF-8"));
                out.close();
            }
            int status = conn.getResponseCode();
            InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
            if (in == null) {
                throw new IOException("HTTP " + status);
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                bytes.write(buf, 0, n);
            }
            in.close();
            return new JSONObject(bytes.toString("UTF-8"));
        } finally {
            conn.disconnect();
        }
    }
}
