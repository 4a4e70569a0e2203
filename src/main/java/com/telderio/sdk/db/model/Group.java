/*
 * Holds a group's data in public fields and is Serializable, so a whole group can go through Java
 * serialization. toString builds an id= … hot= dump for logging from only some of the fields:
 * clock_msg, join_group, clock_days, max_img and easemob_groupid are left out. MyGroup extends
 * this class and appends its own fields to that output.
 */
package com.telderio.sdk.db.model;

import java.io.Serializable;

public class Group implements Serializable {

    public int id;
    public int cid;
    public int type;
    public String name;

    public String logo;
    public String logo_big;

    public String create_time;

    public String clock_msg;
    public int join_group;
    public int clock_days; //打卡天数
    public int hot;        //是否热门
    public int max_img;
    public String easemob_groupid;
    //根据类型分类的热门标签
    public String tags;

    //列表显示数据值
    public int number; //平均分
    public int deposit; //平均可获得
    public int join_num; //累计参与

    /**
     * The two named values are 0 and 1; nothing in this class checks a field against them.
     */
    public static final int GROUP_LONG_TIME = 0;
    public static final int GROUP_LIMITED_TIME = 1;

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("[id=")
                .append(id)
                .append(" cid=")
                .append(cid)
                .append(" type=")
                .append(type)
                .append(" name=")
                .append(name)
                .append(" logo=")
                .append(logo)
                .append(" join_num=")
                .append(join_num)
                .append(" deposit=")
                .append(deposit)
                .append(" number=")
                .append(number)
                .append(" create_time=")
                .append(create_time)
                .append(" tags=")
                .append(tags)
                .append(" logo_big=")
                .append(logo_big)
                .append(" hot=")
                .append(hot);
        return builder.toString();
    }
}
