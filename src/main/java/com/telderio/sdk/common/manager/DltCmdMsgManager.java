/*
 * Carries social events between users as Hyphenate command messages and stores the ones received
 * as unread alerts. On the send path, a public send method passes its type to a shared builder,
 * the builder fills a DltCmdMsg, and sendDltMsg filters it before SendCmdMsgRunnable sends it on
 * the thread pool as a CMD message whose action string is the message's Gson JSON. The construct
 * methods build the same objects without sending them. On the receive path, receiveCmdMsg parses
 * that JSON back, and receiveDltCmdMsg routes it by type into the personal or system alert table
 * of the current user.
 */
package com.telderio.sdk.common.manager;

import android.text.TextUtils;

import com.telderio.sdk.common.BaseApplication;
import com.telderio.sdk.common.PalLog;
import com.telderio.sdk.common.SharedPrefManager;
import com.telderio.sdk.common.bean.DltCmdMsg;
import com.telderio.sdk.common.utils.DLThreadPoolManager;
import com.telderio.sdk.common.utils.VGson;
import com.telderio.sdk.db.PersonalAlertsDBManager;
import com.telderio.sdk.db.SystemAlertsDBManager;
import com.telderio.sdk.db.model.DltAlertTypes;
import com.telderio.sdk.db.model.PersonalAlert;
import com.telderio.sdk.db.model.SystemAlert;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMCmdMessageBody;
import com.hyphenate.chat.EMMessage;

public class DltCmdMsgManager {

    private static final String TAG = DltCmdMsgManager.class.getSimpleName();
    /**
     * Created on the first getInstance call and then reused; the manager keeps no other state, so
     * every caller gets the same behavior.
     */
    private static DltCmdMsgManager mInstance;

    public static DltCmdMsgManager getInstance() {
        if (mInstance == null) {
            mInstance = new DltCmdMsgManager();
        }
        return mInstance;
    }

    private DltCmdMsgManager() {
    }

    /**
     * 点赞
     */
    public void sendLikeCmdMsgTo(String emChatId, int likeId, int clockId, String clockTitle, String clockImage, int replyFromId, String replyFromName, String replyFromIcon, String timestemp) {
        // Differs from sendUnLikeMsgTo only in the type; likeId travels as like_id and becomes the
        // alert id on the receiving side.
        sendLikeRelatedMsgTo(DltAlertTypes.TYPE_LIKE, emChatId, likeId, clockId, clockTitle, clockImage, replyFromId, replyFromName, replyFromIcon, timestemp);
    }

    /**
     * 取消点赞
     */
    public void sendUnLikeMsgTo(String emChatId, int likeId, int clockId, String clockTitle, String clockImage, int replyFromId, String replyFromName, String replyFromIcon, String timestemp) {
        sendLikeRelatedMsgTo(DltAlertTypes.TYPE_UNLIKE, emChatId, likeId, clockId, clockTitle, clockImage, replyFromId, replyFromName, replyFromIcon, timestemp);
    }

    /**
     * Fills only the like fields; comment_id and reply_text keep their DltCmdMsg defaults, and
     * receiveLikeRelatedCmdMsg never reads them for like types.
     */
    private void sendLikeRelatedMsgTo(int type, String emChatId, int likeId, int clockId, String clockTitle, String clockImage, int replyFromId, String replyFromName, String replyFromIcon, String timestemp) {
        DltCmdMsg msg = new DltCmdMsg();
        msg.type = type;
        msg.like_id = likeId;
        msg.clock_id = clockId;
        msg.clock_title = clockTitle;
        msg.clock_image = clockImage;
        msg.reply_from_id = replyFromId;
        msg.reply_from_name = replyFromName;
        msg.reply_from_icon = replyFromIcon;
        msg.timestamp = timestemp;

        // Filtering and threading happen inside sendDltMsg, so this returns before anything
        // reaches the network.
        sendDltMsg(emChatId, msg);
    }

    /**
     * 评论
     */
    public void sendCommentCmdMsgTo(String emChatId, int commentId, int clockId, String clockTitle, String clockImage, int replyFromId, String replyFromName, String replyFromIcon, String replyText, String timestemp){
        // Comment types carry replyText as well; commentId becomes the alert id when received.
        sendCommentRelatedMsgTo(DltAlertTypes.TYPE_COMMENT, emChatId, commentId, clockId, clockTitle, clockImage, replyFromId, replyFromName, replyFromIcon, replyText, timestemp);
    }

    /**
     * 取消评论
     */
    public void sendUnCommentCmdMsgTo(String emChatId, int commentId, int clockId, String clockTitle, String clockImage, int replyFromId, String replyFromName, String replyFromIcon, String replyText, String timestemp) {
        sendCommentRelatedMsgTo(DltAlertTypes.TYPE_UNCOMMENT, emChatId, commentId, clockId, clockTitle, clockImage, replyFromId, replyFromName, replyFromIcon, replyText, timestemp);
    }

    /**
     * 评论回复
     */
    public void sendCommentReplyCmdMsgTo(String emChatId, int commentId, int clockId, String clockTitle, String clockImage, int replyFromId, String replyFromName, String replyFromIcon, String replyText, String timestemp) {
        // A reply to a comment uses the same fields as a comment and is told apart only by
        // TYPE_COMMENT_REPLY.
        sendCommentRelatedMsgTo(DltAlertTypes.TYPE_COMMENT_REPLY, emChatId, commentId, clockId, clockTitle, clockImage, replyFromId, replyFromName, replyFromIcon, replyText, timestemp);
    }

    /**
     * 取消评论回复
     */
    public void sendUnCommentReplyCmdMsgTo(String emChatId, int commentId, int clockId, String clockTitle, String clockImage, int replyFromId, String replyFromName, String replyFromIcon, String replyText, String timestemp) {
        sendCommentRelatedMsgTo(DltAlertTypes.TYPE_UNCOMMENT_REPLY, emChatId, commentId, clockId, clockTitle, clockImage, replyFromId, replyFromName, replyFromIcon, replyText, timestemp);
    }

    /**
     * Same as the like builder plus reply_text, with comment_id in place of like_id.
     */
    private void sendCommentRelatedMsgTo(int type, String emChatId, int commentId, int clockId, String clockTitle, String clockImage, int replyFromId, String replyFromName, String replyFromIcon, String replyText, String timestemp) {
        DltCmdMsg msg = new DltCmdMsg();
        msg.type = type;
        msg.comment_id = commentId;
        msg.clock_id = clockId;
        msg.clock_title = clockTitle;
        msg.clock_image = clockImage;
        msg.reply_from_id = replyFromId;
        msg.reply_from_name = replyFromName;
        msg.reply_from_icon = replyFromIcon;
        msg.reply_text = replyText;
        msg.timestamp = timestemp;

        sendDltMsg(emChatId, msg);
    }

    /**
     * 被关注
     */
    public void sendConcernCmdMsgTo(String emChatId, int replyFromId, String replyFromName, String replyFromIcon, String timestemp) {
        // Concern messages carry only the sender's identity and time, with no clock fields, and
        // the receiver files them as system alerts rather than personal ones.
        sendConcernRelatedCmdMsgTo(DltAlertTypes.TYPE_CONCERN, emChatId, replyFromId, replyFromName, replyFromIcon, timestemp);
    }

    /**
     * 取消关注
     */
    public void sendUnConcernCmdMsgTo(String emChatId, int replyFromId, String replyFromName, String replyFromIcon, String timestemp) {
        sendConcernRelatedCmdMsgTo(DltAlertTypes.TYPE_UNCONCERN, emChatId, replyFromId, replyFromName, replyFromIcon, timestemp);
    }

    private void sendConcernRelatedCmdMsgTo(int type, String emChatId, int replyFromId, String replyFromName, String replyFromIcon, String timestemp) {
        DltCmdMsg msg = new DltCmdMsg();
        msg.type = type;
        msg.reply_from_id = replyFromId;
        msg.reply_from_name = replyFromName;
        msg.reply_from_icon = replyFromIcon;
        msg.timestamp = timestemp;

        sendDltMsg(emChatId, msg);
    }

    /**
     * Returns the message without sending it, so the caller can hand it to sendDltMsg or
     * receiveDltCmdMsg itself.
     */
    public DltCmdMsg constructLikeCmdMsg(int likeId, int clockId, String clockTitle, String clockImage, int replyFromId, String replyFromName, String replyFromIcon, String timestemp) {
        return constructLikeRelatedMsg(DltAlertTypes.TYPE_LIKE, likeId, clockId, clockTitle, clockImage, replyFromId, replyFromName, replyFromIcon, timestemp);
    }

    public DltCmdMsg constructUnLikeCmdMsg(int likeId, int clockId, String clockTitle, String clockImage, int replyFromId, String replyFromName, String replyFromIcon, String timestemp) {
        return constructLikeRelatedMsg(DltAlertTypes.TYPE_UNLIKE, likeId, clockId, clockTitle, clockImage, replyFromId, replyFromName, replyFromIcon, timestemp);
    }

    /**
     * Sets the same fields as sendLikeRelatedMsgTo; keep the two in step when DltCmdMsg changes,
     * or built and sent messages will carry different data.
     */
    private DltCmdMsg constructLikeRelatedMsg(int type, int likeId, int clockId, String clockTitle, String clockImage, int replyFromId, String replyFromName, String replyFromIcon, String timestemp) {
        DltCmdMsg msg = new DltCmdMsg();
        msg.type = type;
        msg.like_id = likeId;
        msg.clock_id = clockId;
        msg.clock_title = clockTitle;
        msg.clock_image = clockImage;
        msg.reply_from_id = replyFromId;
        msg.reply_from_name = replyFromName;
        msg.reply_from_icon = replyFromIcon;
        msg.timestamp = timestemp;

        return msg;
    }

    public DltCmdMsg constructCommentCmdMsg(int commentId, int clockId, String clockTitle, String clockImage, int replyFromId, String replyFromName, String replyFromIcon, String replyText, String timestemp) {
        return constructCommentRelatedCmdMsg(DltAlertTypes.TYPE_COMMENT, commentId, clockId, clockTitle, clockImage, replyFromId, replyFromName, replyFromIcon, replyText, timestemp);
    }

    public DltCmdMsg constructUnCommentCmdMsg(int commentId, int clockId, String clockTitle, String clockImage, int replyFromId, String replyFromName, String replyFromIcon, String replyText, String timestemp) {
        return constructCommentRelatedCmdMsg(DltAlertTypes.TYPE_UNCOMMENT, commentId, clockId, clockTitle, clockImage, replyFromId, replyFromName, replyFromIcon, replyText, timestemp);
    }

    public DltCmdMsg constructCommentReplyCmdMsg(int commentId, int clockId, String clockTitle, String clockImage, int replyFromId, String replyFromName, String replyFromIcon, String replyText, String timestemp) {
        return constructCommentRelatedCmdMsg(DltAlertTypes.TYPE_COMMENT_REPLY, commentId, clockId, clockTitle, clockImage, replyFromId, replyFromName, replyFromIcon, replyText, timestemp);
    }

    public DltCmdMsg constructUnCommentReplyCmdMsgTo(int commentId, int clockId, String clockTitle, String clockImage, int replyFromId, String replyFromName, String replyFromIcon, String replyText, String timestemp) {
        return constructCommentRelatedCmdMsg(DltAlertTypes.TYPE_UNCOMMENT_REPLY, commentId, clockId, clockTitle, clockImage, replyFromId, replyFromName, replyFromIcon, replyText, timestemp);
    }

    /**
     * Mirrors sendCommentRelatedMsgTo field for field and must be kept in step with it.
     */
    private DltCmdMsg constructCommentRelatedCmdMsg(int type, int commentId, int clockId, String clockTitle, String clockImage, int replyFromId, String replyFromName, String replyFromIcon, String replyText, String timestemp) {
        DltCmdMsg msg = new DltCmdMsg();
        msg.type = type;
        msg.comment_id = commentId;
        msg.clock_id = clockId;
        msg.clock_title = clockTitle;
        msg.clock_image = clockImage;
        msg.reply_from_id = replyFromId;
        msg.reply_from_name = replyFromName;
        msg.reply_from_icon = replyFromIcon;
        msg.reply_text = replyText;
        msg.timestamp = timestemp;

        return msg;
    }

    public DltCmdMsg constructConcernCmdMsg(int replyFromId, String replyFromName, String replyFromIcon, String timestemp) {
        return contructConcernRelatedCmdMsg(DltAlertTypes.TYPE_CONCERN, replyFromId, replyFromName, replyFromIcon, timestemp);
    }

    public DltCmdMsg constructUnConcernCmdMsg(int replyFromId, String replyFromName, String replyFromIcon, String timestemp) {
        return contructConcernRelatedCmdMsg(DltAlertTypes.TYPE_UNCONCERN, replyFromId, replyFromName, replyFromIcon, timestemp);
    }

    /**
     * Mirrors sendConcernRelatedCmdMsgTo; only type, sender fields and timestamp are set.
     */
    private DltCmdMsg contructConcernRelatedCmdMsg(int type, int replyFromId, String replyFromName, String replyFromIcon, String timestemp) {
        DltCmdMsg msg = new DltCmdMsg();
        msg.type = type;
        msg.reply_from_id = replyFromId;
        msg.reply_from_name = replyFromName;
        msg.reply_from_icon = replyFromIcon;
        msg.timestamp = timestemp;

        return msg;
    }

    /**
     * Applies three checks in order (empty target, undo types, sending to oneself), and each
     * failure logs a warning and returns without sending. Only a message that passes all three is
     * queued.
     */
    public void sendDltMsg(String emChatId, DltCmdMsg msg) {
        PalLog.d(TAG, "sendDltMsg emChatId->" + emChatId + " msg->" + msg);
        // TextUtils.isEmpty catches both null and empty ids.
        if (TextUtils.isEmpty(emChatId)) {
            PalLog.w(TAG, "emChatId is null");
            return;
        }
//        检查是否unlike、uncomment、unconcern，如果是，返回
        if (msg.type == DltAlertTypes.TYPE_UNLIKE ||
                msg.type == DltAlertTypes.TYPE_UNCOMMENT
                || msg.type == DltAlertTypes.TYPE_UNCOMMENT_REPLY
                || msg.type == DltAlertTypes.TYPE_UNCONCERN) {
            PalLog.w(TAG, "unlike or uncomment or unconcern not allowed to send");
            return;
        }
//        检查发送目标是否自己
        String myEmChatId = SharedPrefManager.getInstance().getUserInfo().easemob_uid;
        // emChatId is known to be non-empty here, so calling equals on it cannot throw; a null
        // stored easemob_uid just makes the comparison false and the send goes on.
        if(emChatId.equals(myEmChatId)) {
            PalLog.w(TAG, "emChatId is mine.");
            return;
        }

        // Serialization and the SDK send run on a pool thread, so this returns at once and reports
        // no result to the caller.
        DLThreadPoolManager.getInstance().executeRunnable(this.new SendCmdMsgRunnable(emChatId, msg));

    }

    /**
     * Holds the recipient and message for the pool thread; both are set once in the constructor.
     */
    public class SendCmdMsgRunnable implements Runnable {
        private String toUsername;
        private DltCmdMsg dltCmdMsg;

        public SendCmdMsgRunnable(String toUsername, DltCmdMsg cmdMsg) {
            this.toUsername = toUsername;
            this.dltCmdMsg = cmdMsg;
        }

        @Override
        public void run() {
            // A CMD message carries only an action string, and ChatType.Chat addresses it to one
            // user, not a group.
            EMMessage cmdMsg = EMMessage.createSendMessage(EMMessage.Type.CMD);
            cmdMsg.setChatType(EMMessage.ChatType.Chat);
            // The whole DltCmdMsg becomes the action string; ReceiveCmdMsgRunnable parses it with
            // the same VGson instance, so both sides must share its field naming.
            String action = VGson.getGson().toJson(dltCmdMsg);
            EMCmdMessageBody cmdBody = new EMCmdMessageBody(action);

            // setReceipt sets the recipient's chat id.
            cmdMsg.setReceipt(toUsername);
            cmdMsg.addBody(cmdBody);

            // No status callback is attached, so success or failure of the send is not seen here.
            EMClient.getInstance().chatManager().sendMessage(cmdMsg);
        }
    }

    /**
     * Expects a message whose body is an EMCmdMessageBody; the cast is outside any try, so another
     * body type throws to the caller. run() is called directly, so parsing and the database insert
     * happen on the caller's thread.
     */
    public void receiveCmdMsg(EMMessage emsg) {
        PalLog.d(TAG, "receive command message");
        EMCmdMessageBody cmdMsgBody = (EMCmdMessageBody)emsg.getBody();
        String action = cmdMsgBody.action();
        this.new ReceiveCmdMsgRunnable(action).run();
    }

    public class ReceiveCmdMsgRunnable implements Runnable {
        private String cmdMsg;

        public ReceiveCmdMsgRunnable(String cmdMsg) {
            this.cmdMsg = cmdMsg;

        }

        @Override
        public void run() {
            PalLog.d(TAG, "ReceiveCmdMsgRunnable " + cmdMsg);
            try {
                // JSON that is malformed or does not fit DltCmdMsg throws here and ends in the
                // catch below, which logs it as not a DltCmdMsg.
                DltCmdMsg dltCmdMsg = VGson.getGson().fromJson(cmdMsg, DltCmdMsg.class);
                PalLog.d(TAG, "dltCmdMsg = " + dltCmdMsg.toString());

                receiveDltCmdMsg(dltCmdMsg);
            } catch (Exception e) {
                e.printStackTrace();
                PalLog.w(TAG, "receiveCmdMsg not a DltCmdMsg");
            }

        }
    }

    /**
     * Three independent checks route by type: like types go to personal alerts with like_id,
     * comment types go to personal alerts with comment_id, and concern, charge, withdraw and group
     * types go to system alerts. A type in none of the groups is ignored without a log.
     */
    public void receiveDltCmdMsg(DltCmdMsg msg) {
        if (msg.type == DltAlertTypes.TYPE_LIKE || msg.type == DltAlertTypes.TYPE_UNLIKE) {
            receiveLikeRelatedCmdMsg(msg);
        }
        if (msg.type == DltAlertTypes.TYPE_COMMENT || msg.type == DltAlertTypes.TYPE_UNCOMMENT
                || msg.type == DltAlertTypes.TYPE_COMMENT_REPLY || msg.type == DltAlertTypes.TYPE_UNCOMMENT_REPLY) {
            receiveCommentRelatedCmdMsg(msg);
        }
        if (msg.type == DltAlertTypes.TYPE_CONCERN || msg.type == DltAlertTypes.TYPE_UNCONCERN
                || msg.type == DltAlertTypes.TYPE_CHARGE || msg.type == DltAlertTypes.TYPE_WITHDRAW
                || msg.type == DltAlertTypes.TYPE_QUIT_GROUP || msg.type == DltAlertTypes.TYPE_ENTER_GROUP) {
            receiveSystemCmdMsg(msg);
        }
    }

    /**
     * Maps like and unlike messages to a personal alert; comment_id and reply_text are not copied.
     */
    private void receiveLikeRelatedCmdMsg(DltCmdMsg msg) {
        PalLog.d(TAG, "receiveLikeRelatedCmdMsg");
        PersonalAlert alert = new PersonalAlert();
        alert.id = msg.like_id;
        alert.type = msg.type;
        alert.clockId = msg.clock_id;
        alert.clockTitle = msg.clock_title;
        alert.clockImage = msg.clock_image;
        alert.replyFromId = msg.reply_from_id;
        alert.replyFromName = msg.reply_from_name;
        alert.replyFromIcon = msg.reply_from_icon;
        alert.createTime = msg.timestamp;
        // Every received alert is stored as unread.
        alert.unread = true;

        try {
            // The alert is stored under the logged-in user's id read from SharedPrefManager, so
            // alerts stay separate per account. Database or lookup failures are logged and
            // swallowed, so the other messages in the same batch are still handled.
            PersonalAlertsDBManager.getInstance().insertNewAlert(BaseApplication.getAppInstance().getApplicationContext(),
                    SharedPrefManager.getInstance().getUserInfo().id, alert);
        } catch (Exception e) {
            e.printStackTrace();
            PalLog.e(TAG, "receiveLikeRelatedCmdMsg failure");
        }
    }

    /**
     * Same as the like mapping, but comment_id becomes the id and reply_text is kept.
     */
    private void receiveCommentRelatedCmdMsg(DltCmdMsg msg) {
        PalLog.d(TAG, "receiveCommentRelatedCmdMsg");
        PersonalAlert alert = new PersonalAlert();
        alert.id = msg.comment_id;
        alert.type = msg.type;
        alert.clockId = msg.clock_id;
        alert.clockTitle = msg.clock_title;
        alert.clockImage = msg.clock_image;
        alert.replyFromId = msg.reply_from_id;
        alert.replyFromName = msg.reply_from_name;
        alert.replyFromIcon = msg.reply_from_icon;
        alert.createTime = msg.timestamp;
        alert.replyText = msg.reply_text;
        alert.unread = true;

        try {
            PersonalAlertsDBManager.getInstance().insertNewAlert(BaseApplication.getAppInstance().getApplicationContext(),
                    SharedPrefManager.getInstance().getUserInfo().id, alert);
        } catch (Exception e) {
            e.printStackTrace();
            PalLog.e(TAG, "receiveCommentRelatedCmdMsg failure");
        }
    }

    /**
     * System alerts get no id or clock fields; reply_text is copied even though the concern
     * builders never set it.
     */
    private void receiveSystemCmdMsg(DltCmdMsg msg) {
        PalLog.d(TAG, "receiveSystemCmdMsg");
        SystemAlert alert = new SystemAlert();
        alert.type = msg.type;
        alert.createTime = msg.timestamp;
        alert.replyFromId = msg.reply_from_id;
        alert.replyFromName = msg.reply_from_name;
        alert.replyFromIcon = msg.reply_from_icon;
        alert.replyText = msg.reply_text;
        alert.unread = true;

        try {
            SystemAlertsDBManager.getInstance().insertNewSystemAlert(BaseApplication.getAppInstance().getApplicationContext(),
                    SharedPrefManager.getInstance().getUserInfo().id, alert);
        } catch (Exception e) {
            e.printStackTrace();
            PalLog.e(TAG, "receiveSystemCmdMsg failure");
        }
    }
}
