/*
 * Robolectric tests drive the profile, fans, sharing, settings and chat screens against a running
 * backend, which the statically imported Backend helpers reach to create users and groups, sign in
 * and call the API. Each test seeds data through those helpers and opens screens with `open` or
 * `chatWith`. It then polls with `await` until the views, the stored login, the server or the chat
 * relay read back what the action should produce. Two pieces of state outlive a single test: the
 * stored login in SharedPrefManager and the process-wide chat client. The `@After` logout clears
 * the chat session so the next test starts with no chat user signed in.
 */
package com.telderio.myprofile;

import static com.telderio.Backend.api;
import static com.telderio.Backend.await;
import static com.telderio.Backend.awaitStarted;
import static com.telderio.Backend.awaitToast;
import static com.telderio.Backend.chatIn;
import static com.telderio.Backend.join;
import static com.telderio.Backend.newGroup;
import static com.telderio.Backend.newUser;
import static com.telderio.Backend.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.hyphenate.chat.EMChatManager;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chatuidemo.DemoHelper;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.telderio.baseui.AutoRefreshListView;
import com.telderio.baseui.MainPage;
import com.telderio.baseui.wheel.WheelView;
import com.telderio.mygroup.ui.DltChatActivity;
import com.telderio.mygroup.ui.PersonalTrendsActivity;
import com.telderio.myprofile.ui.model.Fans;
import com.telderio.myprofile.ui.ui.AboutActivity;
import com.telderio.myprofile.ui.ui.ConversationListActivity;
import com.telderio.myprofile.ui.ui.FansActivity;
import com.telderio.myprofile.ui.ui.InputProfileActivity;
import com.telderio.myprofile.ui.ui.SettingsActivity;
import com.telderio.myprofile.ui.ui.ShareUsActivity;
import com.telderio.myprofile.ui.ui.UserInfoActivity;
import com.telderio.sdk.common.SharedPrefManager;
import com.telderio.splash.activity.SplashActivity;
import com.telderio.sdk.common.AppSettings;
import com.telderio.sdk.common.bean.UserInfo;
import com.telderio.sdk.db.model.ClockRecord;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import java.net.URL;
import java.util.ArrayList;
import java.util.Scanner;
import java.util.concurrent.Callable;

/** Issue 11's jobs around people: a user's page, one's profile, fans, sharing, settings, chat. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /**
     * Runs after every test, pass or fail; without it a chat session from one test would still be
     * signed in when the next begins.
     */
    @After
    public void signOutOfChat() {
        // No callback is passed, so nothing here reacts to the logout's outcome.
        EMClient.getInstance().logout(true, null);
    }

    /** The chat relay's messages for a chat user. */
    static String relayFor(String chatId) throws Exception {
        // The `\A` delimiter matches only at the start of input, so `next()` returns the whole
        // response body as one string, which callers search with `contains`.
        return new Scanner(new URL(com.telderio.Backend.host + "/chat/poll?user=" + chatId).openStream(), "UTF-8")
                .useDelimiter("\\A").next();
    }

    /**
     * Builds the screen with a single int extra and runs it through `setup()`, so views exist and
     * the first load has begun when it returns.
     */
    static <T extends Activity> T open(Class<T> type, String key, int value) {
        return Robolectric.buildActivity(type, new Intent().putExtra(key, value)).setup().get();
    }

    /**
     * Wraps `isFinishing()` in a Callable so `await` can poll until the screen has called
     * `finish()`.
     */
    static Callable<Boolean> isFinishing(final Activity activity) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return activity.isFinishing();
            }
        };
    }

    /**
     * Waits for an adapter holding exactly n items; callers count the list's extra non-record
     * items too, e.g. ten records plus two gives 12. `list` must be an AdapterView, or the cast in
     * `call()` fails.
     */
    static void count(final View list, final int n) throws Exception {
        await(new Callable<Boolean>() {
            public Boolean call() {
                return ((android.widget.AdapterView<?>) list).getAdapter() != null
                        && ((android.widget.AdapterView<?>) list).getAdapter().getCount() == n;
            }
        });
    }

    /** Shows the whole list, as if scrolled to its end, and lets the scroll settle: the next page loads. */
    static void scrollToEnd(AutoRefreshListView list) {
        // Measuring 480 wide by 50000 tall lays out every row, so the last visible position
        // reaches the list's end.
        int exactly = View.MeasureSpec.EXACTLY;
        list.measure(View.MeasureSpec.makeMeasureSpec(480, exactly), View.MeasureSpec.makeMeasureSpec(50000, exactly));
        list.layout(0, 0, 480, 50000);
        // Reporting an idle scroll state is what triggers the list's next-page load once the end
        // is visible.
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /**
     * Compares the whole text with `equals`, so a partial match keeps waiting; `text` must not be
     * null.
     */
    static void awaitText(final TextView view, final String text) throws Exception {
        await(new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(view.getText().toString());
            }
        });
    }

    /**
     * Amy and Bob share the group "Run", and Bob alone is in "Read", where he has one check-in.
     * The test checks Bob's page as Amy sees it, then following and unfollowing him, the
     * navigation from every control, her own page and an invalid uid.
     */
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
        // Both of Bob's groups appear, the one Amy is not in as well.
        count(groups, 2);
        count(page.findViewById(R.id.personal_dynamics), 1);

        Button follow = (Button) page.findViewById(R.id.add_focus_btn);
        follow.performClick();
        // The follow count updates on the page, and the server's fan count confirms it.
        awaitText((TextView) page.findViewById(R.id.focused_num), "1");
        assertEquals(page.getString(R.string.has_been_focus), follow.getText().toString());
        assertEquals(1, api(me.token, "users/detail", "uid", bob.id).getJSONObject("data").getInt("fans"));
        // Following also has to push a command message to Bob through the chat relay; a raw
        // `"cmd"` key in his feed is the sign.
        await(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return relayFor(bob.easemob_uid).contains("\"cmd\"");
            }
        });
        // The second click on the same button unfollows, returning the count to 0 and the label to
        // the follow text.
        follow.performClick();
        awaitText((TextView) page.findViewById(R.id.focused_num), "0");
        assertEquals(page.getString(R.string.add_focus), follow.getText().toString());

        page.findViewById(R.id.send_privately_btn).performClick();
        Intent chat = shadowOf(page).getNextStartedActivity();
        assertEquals("com.telderio.mygroup.ui.DltChatActivity", chat.getComponent().getClassName());
        assertEquals(bob.easemob_uid, chat.getStringExtra("userId"));
        page.findViewById(R.id.btn_focused).performClick();
        // The -1 default makes a missing `type` extra fail the comparison instead of passing
        // silently.
        assertEquals(1, shadowOf(page).getNextStartedActivity().getIntExtra("type", -1));
        // Position 0 is "Read", which Amy hasn't joined, so it opens the group's introduction with
        // its id.
        groups.performItemClick(null, 0, 0);
        Intent intro = shadowOf(page).getNextStartedActivity();
        assertEquals("com.telderio.mygroup.ui.GroupIntroActivity", intro.getComponent().getClassName());
        assertEquals(his, intro.getIntExtra("group_id", -1));
        // Position 1 is the shared group; this start is awaited rather than read straight off, so
        // it can happen after an asynchronous step.
        groups.performItemClick(null, 1, 1);
        assertEquals("com.telderio.mygroup.ui.ClockChatActivity",
                awaitStarted(page).getComponent().getClassName());
        ((GridView) page.findViewById(R.id.personal_dynamics)).performItemClick(null, 0, 0);
        assertEquals(bob.id, shadowOf(page).getNextStartedActivity().getIntExtra("trends_uid", -1));

        UserInfoActivity mine = open(UserInfoActivity.class, "uid", me.id);
        // On one's own page the follow and message controls are hidden.
        assertEquals(View.GONE, mine.findViewById(R.id.personal_control_layout).getVisibility());
        // A uid of 0 makes the page finish at once and show the error toast checked next.
        assertTrue(open(UserInfoActivity.class, "uid", 0).isFinishing());
        assertEquals("用户id错误", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aUsersPageWithoutItsDetailOrALoginAndLeftWhileLoading() throws Exception {
        UserInfo me = newUser("13911000013", "Mo");
        UserInfo ned = newUser("13911000014", "Ned");
        // Clearing the stored user means the page loads with no login, and the follow click must
        // then not crash.
        SharedPrefManager.getInstance().setUserInfo(null);
        UserInfoActivity page = open(UserInfoActivity.class, "uid", ned.id);
        awaitText((TextView) page.findViewById(R.id.user_name), "Ned");
        page.findViewById(R.id.add_focus_btn).performClick(); // no stored login
        signIn(me);
        // A uid that the server rejects yields the not-found toast; after that, neither button may
        // start a screen.
        UserInfoActivity gone = open(UserInfoActivity.class, "uid", 999999);
        awaitToast("用户不存在");
        gone.findViewById(R.id.send_privately_btn).performClick();
        gone.findViewById(R.id.add_focus_btn).performClick();
        assertNull(shadowOf(gone).getNextStartedActivity());

        // A controller is kept here, unlike with `open`, so the lifecycle can be driven by hand
        // after the loading dialog appears.
        ActivityController<UserInfoActivity> c = Robolectric.buildActivity(UserInfoActivity.class,
                new Intent().putExtra("uid", ned.id)).setup();
        awaitText((TextView) c.get().findViewById(R.id.user_name), "Ned");
        c.get().findViewById(R.id.add_focus_btn).performClick();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        c.get().findViewById(R.id.left_back).performClick();
        // Destroying the screen must dismiss the loading dialog it left open.
        c.pause().stop().destroy();
        assertFalse(loading.isShowing());
    }

    @Test
    public void personalTrendsPageAndLike() throws Exception {
        signIn(newUser("13911000003", "Cat"));
        UserInfo dan = newUser("13911000004", "Dan");
        for (int i = 0; i < 11; i++) {
            int gid = newGroup(dan, "G" + i, 0);
            join(dan, gid);
            api(dan.token, "group/clock-add", "gid", gid, "note", "day " + i);
        }
        PersonalTrendsActivity trends = open(PersonalTrendsActivity.class, "trends_uid", dan.id);
        AutoRefreshListView list = (AutoRefreshListView) trends.findViewById(R.id.personal_clock_listview);
        count(list, 10 + 2);
        scrollToEnd(list);
        count(list, 11 + 2);

        // Item 1, not 0, is the newest record: "day 10", the last one added.
        ClockRecord first = (ClockRecord) list.getAdapter().getItem(1);
        assertEquals("day 10", first.note);
        // A row view is built straight from the adapter so its like button can be clicked without
        // a laid-out list.
        list.getAdapter().getView(1, null, list).findViewById(R.id.like_iv).performClick();
        assertTrue(first.is_like);
        final int clockId = first.id;
        // The like sets `is_like` on the record at once; the server's `like_num` is polled until
        // it reaches 1, and the local count must match.
        await(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return api(null, "group/clock", "clock_id", clockId).getJSONObject("data").getInt("like_num") == 1;
            }
        });
        assertEquals(1, first.like_num);
    }

    @Test
    public void editProfile() throws Exception {
        final UserInfo me = signIn(newUser("13911000005", "Eve"));
        InputProfileActivity early = Robolectric.buildActivity(InputProfileActivity.class).setup().get();
        early.findViewById(R.id.save_profile).performClick(); // no birth stored yet
        awaitToast(early.getString(R.string.head_icon_null_message));
        chatIn(me);
        MainPage main = Robolectric.buildActivity(MainPage.class).setup().get();
        main.findViewById(R.id.tab_me).performClick();
        await(new Callable<Boolean>() {
            public Boolean call() {
                // The Me tab's detail request is done once the stored user has a birth value.
                return SharedPrefManager.getInstance().getUserInfo().birth != null; // the Me tab's detail
            }
        });
        main.findViewById(R.id.lin3).performClick();
        assertEquals(me.id, awaitStarted(main).getIntExtra("trends_uid", -1)); // my own check-ins
        main.findViewById(R.id.edit_profile_tv).performClick();
        // The edit screen is built from the intent the Me tab started, so it gets the same extras
        // the app passes.
        InputProfileActivity edit = Robolectric.buildActivity(InputProfileActivity.class, awaitStarted(main))
                .setup().get();
        edit.findViewById(R.id.save_profile).performClick();
        // Even with birth now stored, saving without an avatar still shows the same toast.
        awaitToast(edit.getString(R.string.head_icon_null_message));

        edit.findViewById(R.id.modify_user_icon_layout).performClick();
        Intent pick = shadowOf(edit).getNextStartedActivity();
        assertEquals(ImageGridActivity.class.getName(), pick.getComponent().getClassName());
        // A small file under the cache directory stands in for the chosen photo; its 12 bytes are
        // checked again at the end.
        File photo = new File(edit.getCacheDir(), "me.jpg");
        FileOutputStream out = new FileOutputStream(photo);
        out.write("avatar-bytes".getBytes("UTF-8"));
        out.close();
        ImageItem item = new ImageItem();
        item.path = photo.getPath();
        ArrayList<ImageItem> items = new ArrayList<ImageItem>();
        items.add(item);
        // The picker's answer is delivered as result code 1004 with the chosen items in
        // `extra_result_items`; the upload then runs and shows its success toast.
        shadowOf(edit).receiveResult(pick, 1004, new Intent().putExtra("extra_result_items", items));
        awaitToast(edit.getString(R.string.upload_success));

        edit.findViewById(R.id.input_age_edit).performClick();
        WheelView wheel = (WheelView) edit.findViewById(R.id.city_wheel);
        assertEquals(View.VISIBLE, wheel.getVisibility());
        // Per the assertions below, wheel index 90 is stored as birth "1990".
        wheel.setCurrentItem(90);
        ((TextView) edit.findViewById(R.id.user_signature_edit)).setText("hello");
        // After the five characters of "hello", the length counter reads 15.
        assertEquals("15", ((TextView) edit.findViewById(R.id.text_length_num_tv)).getText().toString());
        ((TextView) edit.findViewById(R.id.edit_nickname_edit)).setText("Eva");
        edit.findViewById(R.id.save_profile).performClick();
        // A successful save finishes the screen, and only then are the stored and server values
        // read.
        await(isFinishing(edit));

        UserInfo stored = SharedPrefManager.getInstance().getUserInfo();
        assertEquals("Eva", stored.nickname);
        assertEquals("1990", stored.birth);
        JSONObject server = api(me.token, "users/detail").getJSONObject("data");
        assertEquals("Eva", server.getString("nickname"));
        assertEquals("hello", server.getString("signature"));
        assertEquals(stored.headimgurl, server.getString("headimgurl"));
        // Saving must also copy the avatar into the chat avatar file named after the chat id and
        // set the chat contact's nick; both are polled because they may land after the screen
        // finishes.
        final File chatAvatar = new File(edit.getFilesDir(), "chat_avatar_" + me.easemob_uid + ".jpg");
        await(new Callable<Boolean>() {
            public Boolean call() {
                return chatAvatar.length() == "avatar-bytes".length()
                        && "Eva".equals(DemoHelper.getInstance().getUserInfo(me.easemob_uid).getNick());
            }
        });
    }

    @Test
    public void fansPageAndOpenAFan() throws Exception {
        UserInfo me = signIn(newUser("13911000006", "Fay"));
        for (int i = 0; i < 16; i++) {
            // Phone numbers run from 13911000110 to 13911000125, clear of the other tests' users.
            api(newUser("139110001" + (10 + i), "Fan" + i).token, "fans/favorites", "target_id", me.id, "type", 1);
        }
        FansActivity fans = open(FansActivity.class, "type", 1);
        assertEquals(fans.getString(R.string.fans_me), ((TextView) fans.findViewById(R.id.txt_title)).getText());
        AutoRefreshListView list = (AutoRefreshListView) fans.findViewById(R.id.listview);
        count(list, 15 + 1);
        scrollToEnd(list);
        count(list, 16 + 1);
        // Tapping a fan opens that fan's user page with the fan's uid.
        list.performItemClick(null, 0, 0);
        Intent user = shadowOf(fans).getNextStartedActivity();
        assertEquals(UserInfoActivity.class.getName(), user.getComponent().getClassName());
        assertEquals(((Fans) list.getAdapter().getItem(0)).uid, user.getIntExtra("uid", -1));

        // With no `type` extra the page toasts the invalid-type message and finishes.
        FansActivity bad = Robolectric.buildActivity(FansActivity.class).setup().get();
        assertEquals(bad.getString(R.string.fans_type_invalid), ShadowToast.getTextOfLatestToast());
        assertTrue(bad.isFinishing());
    }

    @Test
    public void shareTheInviteCode() throws Exception {
        UserInfo me = signIn(newUser("13911000007", "Gus"));
        // The invite code is read from the server first, so the page's text can be compared with
        // it.
        String code = api(me.token, "users/invitecode").getString("data");
        ShareUsActivity share = Robolectric.buildActivity(ShareUsActivity.class).setup().get();
        awaitText((TextView) share.findViewById(R.id.invite_code), code);
        // Each of these four targets must open a chooser wrapping a send intent whose text has the
        // invite line and ends with `code=` plus the code.
        for (int id : new int[]{R.id.rela_wechat, R.id.rela_qq, R.id.rela_friend_circle, R.id.rela_qzone}) {
            share.findViewById(id).performClick();
            Intent chooser = shadowOf(share).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("Gus邀请您加入核桃动力团！"));
            assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("code=" + code));
        }
        // This target starts no screen at all.
        share.findViewById(R.id.rela_sina).performClick();
        assertNull(shadowOf(share).getNextStartedActivity());
    }

    @Test
    public void settingsLogOutAndAbout() throws Exception {
        UserInfo me = signIn(newUser("13911000008", "Hal"));
        chatIn(me);
        AboutActivity behind = Robolectric.buildActivity(AboutActivity.class).setup().get();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.btn_aboutus).performClick();
        assertEquals(AboutActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

        settings.findViewById(R.id.btn_logout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm).performClick();
        await(isFinishing(behind)); // the logout broadcast closes the screens behind
        Intent login = shadowOf(settings).getNextStartedActivity();
        // Intents with no component are skipped; per the comment, each closed screen's start for
        // going home comes before the login start.
        while (login.getComponent() == null) { // each closed screen went home
            login = shadowOf(settings).getNextStartedActivity();
        }
        assertEquals("com.telderio.account.activity.LoginActivity", login.getComponent().getClassName());
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertEquals("登出成功", ShadowToast.getTextOfLatestToast());
        assertTrue(settings.isFinishing());
        assertTrue(TextUtils.isEmpty(SharedPrefManager.getInstance().getAppToken()));
        assertNull(EMClient.getInstance().getCurrentUser());
        // The server answers the old token with code 1012 instead of the user's detail.
        assertEquals(1012, api(me.token, "users/detail").getInt("code"));
    }

    @Test
    public void chatReachesTheOtherAccountsMeTabAndConversations() throws Exception {
        UserInfo me = signIn(newUser("13911000009", "Ivy"));
        UserInfo jo = newUser("13911000010", "Jo");
        chatIn(me);
        DltChatActivity chat = chatWith(jo, "Jo");
        ((TextView) chat.findViewById(R.id.chat_input)).setText("hi Jo");
        chat.findViewById(R.id.chat_send).performClick();
        count(chat.findViewById(R.id.chat_list), 1);
        final String joId = jo.easemob_uid;
        await(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return relayFor(joId).contains("hi Jo");
            }
        });
        EMClient.getInstance().logout(true, null);

        signIn(jo);
        MainPage main = Robolectric.buildActivity(MainPage.class).setup().get();
        main.findViewById(R.id.tab_me).performClick();
        // Draining the main looper before `chatIn` makes sure the Me tab is on screen when the
        // message arrives, which is the case being tested.
        shadowOf(Looper.getMainLooper()).idle(); // the Me tab is up when the text comes in
        chatIn(jo);
        final TextView badge = (TextView) main.findViewById(R.id.new_message_num_tv);
        awaitText(badge, "1");
        assertEquals(View.VISIBLE, badge.getVisibility());

        main.findViewById(R.id.message_layout).performClick();
        Intent next = awaitStarted(main);
        assertEquals(ConversationListActivity.class.getName(), next.getComponent().getClassName());
        // `recreate()` after setup checks that the conversation list is filled again after the
        // screen is rebuilt.
        ConversationListActivity conversations = Robolectric.buildActivity(ConversationListActivity.class, next)
                .setup().recreate().get();
        ListView list = (ListView) conversations.findViewById(R.id.listview);
        count(list, 1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("1", ((TextView) row.findViewById(R.id.unread_msg_number)).getText().toString());
        assertEquals("hi Jo", ((TextView) row.findViewById(R.id.message)).getText().toString());
        list.performItemClick(row, 0, 0);
        Intent open = shadowOf(conversations).getNextStartedActivity();
        assertEquals("com.telderio.mygroup.ui.DltChatActivity", open.getComponent().getClassName());
        assertEquals(me.easemob_uid, open.getStringExtra("userId"));
        DltChatActivity reply = Robolectric.buildActivity(DltChatActivity.class, open).setup().get();
        ListView rows = (ListView) reply.findViewById(R.id.chat_list);
        count(rows, 1);
        // Received rows are shown as the sender's nickname, a full-width colon, then the text.
        assertEquals("Ivy：hi Jo", rows.getAdapter().getItem(0));
        // Opening the conversation marks its message read, so the client's total unread count
        // drops to 0.
        assertEquals(0, EMClient.getInstance().chatManager().getUnreadMessageCount());
    }

    /**
     * Opens a chat screen with the other user's chat id and the name to show for them.
     */
    static DltChatActivity chatWith(UserInfo other, String name) {
        return Robolectric.buildActivity(DltChatActivity.class, new Intent()
                .putExtra("userId", other.easemob_uid).putExtra("userName", name)).setup().get();
    }

    @Test
    public void chatSignsInAgainAfterARestartWithWhatCameMeanwhile() throws Exception {
        UserInfo me = signIn(newUser("13911000011", "Kim"));
        final UserInfo lu = newUser("13911000012", "Lu");
        chatIn(me);
        DltChatActivity chat = chatWith(lu, "Lu");
        ((TextView) chat.findViewById(R.id.chat_input)).setText("hello Lu");
        chat.findViewById(R.id.chat_send).performClick();
        await(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return relayFor(lu.easemob_uid).contains("hello Lu");
            }
        });

        // The app's process ends: its chat client stops and a new one is made at the next start.
        Method stop = EMChatManager.class.getDeclaredMethod("stop");
        stop.setAccessible(true);
        stop.invoke(EMClient.getInstance().chatManager());
        // The static field is set with a null target, so the next `getInstance()` call has to
        // build a new client.
        Field client = EMClient.class.getDeclaredField("sInstance");
        client.setAccessible(true);
        client.set(null, null);
        // Meanwhile Lu's app likes a check-in of Kim's and writes to Kim.
        api(null, "/chat/send", "msgId", "lu-1", "from", lu.easemob_uid, "to", me.easemob_uid, "chatType", "single",
                "type", "cmd", "body", "{\"type\":2,\"clock_id\":7,\"reply_from_id\":" + lu.id + ",\"reply_from_name\":\"Lu\"}");
        // The text carries Lu's nickname in its attrs; this is the message that must show as the
        // conversation's last one.
        api(null, "/chat/send", "msgId", "lu-2", "from", lu.easemob_uid, "to", me.easemob_uid, "chatType", "single",
                "type", "txt", "body", "hi Kim", "attrs", "{\"nickname\":\"Lu\"}");

        // Re-running the application's `onCreate` imitates a new process start before the splash
        // screen opens.
        RuntimeEnvironment.getApplication().onCreate();
        // Marking first use as done makes the splash screen start the main page, which is awaited
        // and built from its intent.
        AppSettings.setFirstTimeUse(RuntimeEnvironment.getApplication(), false);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        MainPage main = Robolectric.buildActivity(MainPage.class, awaitStarted(splash)).setup().get();
        // The message count reads 1 although two messages were sent.
        awaitText((TextView) main.findViewById(R.id.txt_mess_count), "1");
        ConversationListActivity conversations = Robolectric.buildActivity(ConversationListActivity.class).setup().get();
        ListView list = (ListView) conversations.findViewById(R.id.listview);
        count(list, 1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("hi Kim", ((TextView) row.findViewById(R.id.message)).getText().toString());
        chat = chatWith(lu, "Lu");
        ListView rows = (ListView) chat.findViewById(R.id.chat_list);
        count(rows, 2);
        // The earlier outgoing text survives the restart; own rows are prefixed with a self label,
        // incoming rows with the sender's nickname.
        assertEquals("我：hello Lu", rows.getAdapter().getItem(0));
        assertEquals("Lu：hi Kim", rows.getAdapter().getItem(1));
        ((TextView) chat.findViewById(R.id.chat_input)).setText("hi again");
        chat.findViewById(R.id.chat_send).performClick();
        // A new message reaching Lu's relay feed shows the restarted client is signed in and
        // sending.
        await(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return relayFor(lu.easemob_uid).contains("hi again");
            }
        });
    }
}
