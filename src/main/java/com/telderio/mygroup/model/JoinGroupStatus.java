package com.telderio.mygroup.model;

import java.io.Serializable;

/**
 * 报名状态查询
 */

public class JoinGroupStatus implements Serializable {


    /**
     * order_status : 0无任何订单(或在审核超时后自动删除订单)  1已申请订单
     * gid : 1
     * join_time : string 报名时间
     * clock_begin_time : string 打卡团开始时间
     * clock_end_time : string 打卡团结束时间
     */

    public int order_status;
    /**
     * No serialVersionUID is declared, so changing the fields changes the serialized identity.
     */
    public int gid;
    public String join_time;
    public String clock_begin_time;
    public String clock_end_time;
    public String leave_date;
}
