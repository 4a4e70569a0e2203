/*
 * Drives the group-finding, group-page, deposit-payment and my-groups screens under Robolectric,
 * with every user and group seeded through the Backend API before any screen opens. Each test
 * makes its own users through user() and uniquely tagged groups through group(), signs a visitor
 * in, and then opens screens through launch(), which records each controller so destroyScreens can
 * tear them down after the test. Failed requests are simulated by setting the "api.host" system
 * property to an unreachable local port and later restoring Backend.host. Asynchronous results are
 * awaited by polling conditions through Backend.await, and payments are checked against server
 * state read back through the API.
 */
package com.telderio.mygroup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.telderio.Backend;
import com.telderio.mygroup.ui.CashCouponGroupActivity;
import com.telderio.mygroup.ui.ClockChatActivity;
import com.telderio.mygroup.ui.DepositPayActivity;
import com.telderio.mygroup.ui.GroupIntroActivity;
import com.telderio.mygroup.ui.GroupListActivity;
import com.telderio.mygroup.ui.GroupMembersActivity;
import com.telderio.mygroup.ui.InputClockInfoActivity;
import com.telderio.mygroup.ui.MyGroupActivity;
import com.telderio.mygroup.ui.MyGroupTuijianActivity;
import com.telderio.mygroup.ui.NewBuildGroupActivity;
import com.telderio.mygroup.ui.RewardsActivity;
import com.telderio.mygroup.ui.SearchTuanActivity;
import com.telderio.mygroup.ui.TuanTypeActivity;
import com.telderio.sdk.common.SharedPrefManager;
import com.telderio.sdk.common.bean.UserInfo;
import com.telderio.sdk.db.model.Group;
import com.telderio.sdk.db.model.MyGroup;
import com.telderio.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

/** Finding a group, looking at it, paying its deposit and joining, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class JoinGroupTest {
    /**
     * Shared by every test in the class and incremented by user(). Seeding it from the clock keeps
     * the phone numbers and name tags of one run apart from those of earlier runs, which matters
     * because the tests find their rows by name and by position.
     */
    private static int seq = (int) (System.nanoTime() % 100000);
    /**
     * JUnit creates a new instance for each test, so this list holds only the current test's
     * screens. launch() appends them in start order, and some tests reach a particular screen by
     * indexing back from the end.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<ActivityController<?>>();

    @After
    public void destroyScreens() {
        // setup() leaves every launched screen resumed, and the tests that pause a screen resume
        // it again, so pause, stop and destroy always start from a resumed activity.
        for (ActivityController<?> c : controllers) {
            c.pause().stop().destroy();
        }
    }

    /**
     * setup() takes the activity through create, start and resume before returning, so its views
     * exist and its first requests have been issued when the test gets it. Some callers pass a
     * null intent.
     */
    private <T extends Activity> T launch(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        controllers.add(c);
        return c.get();
    }

    private static Intent intent(Class<?> type) {
        return new Intent(RuntimeEnvironment.getApplication(), type);
    }

    static UserInfo user(String name) throws Exception {
        // The number is "1377" plus the incremented seq padded to seven digits. For example, if
        // seq is 4211, it becomes 4212 and the phone is "13770004212".
        return Backend.newUser("1377" + String.format("%07d", ++seq), name);
    }

    /** A group as a creator makes it (the new-group screens' fields), reviewed into category cid. */
    static int group(UserInfo creator, String name, int deposit, int cid, String pwd, String rest, int startsIn)
            throws Exception {
        // type and join_type change together. An empty pwd gives an open group (type 1, join_type
        // 0), and any other pwd gives a password group (type 3, join_type 1). begin_time is
        // startsIn days from now in unpadded yyyy-M-d form, so startsIn 1 adds 86400000 ms. The
        // response's "data" field holds the new group id.
        int gid = Backend.api(creator.token, "group/add", "name", name, "type", pwd.isEmpty() ? 1 : 3, "tags", "0",
                "deposit", deposit, "fine", 10, "number", 0, "leave_date", rest, "logo", "", "intro", name + "简介",
                "rule", "<p>每天打卡</p>", "clock_begin_time", "0:0:00", "clock_end_time", "23:59:00",
                "join_type", pwd.isEmpty() ? 0 : 1, "group_pwd", pwd, "duration_time", 7, "status", 0,
                "begin_time", new SimpleDateFormat("yyyy-M-d").format(new Date(System.currentTimeMillis() + startsIn * 86400000L)))
                .getInt("data");
        // Approves the group into category cid through an admin URL outside the app API, so that
        // the group can show up in that category's lists.
        HttpURLConnection c = (HttpURLConnection) new URL(Backend.host + "/admin/approve?gid=" + gid + "&cid=" + cid)
                .openConnection();
        c.setRequestMethod("POST");
        // Reading the response stream is what sends the POST. An error status makes getInputStream
        // throw, so a failed approval stops the test during setup.
        c.getInputStream().close();
        return gid;
    }

    /**
     * Polls until an adapter is set and the data rows, not counting footer views such as a loading
     * row, number at least rows. Returns the same list so calls can be chained.
     */
    private static ListView awaitRows(final ListView list, final int rows) throws Exception {
        Backend.await(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null && list.getCount() - list.getFooterViewsCount() >= rows;
            }
        });
        return list;
    }

    /** Scrolls to the end and lets the list settle there, as a fling to the bottom would. */
    private static void scrollToEnd(AbsListView list) {
        // Scrolling one list height per item always covers the whole list, whatever the row
        // height. The idle-state call after the loop is made on the list itself, so the list must
        // implement OnScrollListener or the cast throws. The tests rely on that call to request
        // the next page.
        for (int i = 0; i < list.getCount(); i++) {
            list.scrollListBy(list.getHeight());
        }
        ((AbsListView.OnScrollListener) list).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /**
     * The cast fails on footer positions, so callers pass only indexes of data rows.
     */
    private static String rowName(ListView list, int i) {
        return ((Group) list.getItemAtPosition(i)).name;
    }

    @Test
    public void browseCategoriesTypesAndRecommended() throws Exception {
        UserInfo creator = user("团长");
        String tag = "浏览" + seq;
        // Sixteen groups go into category 2. The list first shows 15 rows, so the sixteenth can
        // only arrive through paging.
        for (int i = 0; i < 16; i++) {
            group(creator, tag + "二" + i, 1000, 2, "", "", 0);
        }
        // This is the only group in category 1, and the test expects it at the top after the
        // category filter switches. The category-10 group after it is what the private list later
        // shows.
        int one = group(creator, tag + "一", 1000, 1, "", "", 0);
        group(creator, tag + "私", 1000, 10, "", "", 0);
        Backend.signIn(user("路人"));

        // With an unreachable host the first load fails and the error view appears. The host is
        // restored before tapping that view to retry.
        System.setProperty("api.host", "http://127.0.0.1:1");
        GroupListActivity list = launch(GroupListActivity.class, intent(GroupListActivity.class).putExtra("cid", 2));
        final View error = list.findViewById(R.id.error_view);
        Backend.await(new Callable<Boolean>() {
            public Boolean call() {
                return error.getVisibility() == View.VISIBLE;
            }
        });
        System.setProperty("api.host", Backend.host);
        error.performClick();
        final ListView rows = awaitRows((ListView) list.findViewById(R.id.listview), 15);
        // Rows are newest first. The last group created ("二15") heads the list, and the first
        // created ("二0") lands at index 15 on the second page.
        assertEquals(tag + "二15", rowName(rows, 0));
        scrollToEnd(rows);
        awaitRows(rows, 16);
        assertEquals(tag + "二0", rowName(rows, 15));

        // Opens the category popup and clicks its second entry (position 1), which switches the
        // list to category 1. The await then waits for that category's single group to reach row
        // 0, and the spinner text becomes 学习区.
        list.findViewById(R.id.btn_sel).performClick();
        ((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView())
                .performItemClick(null, 1, 1);
        final String first = tag + "一";
        Backend.await(new Callable<Boolean>() {
            public Boolean call() {
                return rowName(rows, 0).equals(first);
            }
        });
        assertEquals("学习区", ((TextView) list.findViewById(R.id.iosspinner)).getText().toString());
        TextView typeOne = (TextView) list.findViewById(R.id.type_one);
        assertEquals("运动区", typeOne.getText().toString());
        // The type_one tab, labelled 运动区, starts the type screen with cid 2.
        typeOne.performClick();
        Intent type = shadowOf(list).getNextStartedActivity();
        assertEquals(2, type.getIntExtra("cid", 0));
        // Row 0 now holds the category-1 group, so its id must be the group_id passed on.
        rows.performItemClick(null, 0, 0);
        assertEquals(one, shadowOf(list).getNextStartedActivity().getIntExtra("group_id", 0));

        // Reuses the intent the tab produced, pointed at the type screen class, so that screen
        // gets the same cid 2 extra. add_group stays hidden on a public category.
        TuanTypeActivity sport = launch(TuanTypeActivity.class, type.setClass(list, TuanTypeActivity.class));
        assertEquals(tag + "二15", rowName(awaitRows((ListView) sport.findViewById(R.id.listview), 15), 0));
        assertEquals(View.GONE, sport.findViewById(R.id.add_group).getVisibility());
        // With the host unreachable, pausing and resuming the latest screen and then scrolling to
        // its end run its reload and next-page requests while they fail. Nothing is asserted about
        // them.
        System.setProperty("api.host", "http://127.0.0.1:1");
        controllers.get(controllers.size() - 1).pause().resume();
        scrollToEnd((ListView) sport.findViewById(R.id.listview));
        System.setProperty("api.host", Backend.host);
        // With isPrivateGroup set, the screen lists the category-10 group and shows add_group,
        // which starts NewBuildGroupActivity.
        TuanTypeActivity own = launch(TuanTypeActivity.class, intent(TuanTypeActivity.class).putExtra("isPrivateGroup", true));
        assertEquals(tag + "私", rowName(awaitRows((ListView) own.findViewById(R.id.listview), 1), 0));
        own.findViewById(R.id.add_group).performClick();
        assertEquals(NewBuildGroupActivity.class.getName(), shadowOf(own).getNextStartedActivity().getComponent().getClassName());

        // Recommended list: after one scroll, at least 18 rows are awaited, as many as this test
        // created. Tapping index 17 must pass that row's id to GroupIntroActivity.
        MyGroupTuijianActivity hot = launch(MyGroupTuijianActivity.class, null);
        ListView hotRows = awaitRows((ListView) hot.findViewById(R.id.listview), 15);
        scrollToEnd(hotRows);
        awaitRows(hotRows, 18);
        hotRows.performItemClick(null, 17, 0);
        Intent intro = shadowOf(hot).getNextStartedActivity();
        assertEquals(GroupIntroActivity.class.getName(), intro.getComponent().getClassName());
        assertEquals(((Group) hotRows.getItemAtPosition(17)).id, intro.getIntExtra("group_id", 0));
    }

    @Test
    public void searchKeepsHistoryAndPages() throws Exception {
        UserInfo creator = user("团长");
        String k = "搜" + seq;
        // Twenty-one tagged groups are created. Search pages hold 10, so the results grow to 10,
        // then 20, then 21 over two scrolls, with the oldest ("团0") last.
        for (int i = 0; i < 21; i++) {
            group(creator, k + "团" + i, 1000, 3, "", "", 0);
        }
        Backend.signIn(user("找团"));

        SearchTuanActivity search = launch(SearchTuanActivity.class, null);
        EditText box = (EditText) search.findViewById(R.id.search);
        box.setText(k);
        // The Enter key goes to the focused search box, which starts the search.
        shadowOf(search).setCurrentFocus(box);
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        final ListView results = awaitRows((ListView) search.findViewById(R.id.result_listview), 10);
        scrollToEnd(results);
        awaitRows(results, 20);
        scrollToEnd(results);
        awaitRows(results, 21);
        assertEquals(k + "团0", rowName(results, 20));

        // Searching again through the search button resets the list instead of appending to it.
        // getCount includes footer views, and the test waits for 11 before paging again, after
        // which row 10 is "团10", the first row of page two.
        box.setText(k);
        search.findViewById(R.id.search_text).performClick();
        Backend.await(new Callable<Boolean>() {
            public Boolean call() {
                return results.getCount() == 11;
            }
        });
        scrollToEnd(results);
        awaitRows(results, 20);
        assertEquals(k + "团10", rowName(results, 10));

        // A new screen lists the keyword once even though it was searched twice, so history
        // outlives the activity and keeps one entry per keyword.
        search = launch(SearchTuanActivity.class, null);
        ListView history = (ListView) search.findViewById(R.id.record_listview);
        assertEquals(1, history.getCount());
        // Tapping the history entry runs that search again, and row 0 is the newest match.
        history.performItemClick(null, 0, 0);
        final ListView shown = awaitRows((ListView) search.findViewById(R.id.result_listview), 10);
        assertEquals(k + "团20", rowName(shown, 0));
        ((EditText) search.findViewById(R.id.search)).setText("无此团" + seq);
        // A keyword that matches nothing shrinks the count to 1.
        search.findViewById(R.id.search_text).performClick();
        Backend.await(new Callable<Boolean>() {
            public Boolean call() {
                return shown.getCount() == 1;
            }
        });
        // Deleting empties this screen's history. The fresh screen opened afterwards shows that
        // the stored history is gone too.
        search.findViewById(R.id.delete_record).performClick();
        assertEquals(0, history.getCount());
        assertEquals(0, launch(SearchTuanActivity.class, null).<ListView>findViewById(R.id.record_listview).getCount());
    }

    @Test
    public void tapsBeforeTheGroupHasLoadedOpenNothing() throws Exception {
        Backend.start();
        // With the host unreachable, loading group 1's details fails and shows a toast. The host
        // is restored before the taps.
        System.setProperty("api.host", "http://127.0.0.1:1");
        GroupIntroActivity intro = launch(GroupIntroActivity.class, intent(GroupIntroActivity.class).putExtra("group_id", 1));
        Backend.awaitToast("获取团详情失败");
        System.setProperty("api.host", Backend.host);
        // Before the details load, neither the members button nor the join button starts a screen.
        intro.findViewById(R.id.btn_member).performClick();
        intro.findViewById(R.id.btn_join).performClick();
        assertNull(shadowOf(intro).getNextStartedActivity());
        // A pay screen opened with no extras finishes immediately.
        assertTrue(launch(DepositPayActivity.class, intent(DepositPayActivity.class)).isFinishing());
    }

    /** Joins by a WeChat order that the test alone marks paid (the billing stand-in leaves it unpaid). */
    static void joinPaid(UserInfo u, int gid, int deposit) throws Exception {
        // Creates a WeChat (pay_type 1) join order and marks its order_sn paid on the server,
        // which makes u a member for later counts.
        Backend.server.markOrderPaid(Backend.api(u.token, "group/join", "gid", gid, "pay_type", 1, "deposit", deposit)
                .getJSONObject("data").getString("order_sn"));
    }

    /**
     * Fills the latest popup's password field and taps OK, or taps Cancel when pwd is null. The
     * popup is returned so the caller can tell whether a new one replaced it.
     */
    private static PopupWindow enterPassword(String pwd) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((EditText) popup.getContentView().findViewById(R.id.input_pwd)).setText(pwd);
        popup.getContentView().findViewById(pwd == null ? R.id.cancle : R.id.btn_ok).performClick();
        return popup;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void groupPageAsksThePasswordThenShowsTabsMembersAndJoin() throws Exception {
        UserInfo creator = user("团长");
        String name = "密码团" + seq;
        // A 1500 deposit, rest days "6-0" and password "123456". The screen later shows these as
        // "15", "周六至周日休息" and a password prompt.
        final int gid = group(creator, name, 1500, 3, "123456", "6-0", 0);
        // Two paid members make the join count "2", two rows in the intro list and two cells in
        // the members grid.
        joinPaid(user("甲"), gid, 1500);
        joinPaid(user("乙"), gid, 1500);
        Backend.signIn(user("访客"));
        // The same intent is used for both launches.
        Intent open = intent(GroupIntroActivity.class).putExtra("group_id", gid).putExtra("cid", 3);

        GroupIntroActivity cancelled = launch(GroupIntroActivity.class, open);
        Backend.await(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null;
            }
        });
        // Cancelling the password prompt finishes the group screen.
        enterPassword(null);
        assertTrue(cancelled.isFinishing());

        final GroupIntroActivity intro = launch(GroupIntroActivity.class, open);
        Backend.await(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing();
            }
        });
        // Five digits are rejected on the screen with a toast, and the same popup stays open. A
        // wrong six-digit password brings up a new popup, which the await detects by identity. The
        // correct one loads the details.
        final PopupWindow first = enterPassword("12345");
        assertEquals("密码为空或位数不正确", ShadowToast.getTextOfLatestToast());
        enterPassword("654321");
        Backend.await(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != first;
            }
        });
        enterPassword("123456");
        Backend.await(new Callable<Boolean>() {
            public Boolean call() {
                return text(intro, R.id.tv_group_name).length() > 0;
            }
        });
        // Category 3 is labelled 生活区.
        assertEquals("生活区", text(intro, R.id.tv_cid));
        assertEquals(name + "简介", text(intro, R.id.tv_group_sig));
        assertEquals("创建于" + new SimpleDateFormat("yyyy年MM月dd日").format(new Date()), text(intro, R.id.tv_group_create_time));
        assertEquals("2", text(intro, R.id.tv_group_join_num));
        // cost_tv shows the deposit divided by 100, so 1500 becomes "15".
        assertEquals("15", text(intro, R.id.cost_tv));
        assertEquals("周六至周日休息", text(intro, R.id.limit_time));
        TabLayout tabs = (TabLayout) intro.findViewById(R.id.tabLayout);
        assertEquals("团排行榜", tabs.getTabAt(2).getText());
        // The first fragment on the group page holds the intro list, with one child per member.
        LinearLayout users = (LinearLayout) intro.getSupportFragmentManager().getFragments().get(0).getView()
                .findViewById(R.id.intro_list);
        assertEquals(2, users.getChildCount());

        intro.findViewById(R.id.btn_member).performClick();
        // The members intent is launched by hand. That screen's title is the group name and its
        // grid fills with the two members.
        Intent members = shadowOf(intro).getNextStartedActivity();
        GroupMembersActivity page = launch(GroupMembersActivity.class, members);
        assertEquals(name, text(page, R.id.toolbar_title));
        final GridView grid = (GridView) page.findViewById(R.id.gridview);
        Backend.await(new Callable<Boolean>() {
            public Boolean call() {
                return grid.getCount() == 2;
            }
        });

        // Join starts the pay screen with pay_type 1 and a MyGroup carrying the 1500 deposit.
        intro.findViewById(R.id.btn_join).performClick();
        Intent pay = shadowOf(intro).getNextStartedActivity();
        assertEquals(1, pay.getIntExtra("pay_type", 0));
        assertEquals(1500, ((MyGroup) pay.getSerializableExtra("my_group")).deposit);
    }

    /** The pay screen's intent as the group page's join button makes it. */
    private Intent payIntent(int gid) throws Exception {
        // Waiting for the name ensures the details have arrived. Before then, the join tap starts
        // nothing, as tapsBeforeTheGroupHasLoadedOpenNothing shows.
        final GroupIntroActivity intro = launch(GroupIntroActivity.class, intent(GroupIntroActivity.class).putExtra("group_id", gid));
        Backend.await(new Callable<Boolean>() {
            public Boolean call() {
                return text(intro, R.id.tv_group_name).length() > 0;
            }
        });
        intro.findViewById(R.id.btn_join).performClick();
        return shadowOf(intro).getNextStartedActivity();
    }

    /**
     * Polls until the view becomes VISIBLE.
     */
    private static void awaitShown(final View view) throws Exception {
        Backend.await(new Callable<Boolean>() {
            public Boolean call() {
                return view.getVisibility() == View.VISIBLE;
            }
        });
    }

    /** Opens the coupon picker, taps the first coupon's box, goes back; returns the pay amount shown. */
    private String tapCoupon(DepositPayActivity pay) {
        // Each call toggles the first coupon's check box, so successive calls alternate between
        // applied and removed. The picker's result is delivered to the pay screen by hand with
        // receiveResult, using the intent the pay screen asked with.
        pay.findViewById(R.id.tv_ishavecoupon).performClick();
        Intent asked = shadowOf(pay).getNextStartedActivity();
        CashCouponGroupActivity picker = launch(CashCouponGroupActivity.class, asked);
        ((ListView) picker.findViewById(R.id.coupon_listview)).getChildAt(0).findViewById(R.id.check_btn).performClick();
        picker.findViewById(R.id.left_back).performClick();
        shadowOf(pay).receiveResult(asked, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        return text(pay, R.id.btn_pay_amount);
    }

    /**
     * Back on the pay screen must set result code 201 with the order number as order_sn.
     */
    private static String orderSn(DepositPayActivity pay) {
        pay.onBackPressed();
        assertEquals(201, shadowOf(pay).getResultCode());
        return shadowOf(pay).getResultIntent().getStringExtra("order_sn");
    }

    @Test
    public void payTheDepositFromTheVaultWithACouponThenPickThePeriod() throws Exception {
        UserInfo creator = user("团长");
        // Both groups have a 3000 deposit. The first is paid through WeChat from an empty vault
        // and then left, so the second can be paid from the vault.
        int first = group(creator, "首团" + seq, 3000, 1, "", "", 0);
        int second = group(creator, "押金团" + seq, 3000, 1, "", "", 0);
        UserInfo me = Backend.signIn(user("交钱"));
        DepositPayActivity weChat = launch(DepositPayActivity.class, payIntent(first));
        // With the vault empty, paying goes to WeChat, which is not installed, so only a toast
        // shows. The order is then marked paid on the server.
        awaitShown(weChat.findViewById(R.id.txt_vault_empty));
        weChat.findViewById(R.id.btn_pay).performClick();
        Backend.awaitToast("未安装微信");
        Backend.server.markOrderPaid(orderSn(weChat));
        Backend.api(me.token, "group/sign-out", "gid", first, "reason", "换团");
        List<String> codes = Backend.server.couponCodes();
        // Tries coupon codes at indexes 1, 4, 7 and so on, stopping at the first one the API
        // accepts (code 0). Running past the end of the list throws.
        for (int i = 1; Backend.api(me.token, "users/addticket", "code", codes.get(i)).getInt("code") != 0; i += 3) {
        }

        final DepositPayActivity pay = launch(DepositPayActivity.class, payIntent(second));
        Backend.await(new Callable<Boolean>() {
            public Boolean call() {
                // Exactly one coupon must show as available.
                return text(pay, R.id.tv_ishavecoupon).equals("可用代金券 1");
            }
        });
        // The 3000 deposit shows as "30.00". The ¥10 coupon brings the payment to ¥20, removing it
        // restores ¥30 with a toast, and a third tap applies it again.
        assertEquals("30.00", text(pay, R.id.txt_deposit));
        assertEquals("(¥20)", tapCoupon(pay));
        assertEquals("减 ¥ 10", text(pay, R.id.tv_ishavecoupon));
        assertEquals("(¥30)", tapCoupon(pay));
        assertEquals("您没有选择使用优惠券", ShadowToast.getTextOfLatestToast());
        assertEquals("(¥20)", tapCoupon(pay));
        pay.findViewById(R.id.btn_pay).performClick();
        // Paying starts the period screen with today set to 1.
        Intent period = Backend.awaitStarted(pay);
        assertEquals(1, period.getIntExtra("today", 0));
        // The 1000 left equals 3000 less the 2000 (¥20) charged after the coupon, in the same
        // hundredths units as the deposit.
        assertEquals(1000, Backend.api(me.token, "users/vault").getJSONObject("data").getInt("balance"));

        InputClockInfoActivity choose = launch(InputClockInfoActivity.class, period);
        // Back on the period screen starts the app's main page.
        choose.onBackPressed();
        assertEquals("com.telderio.baseui.MainPage", shadowOf(choose).getNextStartedActivity().getComponent().getClassName());
        choose = launch(InputClockInfoActivity.class, period);
        // On a fresh period screen, choosing clock_next_rb and committing opens the chat for the
        // second group, and the server reports formal_clock 1 for the first listed group.
        choose.findViewById(R.id.clock_next_rb).performClick();
        choose.findViewById(R.id.info_commit).performClick();
        Intent chat = Backend.awaitStarted(choose);
        assertEquals(ClockChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(second, ((MyGroup) chat.getSerializableExtra("my_group")).id);
        assertEquals(1, Backend.api(me.token, "group/me", "uid", me.id).getJSONObject("data").getJSONArray("list")
                .getJSONObject(0).getInt("formal_clock"));
    }

    @Test
    public void emptyVaultLeavesWeChatWhoseOrdersStayUnpaid() throws Exception {
        int gid = group(user("团长"), "微信团" + seq, 2000, 1, "", "", 0);
        UserInfo me = Backend.signIn(user("没钱"));
        Intent open = payIntent(gid);
        // Opened with the host unreachable, the screen cannot load the vault balance and
        // preselects WeChat.
        System.setProperty("api.host", "http://127.0.0.1:1");
        DepositPayActivity blind = launch(DepositPayActivity.class, open);
        awaitShown(blind.findViewById(R.id.img_checked_weixin));
        System.setProperty("api.host", Backend.host);
        // Once the host is restored, tapping vault and then pay loads the balance and shows the
        // vault as empty, leaving vault unchecked.
        blind.findViewById(R.id.btn_pay_vault).performClick();
        blind.findViewById(R.id.btn_pay).performClick();
        awaitShown(blind.findViewById(R.id.txt_vault_empty));
        assertEquals(View.GONE, blind.findViewById(R.id.img_checked_vault).getVisibility());

        DepositPayActivity pay = launch(DepositPayActivity.class, open);
        awaitShown(pay.findViewById(R.id.txt_vault_empty));
        // When the vault is already known to be empty, tapping it leaves WeChat selected.
        pay.findViewById(R.id.btn_pay_vault).performClick();
        assertEquals(View.VISIBLE, pay.findViewById(R.id.img_checked_weixin).getVisibility());
        pay.findViewById(R.id.btn_pay).performClick();
        Backend.awaitToast("未安装微信");
        // Builds the bundle WeChat would return for a payment the user cancelled and sends it
        // through the SDK's own sender to WXPayEntryActivity. That screen must toast 支付已取消 and
        // finish.
        PayResp resp = new PayResp();
        resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = "com.telderio";
        args.targetClassName = WXPayEntryActivity.class.getName();
        args.content = "weixin://sendresp";
        args.bundle = new Bundle();
        args.bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        resp.toBundle(args.bundle);
        MMessageActV2.send(RuntimeEnvironment.getApplication(), args);
        assertTrue(launch(WXPayEntryActivity.class, Backend.awaitStarted(pay)).isFinishing());
        assertEquals("支付已取消", ShadowToast.getTextOfLatestToast());

        pay.findViewById(R.id.btn_pay).performClick();
        Backend.awaitToast("未安装微信");
        // The pay screen is second from the end because WXPayEntryActivity was launched after it.
        // Pausing and resuming it starts an order status check.
        controllers.get(controllers.size() - 2).pause().resume();
        // Advances the main looper clock by one second so that delayed posts run, after which the
        // unpaid-order toast appears.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Backend.awaitToast("订单尚未支付");
        pay.findViewById(R.id.btn_pay).performClick();
        Backend.awaitToast("未安装微信");
        // None of these orders is ever marked paid, so both status endpoints report 0 and the user
        // belongs to no group.
        String sn = orderSn(pay);
        assertEquals(0, Backend.api(me.token, "order/status", "order_sn", sn).getJSONObject("data").getInt("order_status"));
        assertEquals(0, Backend.api(me.token, "group/join-status", "order_sn", sn).getJSONObject("data").getInt("order_status"));
        assertEquals(0, Backend.api(me.token, "group/me", "uid", me.id).getJSONObject("data").getJSONArray("list").length());
    }

    @Test
    public void myGroupsAllAndNotCheckedInTodayThenRewards() throws Exception {
        UserInfo creator = user("团长");
        // One group starts today and the other, with startsIn 1, starts tomorrow. The user joins
        // both.
        int today = group(creator, "今日团" + seq, 1000, 1, "", "", 0);
        int later = group(creator, "明日团" + seq, 1000, 1, "", "", 1);
        UserInfo me = Backend.signIn(user("团员"));
        joinPaid(me, today, 1000);
        joinPaid(me, later, 1000);
        // The preset rewards count shows as "2" on the badge when the screen opens. The await
        // below expects the badge to become invisible once loading finishes.
        SharedPrefManager.getInstance().setRewardsNum(2);

        MyGroupActivity mine = launch(MyGroupActivity.class, null);
        final TextView badge = (TextView) mine.findViewById(R.id.group_check_num);
        assertEquals("2", badge.getText().toString());
        final List<Fragment> tabs = mine.getSupportFragmentManager().getFragments();
        Backend.await(new Callable<Boolean>() {
            public Boolean call() {
                // The first tab lists both groups. The second lists only today's, because the
                // other has not started yet.
                return badge.getVisibility() == View.INVISIBLE && rows(tabs.get(0)).getCount() == 2
                        && rows(tabs.get(1)).getCount() == 1;
            }
        });
        ListView notYet = rows(tabs.get(1));
        assertEquals(today, ((MyGroup) notYet.getItemAtPosition(0)).id);
        // Tapping the not-yet-checked-in row opens the chat with that group.
        notYet.performItemClick(null, 0, 0);
        Intent chat = shadowOf(mine).getNextStartedActivity();
        assertEquals(ClockChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(today, ((MyGroup) chat.getSerializableExtra("my_group")).id);

        mine.findViewById(R.id.rewards).performClick();
        assertEquals(RewardsActivity.class.getName(), shadowOf(mine).getNextStartedActivity().getComponent().getClassName());
        // Ends today's clock day for the group, so the rewards list gets rows beyond its footer.
        Backend.server.endToday(today);
        RewardsActivity rewards = launch(RewardsActivity.class, null);
        final ListView fines = (ListView) rewards.findViewById(R.id.listview);
        Backend.await(new Callable<Boolean>() {
            public Boolean call() {
                return fines.getAdapter() != null && fines.getAdapter().getCount() > fines.getFooterViewsCount();
            }
        });
    }

    /**
     * Each tab fragment's view holds its list under my_group_list.
     */
    private static ListView rows(Fragment tab) {
        return (ListView) tab.getView().findViewById(R.id.my_group_list);
    }
}
