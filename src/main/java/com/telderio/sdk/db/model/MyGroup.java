/*
 * Extends Group with per-member state such as balance, fine count, leave request and date, clock
 * window times, and unread message status, and stays Serializable through the base class. toString
 * starts from Group's output and appends only some of these fields. clock_code, begin_time,
 * end_time, is_leave, intro, join_deposit and join_time do not appear in it.
 */
package com.telderio.sdk.db.model;

import java.io.Serializable;

public class MyGroup extends Group implements Serializable {

    public int clock_num;
    /**
     * A boolean kept apart from the String unReadMsg; toString prints both.
     */
    public boolean hasUnreadMsg;
    public int formal_clock;//是否参加打卡

    public int clock_code;//打卡问题code
 /**
  * 打卡的开始结束时间
  */

    public String clock_begin_time;

    public String clock_end_time;
    public String begin_time;
    public String end_time;
    public boolean can_clock; //当前时间是否可以打卡
    public String leave_date;    //请假日期


    public int balance;      //实时余额
    public int fine;         //违规次数
    public String unReadMsg;

    public int is_leave;//是否申请请假

    public String intro;//群介绍

    public String join_deposit;
    public String join_time;

    /**
     * A long, unlike the String time fields, so it can be compared numerically.
     */
    public long lastMsgTime;

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(super.toString())
                .append(" clock_num=")
                .append(clock_num)
                .append(" hasUnread=")
                .append(hasUnreadMsg)
                .append(" unreadMsg=")
                .append(unReadMsg)
                .append(" balance=")
                .append(balance)
                .append(" fine=")
                .append(fine)
                .append(" can_clock=")
                .append(can_clock)
                .append(" clock_begin_time=")
                .append(clock_begin_time)
                .append(" clock_end_time=")
                .append(clock_end_time)
                .append(" leave_date")
                .append(leave_date)
                .append(" formal_clock=")
                .append(formal_clock)
                .append(" lastMsgTime="+lastMsgTime)
        ;
        return builder.toString();
    }
}
