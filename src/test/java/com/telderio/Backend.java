package com.telderio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.google.gson.Gson;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chatuidemo.DemoHelper;
import com.hyphenate.chatuidemo.db.DemoDBManager;
import com.telderio.sdk.common.SharedPrefManager;
import com.telderio.sdk.common.bean.UserInfo;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/**
 * Test support: the stand-in server in-process (api.host points at it), accounts made through its API,
 * a signed-in app, and waits on the main looper.
 */
public class Backend {
    public static StubServer server;
    public static String host;

    public static synchronized StubServer start() throws Exception {
        if (server == null) {
            server = StubServer.start(0);
            host = "http://127.0.0.1:" + server.port();
        }
        System.setProperty("api.host", host);
        return server;
    }

    /** POSTs form fields (name, value, ...) to /v4/path (or an absolute /path) with the token; returns the whole reply. */
    public static JSONObject api(String token, String path, Object... fields) throws Exception {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < fields.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(fields[i]).append('=')
                    .append(URLEncoder.encode(String.valueOf(fields[i + 1]), "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(host + (path.startsWith("/") ? path : "/v4/" + path)).openConnection();
        c.setDoOutput(true);
        if (token != null) {
            c.setRequestProperty("token", token);
        }
        OutputStream out = c.getOutputStream();
        out.write(form.toString().getBytes("UTF-8"));
        out.close();
        return new JSONObject(new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next());
    }

    /** A complete account made through sendcode, loginbycode and addmoreinfo; token included. */
    public static UserInfo newUser(String mobile, String nickname) throws Exception {
        start();
        api(null, "sso/sendcode", "mobile", mobile);
        String code = server.lastCode(mobile);
        int uid = api(null, "sso/loginbycode", "mobile", mobile, "code", code).getJSONObject("data").getInt("id");
        JSONObject data = api(null, "sso/addmoreinfo", "uid", uid, "nickname", nickname, "sex", "1",
                "headimgurl", "", "country", "中国", "province", "广东省", "city", "深圳市", "code", code)
                .getJSONObject("data");
        UserInfo user = new Gson().fromJson(data.toString(), UserInfo.class);
        user.mobile = mobile;
        return user;
    }

    /** An approved group of category 1 made by the creator, open for check-ins all day from today; its id. */
    public static int newGroup(UserInfo creator, String name, int deposit) throws Exception {
        String today = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
        int gid = api(creator.token, "group/add", "name", name, "deposit", deposit, "fine", 10, "number", 20,
                "duration_time", 30, "clock_begin_time", "00:00", "clock_end_time", "23:59",
                "begin_time", today, "intro", name + " intro", "rule", "rule").getInt("data");
        api(null, "/admin/approve", "gid", gid, "cid", 1);
        return gid;
    }

    /** The user joins the group paying from the vault. */
    public static JSONObject join(UserInfo user, int gid) throws Exception {
        return api(user.token, "group/join", "gid", gid, "pay_type", 3);
    }

    /** The app as signed in by this user (stored token and user). */
    public static UserInfo signIn(UserInfo user) {
        SharedPrefManager.getInstance().setAppToken(user.token);
        SharedPrefManager.getInstance().setUserInfo(user);
        return user;
    }

    /** Signs the user in to chat as the app's sign-in screens do, and waits for it. */
    public static void chatIn(UserInfo user) throws Exception {
        DemoDBManager.getInstance().closeDB();
        DemoHelper.getInstance().setCurrentUserName(user.easemob_uid);
        final boolean[] done = new boolean[1];
        EMClient.getInstance().login(user.easemob_uid, user.easemob_pwd, new EMCallBack() {
            public void onSuccess() {
                done[0] = true;
            }

            public void onError(int code, String error) {
            }

            public void onProgress(int progress, String status) {
            }
        });
        await(new Callable<Boolean>() {
            public Boolean call() {
                return done[0];
            }
        });
    }

    /** Runs the main looper until the condition holds, for up to ten seconds. */
    public static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(25);
        }
        fail("timed out");
    }

    public static Intent awaitStarted(final Activity activity) throws Exception {
        final Intent[] next = new Intent[1];
        await(new Callable<Boolean>() {
            public Boolean call() {
                next[0] = shadowOf(activity).getNextStartedActivity();
                return next[0] != null;
            }
        });
        return next[0];
    }

    public static void awaitToast(final String text) throws Exception {
        try {
            await(new Callable<Boolean>() {
                public Boolean call() {
                    return text.equals(ShadowToast.getTextOfLatestToast());
                }
            });
        } catch (AssertionError e) {
            assertEquals(text, ShadowToast.getTextOfLatestToast());
        }
    }
}
