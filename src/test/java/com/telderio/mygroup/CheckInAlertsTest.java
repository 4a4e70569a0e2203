/*
 * Exercises a group's check-in list and the alerts it produces, using helpers shared with
 * CheckInTest to sign in, join groups, open the list and await rows. The first test scores and
 * follows from list rows and checks the popups, record flags and server counts that follow. The
 * second has a fan follow, like, comment and reply, then waits until four chat messages reach the
 * author. It then opens the author's pages to check the alert badge, the alert list, the cached
 * alerts and the follow notice. The static helpers here read rows, records and popup text from a
 * ClockChatActivity, and relayed counts the author's backend inbox over HTTP.
 */
package com.telderio.mygroup;

import static com.telderio.Backend.api;
import static com.telderio.Backend.await;
import static com.telderio.mygroup.CheckInTest.awaitRows;
import static com.telderio.mygroup.CheckInTest.join;
import static com.telderio.mygroup.CheckInTest.latestPopup;
import static com.telderio.mygroup.CheckInTest.openClocks;
import static com.telderio.mygroup.CheckInTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.telderio.Backend;
import com.telderio.baseui.MainPage;
import com.telderio.mygroup.ui.ClockChatActivity;
import com.telderio.mygroup.ui.ClockDetailActivity;
import com.telderio.myprofile.ui.ui.MyAlertActivity;
import com.telderio.myprofile.ui.ui.SystemAlertActivity;
import com.telderio.sdk.common.bean.UserInfo;
import com.telderio.sdk.db.PersonalAlertsDBManager;
import com.telderio.sdk.db.SystemAlertsDBManager;
import com.telderio.sdk.db.model.ClockRecord;
import com.telderio.sdk.db.model.MyGroup;
import com.telderio.sdk.db.model.PersonalAlert;
import com.telderio.sdk.db.model.SystemAlert;
import com.xw.repo.BubbleSeekBar;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class CheckInAlertsTest {

    /**
     * Builds a fresh row view for the position straight from the adapter, so clicks on it act on
     * that record even though the view is not attached to the list.
     */
    static View row(ClockChatActivity screen, int position) {
        ListView list = (ListView) screen.findViewById(R.id.clock_list);
        return list.getAdapter().getView(position, null, list);
    }

    static ClockRecord record(ClockChatActivity screen, int position) {
        return (ClockRecord) ((ListView) screen.findViewById(R.id.clock_list)).getAdapter().getItem(position);
    }

    /**
     * Reads the str view of the most recent popup, so it suits only message popups and not the
     * scorer.
     */
    static String popupText() {
        return ((TextView) latestPopup().getContentView().findViewById(R.id.str)).getText().toString();
    }

    @Test
    public void scoreAndFollowFromTheList() throws Exception {
        final UserInfo author = Backend.newUser("13900091001", "阿壬");
        UserInfo fan = Backend.newUser("13900091002", "阿癸");
        int gid = Backend.newGroup(author, "打卡团", 0);
        join(author, gid);
        MyGroup group = join(fan, gid);
        final int clockId = api(author.token, "group/clock-add", "gid", gid, "note", "练字一页").getInt("data");
        api(fan.token, "group/clock-add", "gid", gid, "note", "练琴半小时");

        signIn(fan);
        // Both users have already checked in, so the fan's screen opens with the check-in button
        // disabled.
        final ClockChatActivity screen = openClocks(group, "今日已打卡");
        assertFalse(screen.findViewById(R.id.btn_punch_card).isEnabled());
        awaitRows(screen, R.id.clock_list, 2);
        // The refusal popup shows that row 0 is the fan's own record, which cannot be scored.
        row(screen, 0).findViewById(R.id.examine_iv).performClick();
        assertEquals("不能为自己评分呦~", popupText());

        row(screen, 1).findViewById(R.id.examine_iv).performClick();
        View scorer = latestPopup().getContentView();
        ((BubbleSeekBar) scorer.findViewById(R.id.bubbleseekbar)).setProgress(80);
        scorer.findViewById(R.id.btn_ok).performClick();
        Backend.awaitToast("摸鱼成功了!");
        assertTrue(record(screen, 1).is_score);
        assertEquals(1, record(screen, 1).score_num);
        JSONObject score = api(fan.token, "group/scores", "clock_id", clockId).getJSONObject("data")
                .getJSONArray("list").getJSONObject(0);
        assertEquals(fan.id, score.getInt("uid"));
        assertEquals(80, score.getInt("score"));
        // A second score on the same row is refused with a popup.
        row(screen, 1).findViewById(R.id.examine_iv).performClick();
        assertEquals("已经为该条动态评过分了~", popupText());

        // Following is a toggle. The first tap sets is_favorite and the author's fan count to 1,
        // and the second tap clears both. Each change is awaited before the server count is read.
        row(screen, 1).findViewById(R.id.guanzhu_lin).performClick();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return record(screen, 1).is_favorite;
            }
        });
        assertEquals("已关注", ((TextView) row(screen, 1).findViewById(R.id.user_guanzhu)).getText().toString());
        assertEquals(1, api(author.token, "users/detail", "uid", author.id).getJSONObject("data").getInt("fans"));
        row(screen, 1).findViewById(R.id.guanzhu_lin).performClick();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return !record(screen, 1).is_favorite;
            }
        });
        assertEquals(0, api(author.token, "users/detail", "uid", author.id).getJSONObject("data").getInt("fans"));
        // The adapter count is one more than the two records, and the two rows must still hold
        // different records.
        assertEquals(2, ((ListView) screen.findViewById(R.id.clock_list)).getAdapter().getCount() - 1);
        assertFalse(record(screen, 0).id == record(screen, 1).id);
    }

    static int relayed(String chatId) throws Exception {
        // Fetches the user's whole inbox since time 0 and reads the response as one token through
        // the \A delimiter. Returns the number of messages.
        return new JSONObject(new Scanner(new URL(Backend.host + "/chat/poll?user=" + chatId + "&since=0")
                .openStream(), "UTF-8").useDelimiter("\\A").next()).getJSONArray("data").length();
    }

    @Test
    public void likesCommentsRepliesAndFollowsReachTheAuthorAsAlerts() throws Exception {
        final UserInfo author = Backend.newUser("13900091003", "阿子");
        UserInfo fan = Backend.newUser("13900091004", "阿丑");
        UserInfo other = Backend.newUser("13900091005", "阿寅");
        int gid = Backend.newGroup(author, "打卡团", 0);
        join(author, gid);
        join(other, gid);
        MyGroup group = join(fan, gid);
        int clockId = api(author.token, "group/clock-add", "gid", gid, "note", "晨读").getInt("data");
        // The other member's comment exists before the fan opens the detail page.
        api(other.token, "fans/comments", "clock_id", clockId, "content", "一起读");
        // The avatar URL is set both locally and on the server, so the follow alert can be checked
        // to carry it.
        fan.headimgurl = Backend.host + "/photo-bucket/fan.png";
        api(fan.token, "users/update", "headimgurl", fan.headimgurl);

        signIn(fan);
        ClockChatActivity screen = openClocks(group, "打卡");
        awaitRows(screen, R.id.clock_list, 1);
        // The fan follows, likes, comments and then taps the first comment row to reply. The await
        // passes once four messages have been relayed to the author.
        row(screen, 0).findViewById(R.id.guanzhu_lin).performClick();
        FragmentActivity page = (FragmentActivity) CheckInTest.openDetail(screen, 0);
        CheckInTest.awaitText(page, R.id.clock_note_tv, "晨读");
        page.findViewById(R.id.like_button).performClick();
        page.findViewById(R.id.comment_button).performClick();
        CheckInTest.comment(page, "赞");
        ((ViewGroup) page.findViewById(R.id.comment_layout)).getChildAt(0).performClick();
        CheckInTest.comment(page, "同读");
        await(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return relayed(author.easemob_uid) == 4;
            }
        });

        Backend.signIn(author);
        final MainPage home = Robolectric.buildActivity(MainPage.class).setup().get();
        signIn(author);
        // Three of the four actions land on the author's message badge and alert list. The follow
        // shows up in the system alerts instead.
        CheckInTest.awaitText(home, R.id.txt_mess_count, "3");
        // The cached reply alert must carry the fan's name and the reply text.
        PersonalAlert reply = PersonalAlertsDBManager.getInstance().getCachedNewCommentReplyAlerts(home, author.id).get(0);
        assertEquals("阿丑", reply.replyFromName);
        assertEquals("同读", reply.replyText);
        home.findViewById(R.id.img_message).performClick();
        Intent next = Backend.awaitStarted(home);
        assertEquals(MyAlertActivity.class.getName(), next.getComponent().getClassName());
        MyAlertActivity alerts = Robolectric.buildActivity(MyAlertActivity.class, next).setup().get();
        ListView list = (ListView) alerts.findViewById(R.id.listview);
        assertEquals(3, list.getAdapter().getCount());
        // The first alert opens the check-in detail for the post, and the clean button then
        // empties the alert list.
        list.performItemClick(null, 0, 0);
        Intent detail = shadowOf(alerts).getNextStartedActivity();
        assertEquals(ClockDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(clockId, detail.getIntExtra("clock_id", 0));
        alerts.findViewById(R.id.txt_clean).performClick();
        assertEquals(0, list.getAdapter().getCount());

        // The follow alert shows the fan's name and avatar. Clicking it starts a screen carrying
        // the fan's uid.
        SystemAlertActivity follows = Robolectric.buildActivity(SystemAlertActivity.class).setup().get();
        ListView rows = (ListView) follows.findViewById(R.id.listview);
        assertEquals("阿丑 关注了你", ((TextView) rows.getAdapter().getView(0, null, rows)
                .findViewById(R.id.statement_txt)).getText().toString());
        SystemAlert followed = SystemAlertsDBManager.getInstance().getCachedSystemAlerts(follows, author.id).get(0);
        assertEquals(fan.headimgurl, followed.replyFromIcon);
        rows.performItemClick(null, 0, 0);
        assertEquals(fan.id, shadowOf(follows).getNextStartedActivity().getIntExtra("uid", 0));
    }
}
