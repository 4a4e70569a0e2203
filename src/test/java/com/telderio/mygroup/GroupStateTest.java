/*
 * Exercises GroupDetailActivity, the group state screen, either reached from the group screen or
 * built directly with a group_id. It covers the member grids, leave and cancel-leave, the rules
 * page, deposit recharge and quitting. It reuses CheckInTest's sign-in, lookup and waiting
 * helpers. A screen started for a result is checked for class and request code and built by
 * answer, and its result is then returned by handBack, so each round trip is two explicit calls
 * made in that order.
 */
package com.telderio.mygroup;

import static com.telderio.Backend.api;
import static com.telderio.mygroup.CheckInTest.awaitRows;
import static com.telderio.mygroup.CheckInTest.awaitText;
import static com.telderio.mygroup.CheckInTest.myGroup;
import static com.telderio.mygroup.CheckInTest.openGroup;
import static com.telderio.mygroup.CheckInTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.telderio.Backend;
import com.telderio.mygroup.ui.ClockChatActivity;
import com.telderio.mygroup.ui.ClockMemberActivity;
import com.telderio.mygroup.ui.DepositPayActivity;
import com.telderio.mygroup.ui.GroupDetailActivity;
import com.telderio.mygroup.ui.GroupIntroActivity;
import com.telderio.mygroup.ui.LeaveClockReasonActivity;
import com.telderio.mygroup.ui.QuitGroupReasonActivity;
import com.telderio.mygroup.ui.UnLeaveClockReasonActivity;
import com.telderio.sdk.common.bean.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class GroupStateTest {

    /** Starts the screen the activity asked for with a result, and hands its result back. */
    static <T extends Activity> T answer(Activity from, Class<T> type, int requestCode) {
        // Takes the next recorded start-for-result off the queue, so each call uses up one. The
        // class and request code are asserted before the screen is built from the same intent.
        ShadowActivity.IntentForResult asked = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(type.getName(), asked.intent.getComponent().getClassName());
        assertEquals(requestCode, asked.requestCode);
        return Robolectric.buildActivity(type, asked.intent).setup().get();
    }

    static void handBack(Activity from, Activity to) {
        // Delivers from's result code and intent to to as the answer to the request from was
        // started with; from's own intent stands for that request.
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    static String dialogText() {
        // Reads the message view of the most recently shown dialog.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message)).getText().toString();
    }

    @Test
    public void groupStateLeaveRechargeRulesAndQuit() throws Exception {
        UserInfo creator = Backend.newUser("13900092001", "阿卯");
        UserInfo me = Backend.newUser("13900092002", "阿辰");
        UserInfo mate = Backend.newUser("13900092003", "阿巳");
        // Deposit 1000 and two paid members; only mate checks in before the day is ended, so mate
        // is under checked in and one member under not checked in.
        int gid = Backend.newGroup(creator, "状态团", 1000);
        JoinGroupTest.joinPaid(me, gid, 1000);
        JoinGroupTest.joinPaid(mate, gid, 1000);
        api(mate.token, "group/clock-add", "gid", gid, "note", "到");
        Backend.server.endToday(gid);

        signIn(me);
        ClockChatActivity screen = openGroup(myGroup(me, gid));
        screen.findViewById(R.id.group_state_tv).performClick();
        GroupDetailActivity state = Robolectric.buildActivity(GroupDetailActivity.class,
                shadowOf(screen).getNextStartedActivity()).setup().get();
        awaitText(state, R.id.toolbar_title, "状态团");
        // Amounts are in hundredths: the deposit of 1000 shows as 10.00 after the recharge below,
        // and the balance after the missed day as 9.00.
        assertEquals("保证金余额：9.00元", ((TextView) state.findViewById(R.id.deposit_balance_tv)).getText().toString());
        assertEquals(mate.id, ((com.telderio.mygroup.model.ClockMember) ((GridView) state.findViewById(R.id.has_punch_grid))
                .getAdapter().getItem(0)).uid);
        assertEquals(1, ((GridView) state.findViewById(R.id.no_punch_grid)).getAdapter().getCount());
        // The not-checked-in link opens the member list with its matching title and one row.
        state.findViewById(R.id.no_clock_more).performClick();
        ClockMemberActivity missing = Robolectric.buildActivity(ClockMemberActivity.class,
                shadowOf(state).getNextStartedActivity()).setup().get();
        assertEquals("未打卡成员", ((TextView) missing.findViewById(R.id.txt_title)).getText().toString());
        awaitRows(missing, R.id.listview, 1);

        // Leave uses request code 103. Picking the first reason and handing the result back
        // switches the button to its cancel label and sets is_leave to 1 on the server.
        state.findViewById(R.id.leave_clock_btn).performClick();
        LeaveClockReasonActivity reason = answer(state, LeaveClockReasonActivity.class, 103);
        ((RadioButton) reason.findViewById(R.id.rb1)).setChecked(true);
        reason.findViewById(R.id.btn_quit).performClick();
        handBack(reason, state);
        awaitText(state, R.id.leave_clock_btn, "取消请假");
        assertTrue(dialogText().startsWith("请假成功"));
        assertEquals(1, api(me.token, "group/status", "gid", gid).getJSONObject("data").getInt("is_leave"));
        state.findViewById(R.id.leave_clock_btn).performClick();
        // Cancelling uses request code 104, needs no reason, and sets is_leave back to 0.
        UnLeaveClockReasonActivity unleave = answer(state, UnLeaveClockReasonActivity.class, 104);
        unleave.findViewById(R.id.btn_quit).performClick();
        handBack(unleave, state);
        awaitText(state, R.id.leave_clock_btn, "请假");
        assertEquals("已取消请假", dialogText());
        assertEquals(0, api(me.token, "group/status", "gid", gid).getJSONObject("data").getInt("is_leave"));

        state.findViewById(R.id.check_rule).performClick();
        Intent rules = shadowOf(state).getNextStartedActivity();
        assertEquals(GroupIntroActivity.class.getName(), rules.getComponent().getClassName());
        GroupIntroActivity intro = Robolectric.buildActivity(GroupIntroActivity.class, rules).setup().get();
        // For a member, the rules page hides its join button.
        assertEquals(View.GONE, intro.findViewById(R.id.btn_join).getVisibility());

        assertTrue(state.findViewById(R.id.recharge_btn).isEnabled());
        state.findViewById(R.id.recharge_btn).performClick();
        // Recharge uses request code 101 and pay_type 2. The amount shown, 1.00, is the gap up to
        // the deposit: 10.00 minus 9.00.
        DepositPayActivity pay = answer(state, DepositPayActivity.class, 101);
        assertEquals(2, pay.getIntent().getIntExtra("pay_type", 0));
        assertEquals("1.00", ((TextView) pay.findViewById(R.id.txt_deposit)).getText().toString());
        ShadowActivity.IntentForResult last = shadowOf(pay).peekNextStartedActivityForResult();
        pay.findViewById(R.id.tv_ishavecoupon).performClick();
        // The same pending start before and after the coupon click shows no new screen was
        // started; the empty-vault text appears instead.
        assertSame(last, shadowOf(pay).peekNextStartedActivityForResult());
        final View vaultEmpty = pay.findViewById(R.id.txt_vault_empty);
        Backend.await(new Callable<Boolean>() {
            public Boolean call() {
                return vaultEmpty.getVisibility() == View.VISIBLE;
            }
        });
        // Paying fails with a toast when WeChat is absent. Back still sets a result with an
        // order_sn, which is marked paid before handing back, so the balance reads 10.00 and
        // recharge is disabled.
        pay.findViewById(R.id.btn_pay).performClick();
        Backend.awaitToast("未安装微信");
        pay.onBackPressed();
        Backend.server.markOrderPaid(shadowOf(pay).getResultIntent().getStringExtra("order_sn"));
        handBack(pay, state);
        awaitText(state, R.id.deposit_balance_tv, "保证金余额：10.00元");
        assertFalse(state.findViewById(R.id.recharge_btn).isEnabled());

        state.findViewById(R.id.apply_quit_btn).performClick();
        // Quit uses request code 102; after the result is handed back, the screen starts the main
        // page.
        QuitGroupReasonActivity quit = answer(state, QuitGroupReasonActivity.class, 102);
        ((RadioButton) quit.findViewById(R.id.rb1)).setChecked(true);
        quit.findViewById(R.id.btn_quit).performClick();
        handBack(quit, state);
        final GroupDetailActivity quitting = state;
        Backend.await(new Callable<Boolean>() {
            public Boolean call() {
                // getNextStartedActivity removes each intent it returns, so every poll looks at
                // the next recorded start.
                Intent next = shadowOf(quitting).getNextStartedActivity();
                return next != null && next.getComponent().getClassName().equals("com.telderio.baseui.MainPage");
            }
        });
        assertEquals(0, myGroupCount(me));
        // After quitting, the user has no groups, and the vault holds 1000, the full 10.00.
        assertEquals(1000, api(me.token, "users/vault").getJSONObject("data").getInt("balance"));
    }

    static int myGroupCount(UserInfo u) throws Exception {
        // Counts group/me entries without the type parameter that myGroup sends.
        return api(u.token, "group/me", "uid", u.id).getJSONObject("data").getJSONArray("list").length();
    }

    @Test
    public void leaveWithoutReasonIsRefused() throws Exception {
        UserInfo me = Backend.newUser("13900092004", "阿午");
        int gid = Backend.newGroup(me, "请假团", 0);
        Backend.join(me, gid);
        signIn(me);
        GroupDetailActivity state = Robolectric.buildActivity(GroupDetailActivity.class,
                new Intent().putExtra("group_id", gid)).setup().get();
        awaitText(state, R.id.toolbar_title, "请假团");
        state.findViewById(R.id.leave_clock_btn).performClick();
        LeaveClockReasonActivity reason = answer(state, LeaveClockReasonActivity.class, 103);
        // With no reason chosen, submitting shows a toast, keeps the reason screen open, and
        // leaves is_leave at 0.
        reason.findViewById(R.id.btn_quit).performClick();
        Backend.awaitToast("请选择或填写请假原因");
        assertFalse(reason.isFinishing());
        assertEquals(0, api(me.token, "group/status", "gid", gid).getJSONObject("data").getInt("is_leave"));
    }

    @Test
    public void rechargeDoesNothingWithoutTheStateAndMoreStillOpens() throws Exception {
        UserInfo me = Backend.newUser("13900092011", "阿未");
        int gid = Backend.newGroup(Backend.newUser("13900092012", "阿申"), "未入团", 0);
        signIn(me);
        GroupDetailActivity state = Robolectric.buildActivity(GroupDetailActivity.class,
                new Intent().putExtra("group_id", gid)).setup().get();
        // The user is not a member, so recharge starts nothing, while the checked-in link still
        // opens ClockMemberActivity.
        state.findViewById(R.id.recharge_btn).performClick();
        assertNull(shadowOf(state).getNextStartedActivity());
        state.findViewById(R.id.has_clock_more).performClick();
        assertEquals(ClockMemberActivity.class.getName(), shadowOf(state).getNextStartedActivity().getComponent().getClassName());
    }
}
