package com.telderio.myprofile;

import static com.telderio.Backend.api;
import static com.telderio.Backend.await;
import static com.telderio.Backend.awaitStarted;
import static com.telderio.Backend.join;
import static com.telderio.Backend.newGroup;
import static com.telderio.Backend.newUser;
import static com.telderio.Backend.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chatuidemo.DemoHelper;
import com.hyphenate.chatuidemo.db.DemoDBManager;
import com.telderio.baseui.AutoRefreshListView;
import com.telderio.baseui.MainPage;
import com.telderio.mygroup.ui.PersonalTrendsActivity;
import com.telderio.myprofile.ui.ui.UserInfoActivity;
import com.telderio.sdk.common.bean.UserInfo;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Callable;

/** Issue 11's jobs around people: a user's page, one's profile, fans, sharing, settings, chat. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    @After
    public void signOutOfChat() {
        EMClient.getInstance().logout(true, null);
    }

    static void chatIn(UserInfo user) throws Exception {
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

    /** The chat relay's messages for a chat user. */
    static String relayFor(String chatId) throws Exception {
        return new Scanner(new URL(com.telderio.Backend.host + "/chat/poll?user=" + chatId).openStream(), "UTF-8")
                .useDelimiter("\\A").next();
    }

    static <T extends Activity> T open(Class<T> type, String key, int value) {
        return Robolectric.buildActivity(type, new Intent().putExtra(key, value)).setup().get();
    }

    static int count(final View list, final int n) throws Exception {
        await(new Callable<Boolean>() {
            public Boolean call() {
                return ((android.widget.AdapterView<?>) list).getAdapter() != null
                        && ((android.widget.AdapterView<?>) list).getAdapter().getCount() == n;
            }
        });
        return n;
    }

    static void awaitText(final TextView view, final String text) throws Exception {
        await(new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(view.getText().toString());
            }
        });
    }

    @Test
    public void anotherUsersPage() throws Exception {
        UserInfo me = newUser("13911000001", "Amy");
        final UserInfo bob = newUser("13911000002", "Bob");
        int shared = newGroup(bob, "Run", 0);
        join(bob, shared);
        join(me, shared);
        int his = newGroup(bob, "Read", 0);
        join(bob, his);
        api(bob.token, "group/clock-add", "gid", shared, "note", "ran 5k");
        signIn(me);
        chatIn(me);
        Robolectric.buildActivity(MainPage.class).setup(); // caches my groups

        UserInfoActivity page = open(UserInfoActivity.class, "uid", bob.id);
        awaitText((TextView) page.findViewById(R.id.user_name), "Bob");
        assertEquals(View.VISIBLE, page.findViewById(R.id.personal_control_layout).getVisibility());
        GridView groups = (GridView) page.findViewById(R.id.join_group);
        count(groups, 2);
        count(page.findViewById(R.id.personal_dynamics), 1);

        Button follow = (Button) page.findViewById(R.id.add_focus_btn);
        follow.performClick();
        awaitText((TextView) page.findViewById(R.id.focused_num), "1");
        assertEquals(page.getString(R.string.has_been_focus), follow.getText().toString());
        assertEquals(1, api(me.token, "users/detail", "uid", bob.id).getJSONObject("data").getInt("fans"));
        await(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return relayFor(bob.easemob_uid).contains("\"cmd\"");
            }
        });
        follow.performClick();
        awaitText((TextView) page.findViewById(R.id.focused_num), "0");
        assertEquals(page.getString(R.string.add_focus), follow.getText().toString());

        page.findViewById(R.id.send_privately_btn).performClick();
        Intent chat = shadowOf(page).getNextStartedActivity();
        assertEquals("com.telderio.mygroup.ui.DltChatActivity", chat.getComponent().getClassName());
        assertEquals(bob.easemob_uid, chat.getStringExtra("userId"));
        page.findViewById(R.id.btn_focused).performClick();
        assertEquals(1, shadowOf(page).getNextStartedActivity().getIntExtra("type", -1));
        groups.performItemClick(null, 0, 0);
        Intent intro = shadowOf(page).getNextStartedActivity();
        assertEquals("com.telderio.mygroup.ui.GroupIntroActivity", intro.getComponent().getClassName());
        assertEquals(his, intro.getIntExtra("group_id", -1));
        groups.performItemClick(null, 1, 1);
        assertEquals("com.telderio.mygroup.ui.ClockChatActivity",
                awaitStarted(page).getComponent().getClassName());
        ((GridView) page.findViewById(R.id.personal_dynamics)).performItemClick(null, 0, 0);
        assertEquals(bob.id, shadowOf(page).getNextStartedActivity().getIntExtra("trends_uid", -1));

        UserInfoActivity mine = open(UserInfoActivity.class, "uid", me.id);
        assertEquals(View.GONE, mine.findViewById(R.id.personal_control_layout).getVisibility());
    }
}
