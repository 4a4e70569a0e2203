/*
 * Holds one group's full record: category, name, tags, images, deposit and fine, capacity, signup
 * and clock time windows, status, and three ClockMember lists. It packs all of this into an
 * Android Parcel. writeToParcel and the Parcel constructor share a fixed order that differs from
 * the declaration order: leave_date comes right after modify_time, is_del comes after hot, and the
 * three lists go last. toString dumps every field, and for each list entry it relies on
 * ClockMember.toString.
 */
package com.telderio.mygroup.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 打卡 – 详情
 */

public class GroupDetail implements Parcelable {

    /**
     * id : int 唯一ID
     * cid : int 分类ID
     * name : string 名称
     * type : int  0个人，1团队
     * tags : string 标签
     * logo : string 缩略图
     * logo_big : string logo大图
     * intro : string 简介
     * rule : string 规则
     * imgs : string 图片
     * deposit : int 押金
     * fine : int 罚金
     * number : int 人数限制(0无限制)
     * join_num : int 报名人数
     * begin_time : string 报名开始时间
     * end_time : string 报名结束时间
     * clock_begin_time : string 打卡开始时间
     * clock_end_time : string 打卡结束时间
     * create_time : string 创建时间
     * modify_time : string 修改时间
     * status : int 状态（0未开始,1已开始,2已结束 3 禁用）
     * easemob_groupid : string  环信群id
     * hot : int 0：按时间，1：按人气
     * clockList : [] 打卡列表
     * noClockList : [] 未打卡列表
     * leaveList : []  请假列表
     */

    public int id;
    public int cid;
    public String name;
    public int type;
    public String tags;
    public String logo;
    public String logo_big;
    public String intro;
    public String rule;
    public String imgs;
    public int deposit;
    public int fine;
    public int number;
    public int join_num;
    public String begin_time;
    public String end_time;
    public String clock_begin_time;
    public String clock_end_time;
    public String create_time;
    public String modify_time;
    public int status;
    public String easemob_groupid;
    public int hot;//0：按时间，1：按人气
    public List<ClockMember> clockList;
    public List<ClockMember> noClockList;
    public List<ClockMember> leaveList;
    public String leave_date; // 请假到leave_date日
    /**
     * Travels as a plain int between hot and the member lists in the parcel layout.
     */
    public int is_del;

    public GroupDetail() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcel reads purely by position, so each write here needs a matching read at the same
        // step in GroupDetail(Parcel).
        dest.writeInt(this.id);
        dest.writeInt(this.cid);
        dest.writeString(this.name);
        dest.writeInt(this.type);
        dest.writeString(this.tags);
        dest.writeString(this.logo);
        dest.writeString(this.logo_big);
        dest.writeString(this.intro);
        dest.writeString(this.rule);
        dest.writeString(this.imgs);
        dest.writeInt(this.deposit);
        dest.writeInt(this.fine);
        dest.writeInt(this.number);
        dest.writeInt(this.join_num);
        dest.writeString(this.begin_time);
        dest.writeString(this.end_time);
        dest.writeString(this.clock_begin_time);
        dest.writeString(this.clock_end_time);
        dest.writeString(this.create_time);
        dest.writeString(this.modify_time);
        // leave_date is written out of declaration order, between modify_time and status. The
        // reader takes it from this same slot.
        dest.writeString(this.leave_date);
        dest.writeInt(this.status);
        dest.writeString(this.easemob_groupid);
        dest.writeInt(this.hot);
        // is_del is also moved after hot rather than kept in its declared place. The reader
        // mirrors that position.
        dest.writeInt(this.is_del);
        // writeTypedList writes a length followed by each ClockMember. A null list is written as a
        // marker, so it reads back as null rather than as an empty list.
        dest.writeTypedList(this.clockList);
        dest.writeTypedList(this.noClockList);
        dest.writeTypedList(this.leaveList);
    }

    /**
     * Rebuilds the object by reading in writeToParcel's order. A mismatch does not fail cleanly;
     * it silently moves values into the wrong fields.
     */
    protected GroupDetail(Parcel in) {
        this.id = in.readInt();
        this.cid = in.readInt();
        this.name = in.readString();
        this.type = in.readInt();
        this.tags = in.readString();
        this.logo = in.readString();
        this.logo_big = in.readString();
        this.intro = in.readString();
        this.rule = in.readString();
        this.imgs = in.readString();
        this.deposit = in.readInt();
        this.fine = in.readInt();
        this.number = in.readInt();
        this.join_num = in.readInt();
        this.begin_time = in.readString();
        this.end_time = in.readString();
        this.clock_begin_time = in.readString();
        this.clock_end_time = in.readString();
        this.create_time = in.readString();
        this.modify_time = in.readString();
        this.leave_date = in.readString();
        this.status = in.readInt();
        this.easemob_groupid = in.readString();
        this.hot = in.readInt();
        this.is_del = in.readInt();
        // Each list is rebuilt through ClockMember.CREATOR into a new ArrayList. The reads must
        // stay in the order clockList, noClockList, leaveList, matching the writes.
        this.clockList = in.createTypedArrayList(ClockMember.CREATOR);
        this.noClockList = in.createTypedArrayList(ClockMember.CREATOR);
        this.leaveList = in.createTypedArrayList(ClockMember.CREATOR);
    }

    /**
     * Lets Android recreate a GroupDetail from a Parcel, for example after one has been placed in
     * an Intent or a Bundle.
     */
    public static final Creator<GroupDetail> CREATOR = new Creator<GroupDetail>() {
        @Override
        public GroupDetail createFromParcel(Parcel source) {
            return new GroupDetail(source);
        }

        @Override
        public GroupDetail[] newArray(int size) {
            return new GroupDetail[size];
        }
    };

    @Override
    public String toString() {
        // The three lists are printed through List.toString, which calls ClockMember.toString for
        // each entry, so large groups make long output.
        return "GroupDetail{" +
                "id=" + id +
                ", cid=" + cid +
                ", name='" + name + '\'' +
                ", type=" + type +
                ", tags='" + tags + '\'' +
                ", logo='" + logo + '\'' +
                ", logo_big='" + logo_big + '\'' +
                ", intro='" + intro + '\'' +
                ", rule='" + rule + '\'' +
                ", imgs='" + imgs + '\'' +
                ", deposit=" + deposit +
                ", fine=" + fine +
                ", number=" + number +
                ", join_num=" + join_num +
                ", begin_time='" + begin_time + '\'' +
                ", end_time='" + end_time + '\'' +
                ", clock_begin_time='" + clock_begin_time + '\'' +
                ", clock_end_time='" + clock_end_time + '\'' +
                ", create_time='" + create_time + '\'' +
                ", modify_time='" + modify_time + '\'' +
                ", leave_date='" + leave_date + '\'' +
                ", status=" + status +
                ", easemob_groupid='" + easemob_groupid + '\'' +
                ", hot=" + hot +
                ", is_del=" + is_del +
                ", clockList=" + clockList +
                ", noClockList=" + noClockList +
                ", leaveList=" + leaveList +
                '}';
    }
}
