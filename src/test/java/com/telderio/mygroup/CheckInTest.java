/*
 * Drives the group screen (ClockChatActivity) through Robolectric against a backend reached with
 * the Backend helpers, and checks both the views and what the api calls return afterwards. The
 * screen's check-in tab, chat, member picker, check-in composer and check-in detail page are all
 * covered. Each test creates users and groups through Backend, signs one user in, opens the screen
 * with a MyGroup read from the group/me list, then clicks views and waits for list rows or texts.
 * Screens the app starts are built by hand from the intent Robolectric recorded, and their results
 * are handed back with receiveResult, so every hop between activities is explicit. GroupStateTest
 * reuses the static helpers.
 */
package com.telderio.mygroup;

import static com.telderio.Backend.api;
import static com.telderio.Backend.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.telderio.Backend;
import com.telderio.baseui.AutoRefreshListView;
import com.telderio.mygroup.model.ClockMember;
import com.telderio.mygroup.model.CommentBean;
import com.telderio.mygroup.ui.ClockChatActivity;
import com.telderio.mygroup.ui.ClockDetailActivity;
import com.telderio.mygroup.ui.CommentFragment;
import com.telderio.mygroup.ui.GroupDetailActivity;
import com.telderio.mygroup.ui.ImageMyGridActivity;
import com.telderio.mygroup.ui.ImagePreviewActivity;
import com.telderio.mygroup.ui.PickAtDltUserActivity;
import com.telderio.mygroup.ui.PunchCardActivity;
import com.telderio.sdk.common.bean.UserInfo;
import com.telderio.sdk.db.ClockRecordsDBManager;
import com.telderio.sdk.db.model.ClockRecord;
import com.telderio.sdk.db.model.MyGroup;
import com.telderio.sdk.network.utils.VolleyUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Scanner;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class CheckInTest {

    /** Joins a group whose deposit is 0 and returns it as the app's lists give it. */
    static MyGroup join(UserInfo u, int gid) throws Exception {
        // Fails the test at the join itself when the reply code is not 0, before the lookup runs.
        assertEquals(0, Backend.join(u, gid).getInt("code"));
        return myGroup(u, gid);
    }

    static MyGroup myGroup(UserInfo u, int gid) throws Exception {
        // Lists the user's groups with type 0 and scans them for gid. The matching JSON object is
        // mapped onto MyGroup by Gson, so only fields Gson can match by name are filled.
        JSONArray list = api(u.token, "group/me", "uid", u.id, "type", 0).getJSONObject("data").getJSONArray("list");
        for (int i = 0; i < list.length(); i++) {
            if (list.getJSONObject(i).getInt("id") == gid) {
                return new Gson().fromJson(list.getJSONObject(i).toString(), MyGroup.class);
            }
        }
        // Reached when no listed group has gid, for example when the join did not take effect.
        throw new AssertionError("not a member");
    }

    /** The app signed in as this user, chat included. */
    static void signIn(UserInfo u) throws Exception {
        // The chat sign-in follows the app sign-in, because the chat steps of the tests send and
        // receive messages as this user.
        Backend.signIn(u);
        Backend.chatIn(u);
    }

    static ClockChatActivity openGroup(MyGroup group) {
        // setup() takes the activity through create, start, resume and visible, so its views exist
        // when it returns. The group travels as the my_group extra.
        return Robolectric.buildActivity(ClockChatActivity.class,
                new Intent().putExtra("my_group", group)).setup().get();
    }

    static void awaitRows(final Activity activity, final int id, final int rows) throws Exception {
        await(new Callable<Boolean>() {
            public Boolean call() {
                ListView list = (ListView) activity.findViewById(id);
                // Counts only data rows: the adapter count minus header and footer views. For
                // example, an adapter of 3 with one header and one footer gives 1. A null adapter
                // counts as not ready.
                return list.getAdapter() != null
                        && list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == rows;
            }
        });
    }

    static void awaitText(final Activity activity, final int id, final String text) throws Exception {
        await(new Callable<Boolean>() {
            public Boolean call() {
                // Compares the whole text exactly, so a view that is not yet filled, or that holds
                // extra text, does not match.
                return ((android.widget.TextView) activity.findViewById(id)).getText().toString().equals(text);
            }
        });
    }

    @Test
    public void groupScreenShowsCheckInsAndChatsBetweenMembers() throws Exception {
        // Two users and a group with deposit 0 made by the first; both join, and the second posts
        // one check-in before the app is opened, so the first user's list should hold exactly one
        // row.
        UserInfo a = Backend.newUser("13900090001", "阿甲");
        UserInfo b = Backend.newUser("13900090002", "阿乙");
        int gid = Backend.newGroup(a, "打卡团", 0);
        MyGroup groupOfA = join(a, gid);
        MyGroup groupOfB = join(b, gid);
        api(b.token, "group/clock-add", "gid", gid, "note", "乙的第一卡");

        signIn(a);
        ClockChatActivity screen = openGroup(groupOfA);
        // The check-in list is awaited only after its tab is clicked.
        screen.findViewById(R.id.clock_tab).performClick();
        awaitRows(screen, R.id.clock_list, 1);
        awaitText(screen, R.id.btn_punch_card, "打卡");
        assertTrue(screen.findViewById(R.id.btn_punch_card).isEnabled());
        // The loaded row is also expected in the local cache, which is keyed by user id and group
        // id.
        assertEquals("乙的第一卡", ClockRecordsDBManager.getInstance()
                .getCachedGroupClockRecords(screen, a.id, gid).get(0).note);

        screen.findViewById(R.id.talk_tab).performClick();
        EditText input = (EditText) screen.findViewById(R.id.chat_input);
        input.setText("大家早");
        screen.findViewById(R.id.chat_send).performClick();
        // One chat row means the sent message came back into the list.
        awaitRows(screen, R.id.chat_list, 1);

        // Typing a lone @ makes the screen start the member picker for a result, with gid as an
        // extra; the picker is then built from that exact intent.
        input.setText("@");
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(gid, pick.getIntExtra("gid", 0));
        PickAtDltUserActivity picker = Robolectric.buildActivity(PickAtDltUserActivity.class, pick).setup().get();
        awaitRows(picker, R.id.listview, 2);
        ListView members = (ListView) picker.findViewById(R.id.listview);
        // The test does not fix the picker's member order, so the second user's row is found by
        // uid: row 0 if its uid matches, otherwise row 1.
        int rowOfB = ((ClockMember) members.getAdapter().getItem(0)).uid == b.id ? 0 : 1;
        // The click passes a null view; the picker's result carries the chosen member's
        // easemob_uid as username.
        members.performItemClick(null, rowOfB, 0);
        assertEquals(b.easemob_uid, shadowOf(picker).getResultIntent().getStringExtra("username"));
        // The picker's result is delivered by hand, and the screen then fills the input with the
        // mention and a trailing space.
        shadowOf(screen).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals("@阿乙 ", input.getText().toString());
        screen.findViewById(R.id.chat_send).performClick();

        // The group state view opens GroupDetailActivity with the group id as group_id.
        screen.findViewById(R.id.group_state_tv).performClick();
        Intent state = shadowOf(screen).getNextStartedActivity();
        assertEquals(GroupDetailActivity.class.getName(), state.getComponent().getClassName());
        assertEquals(gid, state.getIntExtra("group_id", 0));

        // As the second user, a fresh screen sees the greeting and the mention, with the mention
        // at index 1 prefixed by the sender's name and a colon.
        signIn(b);
        ClockChatActivity screenOfB = openGroup(groupOfB);
        awaitRows(screenOfB, R.id.chat_list, 2);
        assertEquals("阿甲：@阿乙", ((ListView) screenOfB.findViewById(R.id.chat_list)).getAdapter().getItem(1));
        ((EditText) screenOfB.findViewById(R.id.chat_input)).setText("收到");
        screenOfB.findViewById(R.id.chat_send).performClick();
        // Back as the first user, a third screen sees the reply at index 2, after the two earlier
        // messages.
        signIn(a);
        ClockChatActivity again = openGroup(groupOfA);
        awaitRows(again, R.id.chat_list, 3);
        assertEquals("阿乙：收到", ((ListView) again.findViewById(R.id.chat_list)).getAdapter().getItem(2));
    }

    @Test
    public void clockListLoadsTheNextPageAtItsEnd() throws Exception {
        UserInfo first = null;
        int gid = 0;
        // Creates 11 users, counting i down from 10 to 0. The first one made (i = 10) also creates
        // the group, so its check-in is posted first of all.
        for (int i = 10; i >= 0; i--) {
            UserInfo u = Backend.newUser("139000940" + (10 + i), "成员" + i);
            if (first == null) {
                first = u;
                gid = Backend.newGroup(u, "大团", 0);
            }
            join(u, gid);
            // Each member posts one check-in whose note carries its own i.
            api(u.token, "group/clock-add", "gid", gid, "note", "第" + i + "卡");
        }
        signIn(first);
        // The first user has checked in, so the label awaited is the already-checked-in one rather
        // than the plain one.
        ClockChatActivity screen = openClocks(myGroup(first, gid), "今日已打卡");
        // Only 10 of the 11 rows are expected on the first load, and the cache holds the same 10.
        awaitRows(screen, R.id.clock_list, 10);
        assertEquals(10, ClockRecordsDBManager.getInstance().getCachedGroupClockRecords(screen, first.id, gid).size());
        AutoRefreshListView list = (AutoRefreshListView) screen.findViewById(R.id.clock_list);
        // Scrolls half a list height at a time until the last position is visible; getCount here
        // includes any header and footer views.
        while (list.getLastVisiblePosition() < list.getCount() - 1) {
            list.scrollListBy(list.getHeight() / 2);
        }
        // The idle scroll state is fed to the list by hand, and that is what must make it ask for
        // the next page.
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        awaitRows(screen, R.id.clock_list, 11);
        // The 11th item is the earliest check-in, the one the group creator posted with i = 10.
        assertEquals("第10卡", ((ClockRecord) list.getAdapter().getItem(10)).note);
    }

    @Test
    public void checkInsOfAGroupOneIsNotInAreRefused() throws Exception {
        UserInfo e = Backend.newUser("13900090009", "阿癸");
        // Built by hand with only id and name, because this user created the group but never
        // joined it.
        MyGroup notMine = new MyGroup();
        notMine.id = Backend.newGroup(e, "别人的团", 0);
        notMine.name = "别人的团";
        signIn(e);
        ClockChatActivity screen = openGroup(notMine);
        screen.findViewById(R.id.clock_tab).performClick();
        // A group one has not joined gives a refusal toast, a visible refresh button and a
        // disabled check-in button.
        Backend.awaitToast("未加入该团");
        assertEquals(View.VISIBLE, screen.findViewById(R.id.refresh_btn).getVisibility());
        assertFalse(screen.findViewById(R.id.btn_punch_card).isEnabled());
    }

    static ClockChatActivity openClocks(MyGroup group, String label) throws Exception {
        // Opens the screen, switches to the check-in tab and waits for the button to show label.
        // Callers pass the plain label for a user with no check-in today, and the other label
        // after one.
        ClockChatActivity screen = openGroup(group);
        screen.findViewById(R.id.clock_tab).performClick();
        awaitText(screen, R.id.btn_punch_card, label);
        return screen;
    }

    @Test
    public void checkInWithNoteAndPhotosTopsTheList() throws Exception {
        UserInfo c = Backend.newUser("13900090003", "阿丙");
        int gid = Backend.newGroup(c, "打卡团", 0);
        MyGroup group = join(c, gid);
        signIn(c);
        ClockChatActivity screen = openClocks(group, "打卡");
        screen.findViewById(R.id.btn_punch_card).performClick();
        // The check-in button starts PunchCardActivity for a result; the same intent is kept to
        // hand the result back at the end.
        Intent punch = shadowOf(screen).getNextStartedActivityForResult().intent;
        PunchCardActivity card = Robolectric.buildActivity(PunchCardActivity.class, punch).setup().get();

        // The photo button starts the picker with maxImg 9, and building the picker turns that
        // into ImagePicker's select limit.
        card.findViewById(R.id.choose_punch_image).performClick();
        Intent pick = shadowOf(card).getNextStartedActivityForResult().intent;
        assertEquals(9, pick.getIntExtra("maxImg", 0));
        Robolectric.buildActivity(ImageMyGridActivity.class, pick).setup();
        assertEquals(9, ImagePicker.getInstance().getSelectLimit());
        ArrayList<ImageItem> items = new ArrayList<ImageItem>();
        // Two small files whose content is their own name, so the uploaded copy can be identified
        // later by reading it back.
        for (String name : new String[]{"a.png", "b.png"}) {
            File file = new File(card.getCacheDir(), name);
            FileOutputStream out = new FileOutputStream(file);
            out.write(name.getBytes("UTF-8"));
            out.close();
            ImageItem item = new ImageItem();
            item.path = file.getPath();
            items.add(item);
        }
        // A path that does not exist is inserted at index 1, so the picked list is a, missing, b.
        ImageItem gone = new ImageItem();
        gone.path = "/no/such.png";
        items.add(1, gone);
        // Result code 1004 with extra_result_items is what the composer takes as the picker's
        // answer; it uploads the items and toasts on success.
        shadowOf(card).receiveResult(pick, 1004, new Intent().putExtra("extra_result_items", items));
        Backend.awaitToast("图片上传成功");
        RecyclerView thumbs = (RecyclerView) card.findViewById(R.id.recyclerview);
        // The RecyclerView must be measured and laid out before a view holder can be found for a
        // position.
        thumbs.measure(0, 0);
        thumbs.layout(0, 0, 1000, 200);
        // Long-pressing the last thumbnail deletes that image.
        thumbs.findViewHolderForAdapterPosition(thumbs.getAdapter().getItemCount() - 1).itemView.performLongClick();
        Backend.awaitToast("图片删除成功！");

        // Releasing with an empty note is refused with a toast and posts nothing.
        card.findViewById(R.id.punch_release).performClick();
        Backend.awaitToast("请写下打卡内容");
        ((EditText) card.findViewById(R.id.punch_editText)).setText("晨跑五公里");
        card.findViewById(R.id.punch_release).performClick();
        Backend.awaitToast("打卡成功");
        assertEquals(Activity.RESULT_OK, shadowOf(card).getResultCode());
        JSONObject posted = api(c.token, "group/clocks", "gid", gid).getJSONObject("data")
                .getJSONArray("list").getJSONObject(0);
        assertEquals("晨跑五公里", posted.getString("note"));
        String img = posted.getJSONArray("imgs").getString(0);
        // Of a, the missing path and b, exactly one image is expected on the server, and its
        // content must read a.png.
        assertEquals(1, posted.getJSONArray("imgs").length());
        // The returned image address goes through VolleyUtil.rewrite before it is opened;
        // Scanner.next reads the first token, which here is the whole file.
        String stored = new Scanner(new URL(VolleyUtil.rewrite(img))
                .openStream(), "UTF-8").next();
        assertEquals("a.png", stored);

        // Handing RESULT_OK back puts the new check-in at index 0 of the list and of the cache
        // without waiting.
        shadowOf(screen).receiveResult(punch, Activity.RESULT_OK, shadowOf(card).getResultIntent());
        ListView list = (ListView) screen.findViewById(R.id.clock_list);
        assertEquals("晨跑五公里", ((ClockRecord) list.getAdapter().getItem(0)).note);
        assertEquals("晨跑五公里", ClockRecordsDBManager.getInstance()
                .getCachedGroupClockRecords(screen, c.id, gid).get(0).note);
    }

    @Test
    public void balanceBelowTheFineShowsAlertInsteadOfCheckIn() throws Exception {
        UserInfo d = Backend.newUser("13900090004", "阿丁");
        // Created straight through the api: deposit 1000, fine 60, a check-in window over the
        // whole day, and today as its start date.
        int gid = api(d.token, "group/add", "name", "罚金团", "deposit", 1000, "fine", 60, "duration_time", 30,
                "clock_begin_time", "00:00", "clock_end_time", "23:59", "intro", "-", "rule", "-",
                "begin_time", new SimpleDateFormat("yyyy-MM-dd").format(new Date())).getInt("data");
        Backend.server.approveGroup(gid);
        JoinGroupTest.joinPaid(d, gid, 1000);
        Backend.server.endToday(gid);
        MyGroup group = myGroup(d, gid);
        // The balance is read from group/me after the day is ended, and 400 is asserted before any
        // screen opens.
        assertEquals(400, group.balance);
        signIn(d);
        ClockChatActivity screen = openClocks(group, "打卡");
        screen.findViewById(R.id.btn_punch_card).performClick();
        // A dialog with the low-balance message is shown instead of the composer, so no activity
        // start is recorded.
        assertEquals("团内余额不足，请先充值", ((TextView) ShadowDialog.getLatestDialog()
                .findViewById(R.id.dialog_message)).getText().toString());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    static Activity openDetail(ClockChatActivity screen, int row) {
        ((ListView) screen.findViewById(R.id.clock_list)).performItemClick(null, row, 0);
        return Robolectric.buildActivity(ClockDetailActivity.class,
                shadowOf(screen).getNextStartedActivityForResult().intent).setup().get();
    }

    static PopupWindow latestPopup() {
        // Popups are tracked on the application's shadow, not the activity's.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    static void confirmLatestDialog() {
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm).performClick();
    }

    static JSONObject detail(UserInfo u, int clockId) throws Exception {
        // Reads one check-in straight from the server, so counts changed through the UI can be
        // checked apart from the app.
        return api(u.token, "group/clock", "clock_id", clockId).getJSONObject("data");
    }

    static void comment(final FragmentActivity page, final String text) throws Exception {
        // The comment box is a fragment added under the tag CommentFragment, and it is awaited
        // before its view is used.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return page.getSupportFragmentManager().findFragmentByTag("CommentFragment") != null;
            }
        });
        View box = ((CommentFragment) page.getSupportFragmentManager()
                .findFragmentByTag("CommentFragment")).getView();
        ((EditText) box.findViewById(R.id.comment_input)).setText(text);
        box.findViewById(R.id.comment_send).performClick();
        // Idling the main looper runs the work posted by the send click before this returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void checkInPageLikesCommentsRepliesCopiesAndDeletes() throws Exception {
        final UserInfo owner = Backend.newUser("13900090005", "阿戊");
        UserInfo viewer = Backend.newUser("13900090006", "阿己");
        int gid = Backend.newGroup(owner, "打卡团", 0);
        join(owner, gid);
        MyGroup group = join(viewer, gid);
        // The check-in carries one image address and the owner adds one comment, so the detail
        // page starts with one comment row.
        final int clockId = api(owner.token, "group/clock-add", "gid", gid, "note", "今天读完一本书",
                "imgs", "http://sample-bucket.oss.example/clock_icon/icon_man.png").getInt("data");
        api(owner.token, "fans/comments", "clock_id", clockId, "content", "欢迎评论");

        signIn(viewer);
        ClockChatActivity screen = openClocks(group, "打卡");
        awaitRows(screen, R.id.clock_list, 1);
        final FragmentActivity page = (FragmentActivity) openDetail(screen, 0);
        awaitText(page, R.id.clock_note_tv, "今天读完一本书");
        // Liking toggles: the first click takes the count to 1 on screen and on the server, and
        // the second takes it back to 0.
        page.findViewById(R.id.like_button).performClick();
        awaitText(page, R.id.like_num_tv2, "1");
        assertEquals(1, detail(owner, clockId).getInt("like_num"));
        page.findViewById(R.id.like_button).performClick();
        awaitText(page, R.id.like_num_tv2, "0");
        assertEquals(0, detail(owner, clockId).getInt("like_num"));

        ((ViewGroup) page.findViewById(R.id.comment_layout)).getChildAt(0).performClick();
        comment(page, "谢谢分享");
        // The comment button opens a plain box; an empty send is refused with a toast, then a
        // non-empty one is sent.
        page.findViewById(R.id.comment_button).performClick();
        comment(page, "");
        Backend.awaitToast("评论内容不能为空");
        comment(page, "写得好");
        final ViewGroup comments = (ViewGroup) page.findViewById(R.id.comment_layout);
        // The wait also needs the third row's CommentBean tag to hold an id above 0, because that
        // row is deleted next.
        await(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return comments.getChildCount() == 3
                        && ((CommentBean) comments.getChildAt(2).getTag(R.id.comment_tag_key)).id > 0;
            }
        });
        // On the server, index 1 is the reply addressed to the owner, and on screen it is shown
        // with a reply prefix naming the owner.
        JSONObject reply = detail(owner, clockId).getJSONArray("commentList").getJSONObject(1);
        assertEquals("谢谢分享", reply.getString("content"));
        assertEquals(owner.id, reply.getInt("to_uid"));
        assertEquals("回复 阿戊：谢谢分享", ((TextView) comments.getChildAt(1).findViewById(R.id.comment_content_tv))
                .getText().toString());

        // Clicking one's own comment asks for confirmation, then deletes it, leaving 2 rows on
        // screen and on the server.
        comments.getChildAt(2).performClick();
        confirmLatestDialog();
        await(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return comments.getChildCount() == 2;
            }
        });
        assertEquals(2, detail(owner, clockId).getJSONArray("commentList").length());

        // Long-pressing the owner's comment shows a toolbar popup; its reply action opens the box
        // with that comment as the comment_bean argument.
        comments.getChildAt(0).performLongClick();
        latestPopup().getContentView().findViewById(R.id.comment_toolbar_reply).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        CommentFragment box = (CommentFragment) page.getSupportFragmentManager().findFragmentByTag("CommentFragment");
        assertEquals(owner.id, ((CommentBean) box.getArguments().getParcelable("comment_bean")).from_uid);
        box.dismiss();
        // Long-pressing the note shows the toolbar, and its copy action puts the note text on the
        // clipboard.
        page.findViewById(R.id.clock_note_tv).performLongClick();
        latestPopup().getContentView()
                .findViewById(R.id.comment_toolbar_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("今天读完一本书", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        ((ViewGroup) page.findViewById(R.id.nineGridayout)).getChildAt(0).performClick();
        Intent show = shadowOf(page).getNextStartedActivity();
        ImagePreviewActivity preview = Robolectric.buildActivity(ImagePreviewActivity.class, show).setup().get();
        final ImageView photo = (ImageView) ((ViewGroup) ((ViewGroup) preview.findViewById(android.R.id.content))
                .getChildAt(0)).getChildAt(0);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return photo.getDrawable() != null && photo.getDrawable().getIntrinsicWidth() > 0;
            }
        });
        // A single tap shows a popup whose copy-link action copies the image address with a resize
        // parameter appended.
        preview.onImageSingleTap();
        latestPopup().getContentView()
                .findViewById(R.id.copy_link).performClick();
        assertEquals("http://sample-bucket.oss.example/clock_icon/icon_man.png?x-oss-process=image/resize,w_500",
                clipboard.getText().toString());

        // Going back returns a result that, handed to the list screen, sets the row's comment
        // count to 2.
        page.findViewById(R.id.left_back).performClick();
        shadowOf(screen).receiveResult(page.getIntent(), shadowOf(page).getResultCode(),
                shadowOf(page).getResultIntent());
        ListView list = (ListView) screen.findViewById(R.id.clock_list);
        assertEquals(2, ((ClockRecord) list.getAdapter().getItem(0)).comments);

        // As the owner, deleting from the detail page finishes it; its result empties the list,
        // and the server then answers 1007 for that id.
        signIn(owner);
        ClockChatActivity own = openClocks(myGroup(owner, gid), "今日已打卡");
        awaitRows(own, R.id.clock_list, 1);
        Activity ownPage = openDetail(own, 0);
        awaitText(ownPage, R.id.clock_note_tv, "今天读完一本书");
        ownPage.findViewById(R.id.delete_clock_tv).performClick();
        confirmLatestDialog();
        awaitFinished(ownPage);
        shadowOf(own).receiveResult(ownPage.getIntent(), shadowOf(ownPage).getResultCode(),
                shadowOf(ownPage).getResultIntent());
        awaitRows(own, R.id.clock_list, 0);
        assertEquals(1007, api(owner.token, "group/clock", "clock_id", clockId).getInt("code"));
    }

    @Test
    public void commentLinkOpensTheBoxWhichOutlivesARotation() throws Exception {
        final UserInfo owner = Backend.newUser("13900090010", "阿子");
        int gid = Backend.newGroup(owner, "打卡团", 0);
        MyGroup group = join(owner, gid);
        final int clockId = api(owner.token, "group/clock-add", "gid", gid, "note", "转屏").getInt("data");
        signIn(owner);
        ClockChatActivity screen = openClocks(group, "今日已打卡");
        awaitRows(screen, R.id.clock_list, 1);
        ListView list = (ListView) screen.findViewById(R.id.clock_list);
        // getView builds a fresh row view for position 0 with no recycled view; clicking its
        // comment icon opens the detail page.
        list.getAdapter().getView(0, null, list).findViewById(R.id.comment_iv).performClick();
        ActivityController<ClockDetailActivity> page = Robolectric.buildActivity(ClockDetailActivity.class,
                shadowOf(screen).getNextStartedActivityForResult().intent).setup();
        // recreate() destroys and rebuilds the page as on a rotation; comment() then looks up the
        // box on the rebuilt page.
        ClockDetailActivity again = page.recreate().get();
        awaitText(again, R.id.clock_note_tv, "转屏");
        comment(again, "转屏后评论");
        // The comment counts as sent only once the server lists it.
        await(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return detail(owner, clockId).getJSONArray("commentList").length() == 1;
            }
        });
    }

    static void awaitFinished(final Activity activity) throws Exception {
        await(new Callable<Boolean>() {
            public Boolean call() {
                // isFinishing turns true once finish() has been called, before the activity is
                // destroyed.
                return activity.isFinishing();
            }
        });
    }

    @Test
    public void checkInDeletedMeanwhileClosesItsPageAndLeavesTheList() throws Exception {
        UserInfo owner = Backend.newUser("13900090007", "阿庚");
        UserInfo viewer = Backend.newUser("13900090008", "阿辛");
        int gid = Backend.newGroup(owner, "打卡团", 0);
        join(owner, gid);
        MyGroup group = join(viewer, gid);
        int clockId = api(owner.token, "group/clock-add", "gid", gid, "note", "马上删").getInt("data");
        signIn(viewer);
        ClockChatActivity screen = openClocks(group, "打卡");
        awaitRows(screen, R.id.clock_list, 1);
        Activity page = openDetail(screen, 0);
        awaitText(page, R.id.clock_note_tv, "马上删");
        // The owner deletes through the api while the viewer's page is open, so the page finds out
        // only on its next request, the like.
        api(owner.token, "group/clock-del", "clock_id", clockId);
        page.findViewById(R.id.like_button).performClick();
        Backend.awaitToast("这条打卡已被删除");
        // The page sets RESULT_RECORD_DELETE, and handing that back removes the row from both the
        // list and the cache.
        assertEquals(ClockDetailActivity.RESULT_RECORD_DELETE, shadowOf(page).getResultCode());
        shadowOf(screen).receiveResult(page.getIntent(), shadowOf(page).getResultCode(),
                shadowOf(page).getResultIntent());
        awaitRows(screen, R.id.clock_list, 0);
        assertTrue(ClockRecordsDBManager.getInstance().getCachedGroupClockRecords(screen, viewer.id, gid).isEmpty());
    }
}
