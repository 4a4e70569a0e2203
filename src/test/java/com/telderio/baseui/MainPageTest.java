/*
 * Drives the main page under Robolectric against a Backend that is started once for the class.
 * Each test creates users, groups and check-ins through Backend calls and signs one user in. It
 * then builds MainPage, switches tabs by clicking, and checks the visible fragments, list rows,
 * badges and the intents that each tap starts. The helpers share the controller and page fields,
 * so open must run before any helper that reads page, and close tears the page down after each
 * test. Many checks read static fields of the tab fragments, so they see whichever instance the
 * page created last. Asynchronous results are checked through conditions passed to Backend.await,
 * and the main looper is idled where views post work or animate.
 */
package com.telderio.baseui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telderio.Backend;
import com.telderio.R;
import com.telderio.mygroup.ui.ChooseCityInfoAcrivity;
import com.telderio.mygroup.ui.ClockListMainFragment;
import com.telderio.mygroup.ui.MainClockFragment;
import com.telderio.mygroup.ui.MyGroupFragment;
import com.telderio.mygroup.ui.TheSameCityFragment;
import com.telderio.myprofile.ui.ui.MyProfileFragment;
import com.telderio.sdk.common.SharedPrefManager;
import com.telderio.sdk.common.bean.LocationBean;
import com.telderio.sdk.common.bean.UserInfo;
import com.telderio.sdk.db.model.ClockRecord;

import in.srain.cube.views.ptr.PtrFrameLayout;

import org.json.JSONArray;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.concurrent.Callable;

/** The main page, its three tabs and the sign-out on a token the server no longer knows. */
@RunWith(RobolectricTestRunner.class)
public class MainPageTest {
    /**
     * Null until open runs, and close uses that to skip teardown in a test that never built a
     * page.
     */
    private ActivityController<MainPage> controller;
    /**
     * The activity from the last open or recreate; the helpers, the tab clicks and close all look
     * up views and state on it.
     */
    private MainPage page;

    /**
     * Backend.start runs once per class, not per test, so every test adds its own users with
     * distinct phone numbers on the same backend.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        Backend.start();
    }

    @After
    public void close() {
        // The isDestroyed check matters because some tests call close themselves partway through.
        // Without it, a page that is already destroyed would be paused, stopped and destroyed a
        // second time after the test.
        if (controller != null && !page.isDestroyed()) {
            controller.pause().stop().destroy();
        }
    }

    /**
     * Backend.signIn runs before buildActivity, so the page starts with that user signed in. setup
     * takes the activity through create, start and resume until it is visible.
     */
    private MainPage open(UserInfo user) {
        Backend.signIn(user);
        controller = Robolectric.buildActivity(MainPage.class).setup();
        page = controller.get();
        return page;
    }

    /**
     * Idling the main looper after the click lets any work the click posted to the main thread run
     * before the caller checks which fragment is visible.
     */
    private void showTab(int id) {
        page.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The condition holds only when the view is visible and its text matches exactly. The view is
     * looked up again on each call, so it must exist under root, or the call throws
     * NullPointerException.
     */
    private static Callable<Boolean> shows(final View root, final int id, final String text) {
        return new Callable<Boolean>() {
            public Boolean call() {
                TextView view = (TextView) root.findViewById(id);
                return view.getVisibility() == View.VISIBLE && text.equals(view.getText().toString());
            }
        };
    }

    /**
     * Returns the class name of the activity that Backend.awaitStarted reports for the page after
     * the click. Callers compare it with either a fully qualified name or a simple-name suffix.
     */
    private String clickAndGetStarted(View root, int id) throws Exception {
        root.findViewById(id).performClick();
        return Backend.awaitStarted(page).getComponent().getClassName();
    }

    /**
     * Posts straight to the backend chat endpoint with no token, from one user's chat id to
     * another's. The nanoTime suffix gives each message its own id, so two sends in a row do not
     * share one. In these tests, type cmd carries a JSON alert body and txt carries plain chat
     * text.
     */
    private static void chatSend(UserInfo from, UserInfo to, String type, String body) throws Exception {
        Backend.api(null, "/chat/send", "msgId", "m" + System.nanoTime(), "from", from.easemob_uid,
                "to", to.easemob_uid, "chatType", "single", "type", type, "body", body, "attrs", "{}",
                "time", System.currentTimeMillis());
    }

    /**
     * Creates a group owned by the user, joins it, and posts one check-in whose note is built from
     * the name. Returns the new group id.
     */
    private static int checkInGroup(UserInfo user, String name) throws Exception {
        int gid = Backend.newGroup(user, name, 0);
        Backend.join(user, gid);
        Backend.api(user.token, "group/clock-add", "gid", gid, "note", name + " note");
        return gid;
    }

    private ListView list(Class<? extends Fragment> type) {
        // Scans the child fragments of the static check-ins tab and returns the list of the first
        // fragment of the given type that has a view. It returns null while none is shown, which
        // awaitRows treats as not ready yet.
        for (Fragment f : MainClockFragment.fragment.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.getView() != null) {
                return (ListView) f.getView().findViewById(R.id.clock_list);
            }
        }
        return null;
    }

    private void awaitRows(final Class<? extends Fragment> type, final int rows) throws Exception {
        Backend.await(new Callable<Boolean>() {
            public Boolean call() {
                ListView list = list(type);
                // Footers are subtracted because a ListView with footers reports them in its
                // adapter count. For example, 10 records plus a loading footer give a count of 11,
                // which matches rows = 10.
                return list != null && list.getAdapter() != null
                        && list.getAdapter().getCount() - list.getFooterViewsCount() == rows;
            }
        });
    }

    /** Once located, opens the same-city page and pulls it, which loads the city's check-ins after the moments list. */
    private void pullSameCity() throws Exception {
        // The same-city page is opened only after the location lookup has set a nonzero city code.
        Backend.await(new Callable<Boolean>() {
            public Boolean call() {
                return MainClockFragment.mCurrentCityCode != 0;
            }
        });
        ((ViewPager) MainClockFragment.fragment.getView().findViewById(R.id.viewPager)).setCurrentItem(1);
        // mClockListFragment is static, so this reads the instance made for the page that was just
        // selected.
        final PtrFrameLayout pull = (PtrFrameLayout) TheSameCityFragment.mClockListFragment.getView()
                .findViewById(R.id.rotate_header_list_view_frame);
        Callable<Boolean> settled = new Callable<Boolean>() {
            public Boolean call() {
                // Each poll advances the main looper by 100 ms, so a refresh in progress and its
                // header close can complete between checks.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the header's closing time
                return !pull.isRefreshing();
            }
        };
        // The first wait lets any refresh started when the page opened settle. The two extra
        // seconds leave the frame idle before the manual refresh.
        Backend.await(settled);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // With both close durations at zero, the header closes at once after the refresh, so the
        // final wait does not hang on animation time.
        pull.setDurationToCloseHeader(0);
        pull.setDurationToClose(0);
        // autoRefresh(true) starts the refresh at once, and the assert confirms that it took. The
        // final wait returns only after that refresh has finished.
        pull.autoRefresh(true);
        assertTrue(pull.isRefreshing());
        Backend.await(settled);
    }

    private void scrollToEnd(Class<? extends Fragment> type) {
        ListView list = list(type);
        // The last adapter position is selected and the list is laid out 480 by 100000 pixels so
        // that every row, the footer included, counts as on screen.
        list.setSelection(list.getAdapter().getCount() - 1);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 100000);
        ((AbsListView.OnScrollListener) list).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    @Test
    public void tabsSwitchChatAndAlertsReachTheTabsAndANewerVersionIsOffered() throws Exception {
        // The first user is signed in, and the second sends it chat messages later in the test.
        UserInfo me = Backend.newUser("13907000001", "主页甲");
        UserInfo other = Backend.newUser("13907000002", "主页乙");
        // Lowering the installed version name makes the page offer the newer version that the
        // backend reports, as the dialog text checked below shows.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionName = "0.10";
        open(me);

        // The update prompt appears asynchronously, so the test waits for Robolectric's latest
        // dialog to be showing.
        Backend.await(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
            }
        });
        Dialog update = ShadowDialog.getLatestDialog();
        assertEquals("新版本 1.0.0 已发布，是否立即更新？",
                ((TextView) update.findViewById(R.id.dialog_message)).getText().toString());
        // Confirming the update starts an ACTION_VIEW intent for the backend's apk path rather
        // than a screen inside the app.
        update.findViewById(R.id.dialog_confirm).performClick();
        Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals(Backend.host + "/download/app.apk", download.getDataString());

        // The group tab is shown first. Each showTab after that must leave only the chosen tab's
        // fragment visible and move the selected state to its button.
        assertTrue(MyGroupFragment.fragment.isVisible());
        showTab(R.id.tab_clock);
        assertTrue(MainClockFragment.fragment.isVisible());
        assertFalse(MyGroupFragment.fragment.isVisible());
        showTab(R.id.tab_me);
        assertTrue(MyProfileFragment.fragment.isVisible());
        assertFalse(MainClockFragment.fragment.isVisible());
        assertTrue(page.findViewById(R.id.tab_me).isSelected());
        assertFalse(page.findViewById(R.id.tab_group).isSelected());

        // chatIn connects the user to chat before anything is sent. After the type 2 cmd alert and
        // the text message, both the group home badge and the profile badge must read 1.
        Backend.chatIn(me);
        chatSend(other, me, "cmd", "{\"type\":2,\"like_id\":7,\"clock_id\":3,\"clock_title\":\"跑步\","
                + "\"reply_from_id\":" + other.id + ",\"reply_from_name\":\"主页乙\",\"timestamp\":\"2024-05-01 08:00:00\"}");
        chatSend(other, me, "txt", "你好");
        Backend.await(shows(MyGroupFragment.fragment.getView(), R.id.txt_mess_count, "1"));
        Backend.await(shows(MyProfileFragment.fragment.getView(), R.id.new_message_num_tv, "1"));
        // Back on the group tab, the message icon opens the alert list screen.
        showTab(R.id.tab_group);
        assertEquals("com.telderio.myprofile.ui.ui.MyAlertActivity",
                clickAndGetStarted(MyGroupFragment.fragment.getView(), R.id.img_message));
    }

    @Test
    public void groupHomeShowsBannerHotGroupsProgressAndOpensItsScreens() throws Exception {
        UserInfo me = Backend.newUser("13907000011", "团主页甲");
        UserInfo other = Backend.newUser("13907000012", "团主页乙");
        // The signed-in user ends up in two groups. mine has check-ins from both users, and notYet
        // has none. notMine is joined only by the other user.
        int mine = checkInGroup(other, "主页热团一");
        Backend.join(me, mine);
        Backend.api(me.token, "group/clock-add", "gid", mine, "note", "done");
        int notYet = Backend.newGroup(other, "主页热团二", 0);
        Backend.join(me, notYet);
        int notMine = Backend.newGroup(other, "主页热团三", 0);
        Backend.join(other, notMine);
        open(me);
        final View home = MyGroupFragment.fragment.getView();

        // Two joined groups with one checked in give a prompt counting one group left and a
        // progress bar at 1 of 2.
        Backend.await(shows(home, R.id.is_no_da_ka, "还有1个团未打卡哦~"));
        assertEquals(1, ((ProgressBar) home.findViewById(R.id.progress)).getProgress());
        assertEquals(2, ((ProgressBar) home.findViewById(R.id.progress)).getMax());
        final ViewPager banner = (ViewPager) home.findViewById(R.id.my_group_group_banner_viewpager);
        // The banner must move off its starting page on its own.
        final int first = banner.getCurrentItem();
        Backend.await(new Callable<Boolean>() {
            public Boolean call() {
                return banner.getCurrentItem() != first;
            }
        });

        // The hot-group tiles come in two rows of five, and names[i] labels tiles[i]. Only the two
        // named groups are clicked, matched by their label text.
        int[] names = {R.id.tuanname_one_one, R.id.tuanname_one_two, R.id.tuanname_one_three, R.id.tuanname_one_four,
                R.id.tuanname_one_five, R.id.tuanname_two_one, R.id.tuanname_two_two, R.id.tuanname_two_three,
                R.id.tuanname_two_four, R.id.tuanname_two_five};
        int[] tiles = {R.id.tuan_one_one, R.id.tuan_one_two, R.id.tuan_one_three, R.id.tuan_one_four, R.id.tuan_one_five,
                R.id.tuan_two_one, R.id.tuan_two_two, R.id.tuan_two_three, R.id.tuan_two_four, R.id.tuan_two_five};
        int clicked = 0;
        for (int i = 0; i < names.length; i++) {
            String name = ((TextView) home.findViewById(names[i])).getText().toString();
            if (name.equals("主页热团一") || name.equals("主页热团三")) {
                home.findViewById(tiles[i]).performClick();
                Intent intent = Backend.awaitStarted(page);
                // A joined group opens its check-in chat, while an unjoined group opens the group
                // intro carrying its group id.
                if (name.equals("主页热团一")) {
                    assertEquals("com.telderio.mygroup.ui.ClockChatActivity", intent.getComponent().getClassName());
                } else {
                    assertEquals("com.telderio.mygroup.ui.GroupIntroActivity", intent.getComponent().getClassName());
                    assertEquals(notMine, intent.getIntExtra("group_id", 0));
                }
                clicked++;
            }
        }
        // Both named groups must be found among the ten tiles.
        assertEquals(2, clicked);

        // The first three discover buttons open the group list with cid 1, 2 and 3 in order. The
        // fourth asks for private groups instead.
        int[] discover = {R.id.btn_my_group_discover_1, R.id.btn_my_group_discover_2, R.id.btn_my_group_discover_3};
        for (int i = 0; i < discover.length; i++) {
            home.findViewById(discover[i]).performClick();
            Intent intent = Backend.awaitStarted(page);
            assertEquals("com.telderio.mygroup.ui.GroupListActivity", intent.getComponent().getClassName());
            assertEquals(i + 1, intent.getIntExtra("cid", 0));
        }
        home.findViewById(R.id.btn_my_group_discover_4).performClick();
        assertTrue(Backend.awaitStarted(page).getBooleanExtra("isPrivateGroup", false));
        assertEquals("com.telderio.mygroup.ui.MyGroupActivity", clickAndGetStarted(home, R.id.is_have_data));
        assertEquals("com.telderio.mygroup.ui.MyGroupTuijianActivity", clickAndGetStarted(home, R.id.my_group_tuijian));
    }

    @Test
    public void checkInsTabLocatesChoosesACityAndPagesBothLists() throws Exception {
        UserInfo me = Backend.newUser("13907000021", "动态甲");
        UserInfo other = Backend.newUser("13907000022", "动态乙");
        // The followed user has a set city and posts eleven check-ins, one per group. That lets
        // the test see a first page of ten rows and an eleventh row after scrolling.
        Backend.api(other.token, "users/update", "city", "乌鲁木齐市");
        for (int i = 0; i < 11; i++) {
            checkInGroup(other, "同城团" + i);
        }
        Backend.api(me.token, "fans/favorites", "target_id", other.id, "type", 1);
        // The amap.location property fixes the location the page resolves. The asserts below
        // expect that location to become label 深圳 and city code 440300.
        System.setProperty("amap.location", "中国,广东省,深圳市,南山区");
        open(me);
        showTab(R.id.tab_clock);
        final View tab = MainClockFragment.fragment.getView();

        Backend.await(shows(tab, R.id.location, "深圳"));
        assertEquals(440300, MainClockFragment.mCurrentCityCode);
        // Both waits count data rows without the footer: ten at first, then eleven once the list
        // has been scrolled to its end.
        awaitRows(ClockListMainFragment.class, 10);
        scrollToEnd(ClockListMainFragment.class);
        awaitRows(ClockListMainFragment.class, 11);

        tab.findViewById(R.id.location).performClick();
        Intent choose = Backend.awaitStarted(page);
        // The chooser is built from the intent that the page started, so its result can be handed
        // back to that same request. It is given window focus before its letter index is touched.
        ActivityController<ChooseCityInfoAcrivity> cities = Robolectric.buildActivity(ChooseCityInfoAcrivity.class, choose).setup();
        final ChooseCityInfoAcrivity chooser = cities.windowFocusChanged(true).get();
        final ListView rows = (ListView) chooser.findViewById(R.id.listview);
        Backend.await(new Callable<Boolean>() {
            public Boolean call() {
                return rows.getAdapter() != null && rows.getAdapter().getCount() > 50;
            }
        });
        View letters = chooser.findViewById(R.id.layout);
        // The letter bar is split into 27 equal slots, and the height division is an integer
        // division. A touch at 23.5 slot heights lands in the middle of zero-based slot 23, which
        // the asserts expect to be W.
        float letterHeight = letters.getMeasuredHeight() / 27;
        letters.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, letterHeight * 23.5f, 0));
        assertEquals("W", ((TextView) chooser.findViewById(R.id.tv)).getText().toString());
        assertEquals("W", ((LocationBean) rows.getSelectedItem()).short_name);

        // Focus is set on the field and on the shadow activity before typing, and Enter then runs
        // the search. The filtered adapter must hold two rows, and the second row is clicked.
        EditText search = (EditText) chooser.findViewById(R.id.search);
        search.requestFocus();
        shadowOf(chooser).setCurrentFocus(search);
        search.setText("乌鲁木齐");
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals(2, rows.getAdapter().getCount());
        shadowOf(rows).performItemClick(1);
        assertTrue(chooser.isFinishing());
        // The chooser's result code and intent are handed to the page through receiveResult with
        // the original intent, which runs the page's result handling.
        shadowOf(page).receiveResult(choose, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        // The chosen city replaces the located one in both the label and the city code.
        assertEquals("乌鲁木齐市", ((TextView) tab.findViewById(R.id.location)).getText().toString());
        assertEquals(650100, MainClockFragment.mCurrentCityCode);

        ((ViewPager) tab.findViewById(R.id.viewPager)).setCurrentItem(1);
        // This repeats the pull setup of pullSameCity, but the wait does not idle the looper, and
        // autoRefresh is called without the at-once flag.
        final PtrFrameLayout pull = (PtrFrameLayout) TheSameCityFragment.mClockListFragment.getView()
                .findViewById(R.id.rotate_header_list_view_frame);
        Backend.await(new Callable<Boolean>() {
            public Boolean call() {
                return !pull.isRefreshing();
            }
        });
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        pull.setDurationToCloseHeader(0);
        pull.setDurationToClose(0);
        pull.autoRefresh();
        awaitRows(TheSameCityFragment.class, 10);
        // The top record's id is kept so the test can confirm that the second page was appended
        // below the first rather than replacing it.
        int top = ((ClockRecord) list(TheSameCityFragment.class).getAdapter().getItem(0)).id;
        scrollToEnd(TheSameCityFragment.class);
        awaitRows(TheSameCityFragment.class, 11);
        ListView city = list(TheSameCityFragment.class);
        assertEquals(top, ((ClockRecord) city.getAdapter().getItem(0)).id);
        // Clicking a row opens the check-in detail with that record's id as clock_id.
        shadowOf(city).performItemClick(0);
        Intent detail = Backend.awaitStarted(page);
        assertEquals("com.telderio.mygroup.ui.ClockDetailActivity", detail.getComponent().getClassName());
        assertEquals(top, detail.getIntExtra("clock_id", 0));
    }

    @Test
    public void momentsListOnlyFollowedUsersAfterAReopen() throws Exception {
        UserInfo me = Backend.newUser("13907000061", "缓存甲");
        UserInfo friend = Backend.newUser("13907000062", "缓存乙");
        // Only the friend is followed. The third user posts a check-in that can show up only in
        // the same-city list.
        checkInGroup(friend, "关注团");
        checkInGroup(Backend.newUser("13907000063", "缓存丙"), "同城团");
        Backend.api(me.token, "fans/favorites", "target_id", friend.id, "type", 1);
        System.setProperty("amap.location", "中国,广东省,深圳市,南山区");
        open(me);
        showTab(R.id.tab_clock);
        awaitRows(ClockListMainFragment.class, 1);
        pullSameCity();
        // After the pull, the same-city list's top row belongs to someone other than the friend,
        // so the two lists hold different data.
        assertTrue(((ClockRecord) list(TheSameCityFragment.class).getAdapter().getItem(0)).uid != friend.id);
        // close destroys the page. The second open builds a fresh one for the same user, whose
        // moments list must again hold exactly one row, from the friend.
        close();

        open(me);
        showTab(R.id.tab_clock);
        awaitRows(ClockListMainFragment.class, 1);
        assertEquals(friend.id, ((ClockRecord) list(ClockListMainFragment.class).getAdapter().getItem(0)).uid);
    }

    @Test
    public void meTabShowsTheStoredUserCountsBadgesAndOpensEachLink() throws Exception {
        UserInfo me = Backend.newUser("13907000031", "我的甲");
        UserInfo other = Backend.newUser("13907000032", "我的乙");
        // One check-in, one followed user and a signature set the expected counts: following 1,
        // followers 0, check-ins 1.
        checkInGroup(me, "我的团");
        Backend.api(me.token, "fans/favorites", "target_id", other.id, "type", 1);
        Backend.api(me.token, "users/update", "signature", "每天打卡");
        open(me);
        showTab(R.id.tab_me);
        final View tab = MyProfileFragment.fragment.getView();

        Backend.await(shows(tab, R.id.user_des, "每天打卡"));
        assertEquals("我的甲", ((TextView) tab.findViewById(R.id.user_name)).getText().toString());
        assertEquals("1", ((TextView) tab.findViewById(R.id.focus_num)).getText().toString());
        assertEquals("0", ((TextView) tab.findViewById(R.id.focused_num)).getText().toString());
        assertEquals("1", ((TextView) tab.findViewById(R.id.clock_num)).getText().toString());
        // The signature shown on the tab must also be in the stored user info.
        assertEquals("每天打卡", SharedPrefManager.getInstance().getUserInfo().signature);

        Backend.chatIn(me);
        // A type 8 cmd alert from the other user must raise the profile's alert badge to 1.
        chatSend(other, me, "cmd", "{\"type\":8,\"reply_from_id\":" + other.id
                + ",\"reply_from_name\":\"我的乙\",\"timestamp\":\"2024-05-01 08:00:00\"}");
        Backend.await(shows(tab, R.id.new_alert_num_tv, "1"));

        // links[i] must open the screen named by screens[i], matched by simple class name suffix.
        // Both fans links open the same screen.
        int[] links = {R.id.settings_layout, R.id.vault_layout, R.id.edit_profile_tv, R.id.lin1, R.id.lin2,
                R.id.cash_coupon_layout, R.id.share_layout, R.id.alert_layout, R.id.lin3, R.id.message_layout};
        String[] screens = {"SettingsActivity", "VaultActivity", "InputProfileActivity", "FansActivity", "FansActivity",
                "CouponActivity", "ShareUsActivity", "SystemAlertActivity", "PersonalTrendsActivity",
                "ConversationListActivity"};
        for (int i = 0; i < links.length; i++) {
            assertTrue(clickAndGetStarted(tab, links[i]).endsWith("." + screens[i]));
        }
    }

    @Test
    public void aTokenTheServerNoLongerKnowsSignsOut() throws Exception {
        UserInfo me = Backend.newUser("13907000041", "过期甲");
        // The token is logged out on the server before the page opens. The first tab click
        // therefore runs with a token the server rejects, which must lead to login, finish the
        // page and clear the stored token and user.
        Backend.api(me.token, "sso/logout");
        open(me).findViewById(R.id.tab_clock).performClick();

        assertEquals("com.telderio.account.activity.LoginActivity", Backend.awaitStarted(page).getComponent().getClassName());
        assertTrue(page.isFinishing());
        assertEquals("", SharedPrefManager.getInstance().getAppToken());
        assertNull(SharedPrefManager.getInstance().getUserInfo());
    }

    @Test
    public void aRecreatedPageShowsOneTabWhoseBannerTurns() throws Exception {
        UserInfo me = Backend.newUser("13907000051", "重建甲");
        Backend.newGroup(me, "重建团一", 0);
        Backend.newGroup(me, "重建团二", 0);
        open(me);
        showTab(R.id.tab_clock);
        // page is reassigned so that close later tears down the recreated activity. The idle lets
        // the restored fragment work run before the child count is checked.
        page = controller.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        // main_content must hold one child, so restored and newly added tab fragments are not
        // stacked, and the page returns on the group tab.
        assertEquals(1, ((ViewGroup) page.findViewById(R.id.main_content)).getChildCount());
        assertTrue(MyGroupFragment.fragment.isVisible());
        final ViewPager banner = (ViewPager) page.findViewById(R.id.my_group_group_banner_viewpager);
        Backend.await(new Callable<Boolean>() {
            public Boolean call() {
                return banner.getCurrentItem() == 2;
            }
        });
        // Pausing must end the banner's static thread. Resuming must start it again, which the
        // banner moving past item 2 shows.
        controller.pause();
        Backend.await(new Callable<Boolean>() {
            public Boolean call() {
                return !MyGroupFragment.sThreda.isAlive();
            }
        });
        controller.resume();
        Backend.await(new Callable<Boolean>() {
            public Boolean call() {
                return banner.getCurrentItem() != 2;
            }
        });
    }

    @Test
    public void checkInsTabMadeAgainShowsItsTwoPagesAndEachRecordOnce() throws Exception {
        UserInfo me = Backend.newUser("13907000071", "重建乙");
        UserInfo friend = Backend.newUser("13907000072", "重建丙");
        checkInGroup(friend, "重建关注团");
        Backend.api(me.token, "fans/favorites", "target_id", friend.id, "type", 1);
        open(me);
        showTab(R.id.tab_clock);
        awaitRows(ClockListMainFragment.class, 1);
        // Detaching and reattaching the check-ins fragment rebuilds its view. The new pager must
        // still report two pages and two child views, and the moments list must keep exactly one
        // row.
        page.getSupportFragmentManager().beginTransaction().detach(MainClockFragment.fragment).commitNow();
        page.getSupportFragmentManager().beginTransaction().attach(MainClockFragment.fragment).commitNow();
        final ViewPager pager = (ViewPager) MainClockFragment.fragment.getView().findViewById(R.id.viewPager);
        assertEquals(2, pager.getAdapter().getCount());
        Backend.await(new Callable<Boolean>() {
            public Boolean call() {
                return pager.getChildCount() == 2;
            }
        });
        awaitRows(ClockListMainFragment.class, 1);
    }

    @Test
    public void aSameCityLikeAnsweredAfterThePageClosedStillTellsTheAuthor() throws Exception {
        final UserInfo me = Backend.newUser("13907000081", "同城赞甲");
        checkInGroup(Backend.newUser("13907000082", "同城赞乙"), "同城赞团");
        System.setProperty("amap.location", "中国,广东省,深圳市,南山区");
        open(me);
        Backend.chatIn(me);
        showTab(R.id.tab_clock);
        pullSameCity();
        ListView city = list(TheSameCityFragment.class);
        // The like is tapped on a row view built straight from the adapter. The page is then
        // closed before the await polls the author's backend inbox for a message from this user.
        final ClockRecord top = (ClockRecord) city.getAdapter().getItem(0);
        city.getAdapter().getView(0, null, city).findViewById(R.id.like_iv).performClick();
        close();
        Backend.await(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                JSONArray mail = Backend.api(null, "/chat/poll", "user", top.easemob_uid).getJSONArray("data");
                for (int i = 0; i < mail.length(); i++) {
                    if (mail.getJSONObject(i).getString("from").equals(me.easemob_uid)) {
                        return true;
                    }
                }
                return false;
            }
        });
    }
}
