/*
 * Opens screens in other packages by class-name strings and passes their parameters as intent
 * extras. Because targets are named by string, this code needs no compile-time reference to those
 * activities, and a renamed or moved activity fails only when its intent is started. Each method
 * builds a fresh explicit intent and starts it at once. The clock-detail comment variants ask for
 * a result instead, under one shared request code.
 */
package com.telderio.sdk.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.telderio.sdk.common.PalLog;

public class UiUtils {

    private static final String TAG = UiUtils.class.getSimpleName();
    /**
     * Both gotoClockDetailComment overloads use this code, so an onActivityResult handler matches
     * the returned result against 1002.
     */
    private static final int CLOCK_DETAIL_REQUEST_CODE = 1002;

    /**
     * 跳转到主页
     *
     * @param context
     */
    public static void gotoMainPage(Context context) {
        Intent intent = new Intent();
        intent.setClassName(context, "com.telderio.baseui.MainPage");
        // setFlags replaces any flags already on the intent. With CLEAR_TOP, if the main page is
        // already in the task, everything above it is cleared so it ends up on top instead of
        // being stacked again.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /**
     * 跳转到个人聊天
     *
     * @param context
     * @param toChatUserName 聊天对象的环信ID
     * @param userName       聊天对象的nick
     */
    public static void gotoPersonalChat(Context context, String toChatUserName, String userName) {
        PalLog.d(TAG, "gotoPersonalChat toChatUserName=" + toChatUserName + " username=" + userName);
        Intent intent = new Intent();
        intent.setClassName(context, "com.telderio.mygroup.ui.DltChatActivity");
        // These extra keys are the only link to the chat screen's parameters, so a key changed on
        // one side alone arrives as a missing extra.
        intent.putExtra("userId", toChatUserName);
        // 1 = 单聊
        intent.putExtra("chatType", 1);
        intent.putExtra("userName", userName);
        context.startActivity(intent);
    }

    /**
     * 跳转到他人动态
     *
     * @param context
     * @param uid     目标人的uid
     */
    public static void gotoPersonalTrends(Context context, int uid) {
        Intent intent = new Intent();
        intent.setClassName(context, "com.telderio.mygroup.ui.PersonalTrendsActivity");
        // The id travels under "trends_uid", while gotoUserInfoActivity sends its id under "uid";
        // each key belongs to its own target.
        intent.putExtra("trends_uid", uid);
        context.startActivity(intent);
    }

    /**
     * 进入关于页面
     * @param context
     * @param gid
     */
    public static void gotoGroupIntro(Context context, int gid) {
        Intent intent = new Intent();
        intent.setClassName(context, "com.telderio.mygroup.ui.GroupIntroActivity");
        intent.putExtra("group_id", gid);
        context.startActivity(intent);
    }

    public static void gotoUserInfoActivity(Context context, int userId){
        Intent intent = new Intent();
        intent.setClassName(context, "com.telderio.myprofile.ui.ui.UserInfoActivity");
        intent.putExtra("uid", userId);
        context.startActivity(intent);
    }

    public static void gotoMyAlertActivity(Context context){
        Intent intent = new Intent();
        intent.setClassName(context, "com.telderio.myprofile.ui.ui.MyAlertActivity");
        context.startActivity(intent);
    }

    /**
     * 动态详情
     * @param context
     * @param clockid
     */
    public static void gotoClockDetailActivity(Context context, int clockid) {
        Intent intent = new Intent();
        intent.setClassName(context, "com.telderio.mygroup.ui.ClockDetailActivity");
        // Opens the same activity as gotoClockDetailComment, but without show_comment and without
        // asking for a result.
        intent.putExtra("clock_id", clockid);
        context.startActivity(intent);
    }

    /**
     * 动态详情-评论
     * @param context
     * @param clockid
     */
    public static void gotoClockDetailComment(Activity context, int clockid) {
        Intent intent = new Intent();
        intent.setClassName(context, "com.telderio.mygroup.ui.ClockDetailActivity");
        intent.putExtra("clock_id", clockid);
        // The show_comment flag is what sets this entry apart from gotoClockDetailActivity. The
        // result returns to the calling activity under CLOCK_DETAIL_REQUEST_CODE.
        intent.putExtra("show_comment", true);
        context.startActivityForResult(intent, CLOCK_DETAIL_REQUEST_CODE);
    }

    /**
     * 动态详情-评论
     * @param context
     * @param clockid
     */
    public static void gotoClockDetailComment(Fragment context, int clockid) {
        Intent intent = new Intent();
        // The fragment must be attached, since its activity supplies the package for the class
        // name. Starting from the fragment routes the result to the fragment's own
        // onActivityResult.
        intent.setClassName(context.getActivity(), "com.telderio.mygroup.ui.ClockDetailActivity");
        intent.putExtra("clock_id", clockid);
        intent.putExtra("show_comment", true);
        context.startActivityForResult(intent, CLOCK_DETAIL_REQUEST_CODE);
    }

    public static void gotoAccountActivity(Context context){
        Intent intent = new Intent();
        intent.setClassName(context, "com.telderio.account.activity.LoginActivity");
        // As in gotoMainPage, CLEAR_TOP clears the activities above an existing login screen in
        // the task.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    public static void gotoConvasationList(Context context){
        Intent intent = new Intent();
        intent.setClassName(context, "com.telderio.myprofile.ui.ui.ConversationListActivity");
        context.startActivity(intent);
    }

    /**
     * 进入群详情
     * @param context
     * @param id
     */
    public static  void gotoGroupDetailActivity(Context context, int id){
        Intent intent = new Intent();
        intent.setClassName(context, "com.telderio.mygroup.ui.GroupDetailActivity");
        intent.putExtra("group_id", id);
        context.startActivity(intent);
    }



}
