/*
 * One row of a reward list: who, how much and when.
 */
package com.telderio.sdk.common.bean;

/**
 * description: 奖金明细
 */

public class RewardInfo {

    /**
     * The two values of type: 0 for a bonus, 1 for a penalty.
     */
    public static final int TYPE_BONUS = 0;
    public static final int TYPE_PUNISH = 1;

    public int id;
    public int type;
    public int gid;
    public String glogo;
    public String gname;
    public int money;
    public int source;
    public String create_time;
    public String clock_time;



}
