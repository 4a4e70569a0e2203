/*
 * Tests the group-creation screens under Robolectric: the private-list entry point, step one
 * (name, intro, cover), step two with its leave-date, join-method and rules sub-screens,
 * publishing, and the drafts list. A fresh user is signed in where the server is involved, and
 * results are read back through the Backend API. Sub-screens are driven as a pair: sub() peeks at
 * the intent started for result without consuming it, and back() later consumes that same intent
 * and delivers the sub-screen's result code and data. Date and time pickers are answered through
 * ShadowDialog, and the main looper is idled so their callbacks reach the screen. Validation tests
 * leave one field missing at a time and compare the latest toast.
 */
package com.telderio.mygroup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.telderio.Backend;
import com.telderio.mygroup.Bean.NewBuildGroupBean;
import com.telderio.mygroup.ui.DepositPayActivity;
import com.telderio.mygroup.ui.DraftsActivity;
import com.telderio.mygroup.ui.GroupMembersActivity;
import com.telderio.mygroup.ui.NewBuildGroupActivity;
import com.telderio.mygroup.ui.NewGroupApplyActivity;
import com.telderio.mygroup.ui.NewGroupContentActivity;
import com.telderio.mygroup.ui.NewGroupLeaveDateActivity;
import com.telderio.mygroup.ui.NewGroupNameActivity;
import com.telderio.mygroup.ui.NewGroupRulesActivity;
import com.telderio.mygroup.ui.TuanTypeActivity;
import com.telderio.sdk.common.bean.UserInfo;
import com.telderio.sdk.db.model.MyGroup;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.Callable;

/** Creating a group: the start screen, both steps with their sub-screens, publishing, the drafts list. */
@RunWith(RobolectricTestRunner.class)
public class NewGroupTest {
    /**
     * Counts sign-ins within the run, so each test gets a distinct phone number.
     */
    private static int users;

    /**
     * Runs once for the class, so all tests share one server.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        Backend.start();
    }

    private static UserInfo signIn() throws Exception {
        // The phone is "1370000" plus 1000 + users, giving 13700001000 for the first call and
        // 13700001001 for the next.
        return Backend.signIn(Backend.newUser("1370000" + (1000 + users++), "Nora"));
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        // Returns the activity resumed by setup(). The controller is not kept.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static File png() throws Exception {
        // Writes an 8 by 8 ARGB bitmap as a PNG to a new temp file, which serves both as an upload
        // body and as a picked cover.
        File f = File.createTempFile("cover", ".png");
        FileOutputStream out = new FileOutputStream(f);
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return f;
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Opens the sub-screen the click started, lets it act, and hands its result back. */
    private static <T extends Activity> T sub(Activity from, Class<T> type) {
        // Only peeks, so the started-for-result intent stays queued for back().
        return open(type, shadowOf(from).peekNextStartedActivityForResult().intent);
    }

    private static void back(Activity from, Activity sub) {
        // Consumes the intent that sub() peeked at, so it must be called once after each sub() for
        // the same click.
        shadowOf(from).receiveResult(shadowOf(from).getNextStartedActivityForResult().intent,
                shadowOf(sub).getResultCode(), shadowOf(sub).getResultIntent());
    }

    private static void pickTime(Activity a, int id, int hour, int minute) {
        // The click opens the time dialog. updateTime sets the picked value, the positive button
        // fires the screen's listener, and idling runs anything it posted.
        click(a, id);
        TimePickerDialog d = (TimePickerDialog) ShadowDialog.getLatestDialog();
        d.updateTime(hour, minute);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void pickTomorrow(Activity a) {
        // Adding a day to Calendar rolls over month and year, so December 31 becomes January 1.
        // The zero-based month goes to DatePickerDialog unchanged.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, 1);
        click(a, R.id.begin_time_tv);
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        d.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static NewGroupContentActivity stepTwo() {
        // Skips step one by building the bean it would pass, including an uploaded-style logo URL,
        // under NewGroupNameActivity.fBean.
        NewBuildGroupBean bean = new NewBuildGroupBean();
        bean.name = "早起团";
        bean.intro = "六点起床";
        bean.logo = "http://sample-bucket.oss.example/head_icon/1.jpg";
        return open(NewGroupContentActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                NewGroupContentActivity.class).putExtra(NewGroupNameActivity.fBean, bean));
    }

    private static void toastOn(Activity a, int button, String toast) throws Exception {
        click(a, button);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void privateListOffersNewGroupAndDraftsUnderTheAvatar() throws Exception {
        UserInfo me = signIn();
        // Uploads the PNG as the user's avatar with a PUT to the bucket path and requires status
        // 200. headimgurl is then set to that URL, and the user signs in again with it.
        HttpURLConnection put = (HttpURLConnection) new URL(Backend.host + "/sample-bucket/head_icon/nora.png").openConnection();
        put.setRequestMethod("PUT");
        put.setDoOutput(true);
        OutputStream out = put.getOutputStream();
        out.write(Files.readAllBytes(png().toPath()));
        out.close();
        assertEquals(200, put.getResponseCode());
        me.headimgurl = Backend.host + "/sample-bucket/head_icon/nora.png";
        Backend.signIn(me);

        TuanTypeActivity list = open(TuanTypeActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                TuanTypeActivity.class).putExtra("isPrivateGroup", true));
        // On the private list, add_group starts NewBuildGroupActivity.
        click(list, R.id.add_group);
        Intent start = Backend.awaitStarted(list);
        assertEquals(NewBuildGroupActivity.class.getName(), start.getComponent().getClassName());

        final NewBuildGroupActivity screen = open(NewBuildGroupActivity.class, start);
        // Waits until the avatar view's drawable is no longer a BitmapDrawable, after the loaded
        // avatar has replaced it.
        Backend.await(new Callable<Boolean>() {
            public Boolean call() {
                return !(((ImageView) screen.findViewById(R.id.user_icon_iv)).getDrawable() instanceof BitmapDrawable);
            }
        });
        // newbuild starts the name step and drafts starts the drafts list.
        click(screen, R.id.newbuild);
        assertEquals(NewGroupNameActivity.class.getName(), Backend.awaitStarted(screen).getComponent().getClassName());
        click(screen, R.id.drafts);
        assertEquals(DraftsActivity.class.getName(), Backend.awaitStarted(screen).getComponent().getClassName());
    }

    @Test
    public void stepOneUploadsThePickedCoverAndGoesOnWithNameAndIntro() throws Exception {
        signIn();
        NewGroupNameActivity screen = open(NewGroupNameActivity.class, null);
        click(screen, R.id.cover);
        // The cover tap starts ImageGridActivity for result. The test answers with code 1004 and a
        // one-item "extra_result_items" list, which must lead to an upload-success toast.
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(ImageGridActivity.class.getName(), pick.getComponent().getClassName());
        File cover = png();
        ImageItem item = new ImageItem();
        item.path = cover.getPath();
        ArrayList<ImageItem> items = new ArrayList<ImageItem>();
        items.add(item);
        shadowOf(screen).receiveResult(pick, 1004, new Intent().putExtra("extra_result_items", items));
        Backend.awaitToast(screen.getString(R.string.upload_success));

        // The surrounding spaces are trimmed away, so the bean's name is "早起团".
        type(screen, R.id.group_name, " 早起团 ");
        type(screen, R.id.group_introduction, "六点起床");
        click(screen, R.id.go_on);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(NewGroupContentActivity.class.getName(), next.getComponent().getClassName());
        NewBuildGroupBean bean = next.getParcelableExtra(NewGroupNameActivity.fBean);
        assertEquals("早起团", bean.name);
        assertEquals("六点起床", bean.intro);
        assertTrue(bean.logo.startsWith("http://sample-bucket.oss.example/head_icon/"));
        HttpURLConnection stored = (HttpURLConnection) new URL(Backend.host + "/sample-bucket/"
                + bean.logo.substring(33)).openConnection();
        assertEquals(cover.length(), stored.getContentLength());
        // Step one finishes once step two starts.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void stepOneToastsWhatIsMissingAndBackAsksFirst() throws Exception {
        NewGroupNameActivity screen = open(NewGroupNameActivity.class, null);
        // With no sign-in, the checks run in order: name, then intro, then cover.
        toastOn(screen, R.id.go_on, "请您输入团名称");
        type(screen, R.id.group_name, "早起团");
        toastOn(screen, R.id.go_on, "请您输入团介绍");
        type(screen, R.id.group_introduction, "六点起床");
        toastOn(screen, R.id.go_on, "请您上传团封面");
        ImageItem item = new ImageItem();
        // The path does not exist, so the upload fails with a toast and the cover stays unset,
        // bringing back the cover prompt.
        item.path = "/no/such/cover.png";
        ArrayList<ImageItem> items = new ArrayList<ImageItem>();
        items.add(item);
        click(screen, R.id.cover);
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, 1004,
                new Intent().putExtra("extra_result_items", items));
        Backend.awaitToast(screen.getString(R.string.upload_failure));
        toastOn(screen, R.id.go_on, "请您上传团封面");

        // Back asks first with a dialog titled 退出. Its cancel button closes the screen.
        click(screen, R.id.back);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("退出", ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());
        assertFalse(screen.isFinishing());
        dialog.findViewById(R.id.dialog_cancel).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void stepTwoPublishesTheGroupForReview() throws Exception {
        UserInfo me = signIn();
        NewGroupContentActivity screen = stepTwo();
        // "50" is stored as deposit 5000 and "30" as number 30, while fine "5" stays 5.
        type(screen, R.id.edit_despoit, "50");
        type(screen, R.id.edit_fine, "5");
        type(screen, R.id.edit_limit, "30");
        type(screen, R.id.edit_duration, "14");
        pickTime(screen, R.id.time_start, 6, 0);
        pickTime(screen, R.id.time_end, 8, 30);
        pickTomorrow(screen);

        // Picking list positions 0 and 6 on the leave-date screen gives the summary "1,0", and the
        // server stores the same string.
        click(screen, R.id.leave_date_next);
        NewGroupLeaveDateActivity days = sub(screen, NewGroupLeaveDateActivity.class);
        ListView lv = (ListView) days.findViewById(R.id.lv);
        lv.performItemClick(null, 0, 0);
        lv.performItemClick(null, 6, 6);
        click(days, R.id.finish);
        back(screen, days);
        assertEquals("1,0", text(screen, R.id.tv_leave_date));

        // Setting a password shows 入团密码 followed by it in the summary.
        click(screen, R.id.apply_next);
        NewGroupApplyActivity apply = sub(screen, NewGroupApplyActivity.class);
        click(apply, R.id.set_pass);
        type(apply, R.id.input_pwd, "246810");
        click(apply, R.id.finish);
        back(screen, apply);
        assertEquals("入团密码246810", text(screen, R.id.apply));

        // Three adds create more name fields. Only etName_2 and etName_4 are filled, and the
        // summary joins those two with a comma.
        click(screen, R.id.rule_next);
        NewGroupRulesActivity rules = sub(screen, NewGroupRulesActivity.class);
        click(rules, R.id.add);
        click(rules, R.id.add);
        click(rules, R.id.add);
        type(rules, R.id.etName_2, "早睡");
        type(rules, R.id.etName_4, "早起");
        click(rules, R.id.finish);
        back(screen, rules);
        assertEquals("早睡,早起", text(screen, R.id.tv_rules));

        // Publishing toasts, closes the screen, and leaves the group at status 0 in the user's
        // list, with the entered values in its details.
        click(screen, R.id.finish);
        Backend.awaitToast("发布成功，等待审核");
        assertTrue(screen.isFinishing());
        JSONArray mine = Backend.api(me.token, "group/my-group").getJSONArray("data");
        assertEquals("早起团", mine.getJSONObject(0).getString("name"));
        assertEquals(0, mine.getJSONObject(0).getInt("status"));
        JSONObject group = Backend.api(me.token, "group/detail", "gid", mine.getJSONObject(0).getInt("id"))
                .getJSONObject("data").getJSONObject("group");
        assertEquals(30, group.getInt("number"));
        assertEquals(5000, group.getInt("deposit"));
        assertEquals(5, group.getInt("fine"));
        assertEquals("1,0", group.getString("leave_date"));
        // Only the first five characters are compared, so any trailing seconds are ignored.
        assertEquals("06:00", group.getString("clock_begin_time").substring(0, 5));
        assertTrue(group.getString("rule").startsWith("<p>早睡</p><p>早起</p><p>"));
    }

    @Test
    public void stepTwoOpenJoinWithoutRestDaysOrRulesIsPublished() throws Exception {
        signIn();
        NewGroupContentActivity screen = stepTwo();
        // An open join method with no leave-date or rules step still publishes.
        type(screen, R.id.edit_despoit, "10");
        type(screen, R.id.edit_fine, "1");
        type(screen, R.id.edit_limit, "10");
        type(screen, R.id.edit_duration, "7");
        pickTime(screen, R.id.time_start, 6, 0);
        pickTime(screen, R.id.time_end, 9, 0);
        pickTomorrow(screen);
        click(screen, R.id.apply_next);
        NewGroupApplyActivity apply = sub(screen, NewGroupApplyActivity.class);
        click(apply, R.id.all_person);
        click(apply, R.id.finish);
        back(screen, apply);
        click(screen, R.id.finish);
        Backend.awaitToast("发布成功，等待审核");
    }

    @Test
    public void stepTwoToastsEachMissingValue() throws Exception {
        // Each press of finish reports the first missing or invalid value. A limit of 101 is
        // refused and 100 accepted, and a duration of 10 is refused.
        NewGroupContentActivity screen = stepTwo();
        toastOn(screen, R.id.finish, screen.getString(R.string.please_input_deposit));
        type(screen, R.id.edit_despoit, "50");
        toastOn(screen, R.id.finish, screen.getString(R.string.please_input_fine));
        type(screen, R.id.edit_fine, "5");
        toastOn(screen, R.id.finish, screen.getString(R.string.please_input_limit));
        type(screen, R.id.edit_limit, "101");
        toastOn(screen, R.id.finish, screen.getString(R.string.limit_member));
        type(screen, R.id.edit_limit, "100");
        toastOn(screen, R.id.finish, screen.getString(R.string.clock_start_time));
        pickTime(screen, R.id.time_start, 6, 0);
        toastOn(screen, R.id.finish, screen.getString(R.string.clock_end_time));
        pickTime(screen, R.id.time_end, 8, 0);
        toastOn(screen, R.id.finish, screen.getString(R.string.brgin_time));
        pickTomorrow(screen);
        toastOn(screen, R.id.finish, screen.getString(R.string.duration_time));
        type(screen, R.id.edit_duration, "10");
        toastOn(screen, R.id.finish, screen.getString(R.string.duration_time_7_14_21));

        // In the back dialog, confirm saves a draft and keeps the screen open, while cancel closes
        // it.
        click(screen, R.id.back);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.dialog_confirm).performClick();
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        dialog.findViewById(R.id.dialog_cancel).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void subScreensRefuseTooManyOrNothing() throws Exception {
        // A fourth pick is refused with the three_days toast. no_vacation then makes the result
        // "norest".
        NewGroupLeaveDateActivity days = open(NewGroupLeaveDateActivity.class, null);
        ListView lv = (ListView) days.findViewById(R.id.lv);
        for (int i = 0; i < 4; i++) {
            lv.performItemClick(null, i, i);
        }
        assertEquals(days.getString(R.string.three_days), ShadowToast.getTextOfLatestToast());
        click(days, R.id.no_vacation);
        click(days, R.id.finish);
        assertEquals("norest", shadowOf(days).getResultIntent().getStringExtra("leave_date"));

        // No choice, password chosen but empty, and a five-digit password are all refused with the
        // same toast, and the screen stays open.
        NewGroupApplyActivity apply = open(NewGroupApplyActivity.class, null);
        toastOn(apply, R.id.finish, "请选择参团方式");
        click(apply, R.id.all_person);
        click(apply, R.id.set_pass);
        toastOn(apply, R.id.finish, "请选择参团方式");
        type(apply, R.id.input_pwd, "12345");
        toastOn(apply, R.id.finish, "请选择参团方式");
        assertFalse(apply.isFinishing());

        // After five adds, a sixth is refused and the container holds five children.
        NewGroupRulesActivity rules = open(NewGroupRulesActivity.class, null);
        for (int i = 0; i < 5; i++) {
            click(rules, R.id.add);
        }
        toastOn(rules, R.id.add, "最多添加五条");
        assertEquals(5, ((ViewGroup) rules.findViewById(R.id.lin_main)).getChildCount());
    }

    @Test
    public void draftsShowReviewStateThenDepositThenMembers() throws Exception {
        UserInfo me = signIn();
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, 1);
        // The group is created directly through the API with status 0 and a start date of
        // tomorrow. Calendar.MONTH is zero-based, hence the + 1.
        int gid = Backend.api(me.token, "group/add", "name", "读书团", "type", 1, "deposit", 3000, "fine", 5,
                "number", 20, "clock_begin_time", "6:0:00", "clock_end_time", "9:0:00", "join_type", 0,
                "begin_time", c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.DAY_OF_MONTH),
                "duration_time", 7, "status", 0).getInt("data");

        // A draft under review shows 审核中. After approval it asks for the deposit, and tapping it
        // opens the pay screen with the group, its 3000 deposit and pay_type 1.
        assertEquals("审核中", draftStatus());
        Backend.server.approveGroup(gid);
        DraftsActivity drafts = open(DraftsActivity.class, null);
        assertEquals("请交足保证金", draftStatus(drafts));
        ((ListView) drafts.findViewById(R.id.lv)).performItemClick(null, 0, 0);
        Intent pay = shadowOf(drafts).getNextStartedActivity();
        assertEquals(DepositPayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(gid, ((MyGroup) pay.getSerializableExtra("my_group")).id);
        assertEquals(3000, ((MyGroup) pay.getSerializableExtra("my_group")).deposit);
        assertEquals(1, pay.getIntExtra("pay_type", 0));

        // Once the creator's own join order is marked paid, the draft shows 进行中, and tapping it
        // opens the members screen with gid and gname.
        String order = Backend.api(me.token, "group/join", "pay_type", 1, "gid", gid, "deposit", 3000,
                "device_info", "test").getJSONObject("data").getString("order_sn");
        Backend.server.markOrderPaid(order);
        drafts = open(DraftsActivity.class, null);
        assertEquals("进行中", draftStatus(drafts));
        ((ListView) drafts.findViewById(R.id.lv)).performItemClick(null, 0, 0);
        Intent members = shadowOf(drafts).getNextStartedActivity();
        assertEquals(GroupMembersActivity.class.getName(), members.getComponent().getClassName());
        assertEquals(gid, members.getIntExtra("gid", 0));
        assertEquals("读书团", members.getStringExtra("gname"));
    }

    @Test
    public void aDraftWithoutALogoDoesNotShowTheLogoOfTheRowBefore() throws Exception {
        UserInfo me = signIn();
        // Two drafts are created: one without a logo and a newer one with a logo, which heads the
        // list.
        Backend.newGroup(me, "无封面团", 0);
        Backend.api(me.token, "group/add", "name", "有封面团", "deposit", 0, "fine", 1, "duration_time", 7,
                "clock_begin_time", "06:00", "clock_end_time", "09:00", "logo", "http://sample-bucket.oss.example/clock_icon/icon_man.png",
                "begin_time", new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date()));
        DraftsActivity drafts = open(DraftsActivity.class, null);
        final ListView lv = (ListView) drafts.findViewById(R.id.lv);
        Backend.await(new Callable<Boolean>() {
            public Boolean call() {
                return lv.getAdapter() != null && lv.getAdapter().getCount() == 2;
            }
        });
        // Row 0 is built with no view to reuse, and the test waits for Glide to load its logo into
        // it.
        View row = lv.getAdapter().getView(0, null, lv);
        final ImageView icon = (ImageView) row.findViewById(R.id.logo);
        Backend.await(new Callable<Boolean>() {
            public Boolean call() {
                return icon.getDrawable() instanceof GlideBitmapDrawable;
            }
        });
        final Drawable logo = icon.getDrawable();
        // Asking for row 1 with row 0's view must reuse that view, and the wait requires the
        // reused row to end up with a non-null drawable different from row 0's logo.
        assertEquals(row, lv.getAdapter().getView(1, row, lv));
        Backend.await(new Callable<Boolean>() {
            public Boolean call() {
                return icon.getDrawable() != null && icon.getDrawable() != logo;
            }
        });
    }

    private static String draftStatus() throws Exception {
        // Opens a fresh drafts screen and reads its only row's status.
        return draftStatus(open(DraftsActivity.class, null));
    }

    private static String draftStatus(final DraftsActivity drafts) throws Exception {
        // Waits for exactly one draft, then builds row 0 with no view to reuse and returns its
        // status text.
        final ListView lv = (ListView) drafts.findViewById(R.id.lv);
        Backend.await(new Callable<Boolean>() {
            public Boolean call() {
                return lv.getAdapter() != null && lv.getAdapter().getCount() == 1;
            }
        });
        return ((TextView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.status)).getText().toString();
    }
}
