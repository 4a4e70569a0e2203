/*
 * Drives the profile's money screens under Robolectric against the backend reached through the
 * static Backend helpers. Each test signs in a new user with its own phone number, so balances,
 * trades and coupons start empty and no test sees another's money. Amounts sent to the backend are
 * in cents, and screens show yuan with two decimals: a balance of 300 reads ¥3.00. Each next
 * screen is built from the Intent the previous one started, popped with
 * shadowOf(...).getNextStartedActivity(). Results that load later are waited for with awaitText,
 * await and awaitToast.
 */
package com.telderio.myprofile;

import static com.telderio.Backend.api;
import static com.telderio.Backend.await;
import static com.telderio.Backend.awaitToast;
import static com.telderio.Backend.newGroup;
import static com.telderio.Backend.newUser;
import static com.telderio.Backend.server;
import static com.telderio.Backend.signIn;
import static com.telderio.myprofile.ProfileTest.awaitText;
import static com.telderio.myprofile.ProfileTest.count;
import static com.telderio.myprofile.ProfileTest.isFinishing;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.telderio.myprofile.ui.ui.CouponActivity;
import com.telderio.myprofile.ui.ui.ExchangeCashCouponActivity;
import com.telderio.myprofile.ui.ui.GroupDepositActivity;
import com.telderio.myprofile.ui.ui.GroupTradeDetailActivity;
import com.telderio.myprofile.ui.ui.TradeDetailActivity;
import com.telderio.myprofile.ui.ui.VaultActivity;
import com.telderio.myprofile.ui.view.CashDialog;
import com.telderio.sdk.common.bean.UserInfo;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

/** Issue 11's money jobs: the vault, withdrawing, group deposits, trades and coupons. */
@RunWith(RobolectricTestRunner.class)
public class VaultCouponTest {

    /** Joins paying by WeChat; the billing side marks the order paid. */
    static void joinPaid(UserInfo user, int gid) throws Exception {
        // Reads data.order_sn from the join reply and has the test server settle that order, so
        // the join counts as paid. A reply without it throws a JSONException and fails the calling
        // test.
        server.markOrderPaid(api(user.token, "group/join", "gid", gid, "pay_type", 1)
                .getJSONObject("data").getString("order_sn"));
    }

    @Test
    public void vaultWithdrawDepositsAndTrades() throws Exception {
        // Pat never opens a screen. Pat only joins and clocks in through the API, so the Yoga
        // group has a member besides Kim.
        UserInfo me = signIn(newUser("13912000001", "Kim"));
        UserInfo pat = newUser("13912000005", "Pat");
        int left = newGroup(me, "Swim", 1000);
        joinPaid(me, left);
        api(me.token, "group/sign-out", "gid", left);
        int kept = newGroup(me, "Yoga", 500);
        // The expected figures fit pay_type 3 paying this deposit from the vault. Swim's 1000 came
        // back on sign-out, and 1000 - 500 leaves 500, the ¥5.00 awaited below. ¥4.50 is Yoga's
        // 500 less the 50 fine.
        api(me.token, "group/join", "gid", kept, "pay_type", 3);
        joinPaid(pat, kept);
        api(pat.token, "group/clock-add", "gid", kept, "note", "om");
        server.endToday(kept); // I missed the day: fined 10% of 500

        VaultActivity vault = Robolectric.buildActivity(VaultActivity.class).setup().get();
        TextView balance = (TextView) vault.findViewById(R.id.title_money);
        awaitText(balance, "¥5.00");
        assertEquals("¥4.50", ((TextView) vault.findViewById(R.id.group_money)).getText().toString());
        vault.findViewById(R.id.txt_cash).performClick();
        // Taking 2 yuan out of ¥5.00 must leave ¥3.00 on screen and 300 on the server.
        Dialog cash = ShadowDialog.getLatestDialog();
        ((TextView) cash.findViewById(R.id.cash_amount)).setText("2");
        cash.findViewById(R.id.cash_confirm).performClick();
        awaitText(balance, "¥3.00");
        // Once the withdrawal is done, the newest dialog is the success alert, not the amount
        // dialog.
        TextView alert = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message);
        assertEquals(vault.getString(R.string.cash_suc_alert), alert.getText().toString());
        assertEquals(300, api(me.token, "users/vault").getJSONObject("data").getInt("balance"));

        vault.findViewById(R.id.btn_group_deposit).performClick();
        Intent deposits = shadowOf(vault).getNextStartedActivity();
        GroupDepositActivity groups = Robolectric.buildActivity(GroupDepositActivity.class, deposits).setup().get();
        assertEquals("¥5.00", ((TextView) groups.findViewById(R.id.title_money)).getText().toString());
        ListView list = (ListView) groups.findViewById(R.id.listview);
        // The single row is Yoga, the group still joined. The detail screen opened from it
        // confirms this.
        assertEquals(1, list.getAdapter().getCount());
        // performItemClick, with a null view and an id of 0, still runs the list's item listener
        // for position 0.
        list.performItemClick(null, 0, 0);
        GroupTradeDetailActivity detail = Robolectric.buildActivity(GroupTradeDetailActivity.class,
                shadowOf(groups).getNextStartedActivity()).setup().get();
        assertEquals("Yoga", ((TextView) detail.findViewById(R.id.txt_title)).getText().toString());
        assertEquals("¥4.50", ((TextView) detail.findViewById(R.id.txt_money)).getText().toString());
        ListView rewards = (ListView) detail.findViewById(R.id.listview);
        count(rewards, 1 + 1);
        // getView(0, ...) builds the first row straight from the adapter, with no layout pass, so
        // its texts can be read. It must be the fine of -¥0.50.
        View fine = rewards.getAdapter().getView(0, null, rewards);
        assertEquals(detail.getString(R.string.group_trade_punish),
                ((TextView) fine.findViewById(R.id.trade_type)).getText().toString());
        assertEquals("-¥0.50", ((TextView) fine.findViewById(R.id.trade_amount)).getText().toString());

        // The trade list opens from the vault, so its Intent is popped from the vault's shadow,
        // not the deposit screen's.
        vault.findViewById(R.id.img_detal).performClick();
        TradeDetailActivity trades = Robolectric.buildActivity(TradeDetailActivity.class,
                shadowOf(vault).getNextStartedActivity()).setup().get();
        ListView rows = (ListView) trades.findViewById(R.id.listview);
        count(rows, 4 + 1);
        // Row 0 must be the newest trade, the 2-yuan withdrawal, typed as still going. Its amount
        // is trade_detail_with_yuan formatted with "2.00".
        View cashRow = rows.getAdapter().getView(0, null, rows);
        assertEquals(trades.getString(R.string.trade_detail_type_tixian_GOING),
                ((TextView) cashRow.findViewById(R.id.trade_type)).getText().toString());
        assertEquals(trades.getString(R.string.trade_detail_with_yuan, "2.00"),
                ((TextView) cashRow.findViewById(R.id.trade_amount)).getText().toString());
    }

    @Test
    public void tradesThatFailToLoadOfferARetry() throws Exception {
        signIn(newUser("13912000006", "Oz"));
        // Port 1 on the local machine refuses connections, so the first load fails and the error
        // view must show. The finally block puts the real host back before the retry, even when
        // the wait fails.
        System.setProperty("api.host", "http://127.0.0.1:1");
        TradeDetailActivity trades;
        try {
            trades = Robolectric.buildActivity(TradeDetailActivity.class).setup().get();
            await(isVisible(trades.findViewById(R.id.error_view)));
        } finally {
            System.setProperty("api.host", com.telderio.Backend.host);
        }
        // Tapping the error view loads again, now from the real host. The new user has no trades,
        // so the load ends in the empty view with the error view hidden.
        trades.findViewById(R.id.error_view).performClick();
        await(isVisible(trades.findViewById(R.id.empty_view)));
        assertEquals(View.GONE, trades.findViewById(R.id.error_view).getVisibility());
    }

    /**
     * Condition for await. It reads the view's visibility on every call, so it sees changes made
     * after it was built.
     */
    static Callable<Boolean> isVisible(final View view) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return view.getVisibility() == View.VISIBLE;
            }
        };
    }

    @Test
    public void emptyVaultRefusesWithdrawalAndTooMuchIsRefused() throws Exception {
        UserInfo me = signIn(newUser("13912000002", "Lee"));
        VaultActivity vault = Robolectric.buildActivity(VaultActivity.class).setup().get();
        awaitText((TextView) vault.findViewById(R.id.title_money), "¥0.00");
        vault.findViewById(R.id.txt_cash).performClick();
        // With a zero balance, the tap gives a toast instead of the amount dialog. instanceof is
        // also false when no dialog was ever shown, since that gives null.
        awaitToast(vault.getString(R.string.balance_empty));
        assertFalse(ShadowDialog.getLatestDialog() instanceof CashDialog);

        int gid = newGroup(me, "Walk", 300);
        joinPaid(me, gid);
        api(me.token, "group/sign-out", "gid", gid);
        // A new VaultActivity is built because the first one loaded its balance before the Walk
        // deposit came back.
        vault = Robolectric.buildActivity(VaultActivity.class).setup().get();
        awaitText((TextView) vault.findViewById(R.id.title_money), "¥3.00");
        vault.findViewById(R.id.txt_cash).performClick();
        Dialog cash = ShadowDialog.getLatestDialog();
        ((TextView) cash.findViewById(R.id.cash_amount)).setText("3.01");
        // 3.01 is one fen over the ¥3.00 balance. It must be refused by toast, with the server
        // balance still 300.
        cash.findViewById(R.id.cash_confirm).performClick();
        awaitToast(vault.getString(R.string.cash_amount_over));
        assertEquals(300, api(me.token, "users/vault").getJSONObject("data").getInt("balance"));
    }

    @Test
    public void exchangeACodeThenUseTheCoupon() throws Exception {
        UserInfo me = signIn(newUser("13912000003", "Max"));
        ExchangeCashCouponActivity exchange = Robolectric.buildActivity(ExchangeCashCouponActivity.class).setup().get();
        ((TextView) exchange.findViewById(R.id.exchange_code)).setText(server.couponCodes().get(5));
        // couponCodes().get(5) is the sixth code from the test server's list. The popup is
        // awaited, not checked at once, because it appears only after the exchange reply.
        exchange.findViewById(R.id.exchange_button).performClick();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null;
            }
        });
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals("20", ((TextView) popup.findViewById(R.id.text_money)).getText().toString());
        // Using the coupon at once must start MyGroupTuijianActivity and finish the exchange
        // screen right away. The server must then list exactly one coupon for the user.
        popup.findViewById(R.id.immediate_use).performClick();
        assertEquals("com.telderio.mygroup.ui.MyGroupTuijianActivity",
                shadowOf(exchange).getNextStartedActivity().getComponent().getClassName());
        assertTrue(exchange.isFinishing());
        JSONArray held = api(me.token, "users/ticketlist").getJSONArray("data");
        assertEquals(1, held.length());

        CouponActivity coupons = Robolectric.buildActivity(CouponActivity.class).setup().get();
        ListView list = (ListView) coupons.findViewById(R.id.cash_coupon_listview);
        count(list, 1);
        // The coupon row's own button, reached through getView, also starts
        // MyGroupTuijianActivity. CouponActivity's finishing is awaited rather than asserted at
        // once.
        list.getAdapter().getView(0, null, list).findViewById(R.id.immediate_use).performClick();
        assertEquals("com.telderio.mygroup.ui.MyGroupTuijianActivity",
                shadowOf(coupons).getNextStartedActivity().getComponent().getClassName());
        await(isFinishing(coupons));
    }

    @Test
    public void wrongCodeShowsTheServersMessage() throws Exception {
        signIn(newUser("13912000004", "Ned"));
        ExchangeCashCouponActivity exchange = Robolectric.buildActivity(ExchangeCashCouponActivity.class).setup().get();
        ((TextView) exchange.findViewById(R.id.exchange_code)).setText("NOPE0000");
        exchange.findViewById(R.id.exchange_button).performClick();
        // The toast must carry the server's message for a bad code word for word, and no success
        // popup may appear.
        awaitToast("兑换码无效");
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
    }
}
