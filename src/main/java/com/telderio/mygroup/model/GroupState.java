/*
 * Holds the current user's status within one group, namely id, name, deposit, fine, balance and a
 * leave flag, together with the clocked, not-clocked and on-leave member lists. It parcels these
 * in declaration order. Its parcel layout is separate from GroupDetail's, even though both carry
 * the same three lists.
 */
package com.telderio.mygroup.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class GroupState implements Parcelable {
    public int id;
    public String name;
    public int deposit;
    public int fine;
    public int balance;
    public int is_leave;
    public List<ClockMember> clockList;
    public List<ClockMember> noClockList;
    public List<ClockMember> leaveList;

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Only the value 1 counts as being on leave. A value of 0, or any other value, returns false.
     */
    public boolean isLeave() {
        // 用户是否请假
        return is_leave == 1;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match GroupState(Parcel): the six scalar fields first, then clockList,
        // noClockList and leaveList.
        dest.writeInt(this.id);
        dest.writeString(this.name);
        dest.writeInt(this.deposit);
        dest.writeInt(this.fine);
        dest.writeInt(this.balance);
        dest.writeInt(this.is_leave);
        dest.writeTypedList(this.clockList);
        dest.writeTypedList(this.noClockList);
        dest.writeTypedList(this.leaveList);
    }

    public GroupState() {
    }

    protected GroupState(Parcel in) {
        this.id = in.readInt();
        this.name = in.readString();
        this.deposit = in.readInt();
        this.fine = in.readInt();
        this.balance = in.readInt();
        this.is_leave = in.readInt();
        // A list that was null when written reads back as null, not as an empty list. Code that
        // iterates these lists after unparceling must allow for null.
        this.clockList = in.createTypedArrayList(ClockMember.CREATOR);
        this.noClockList = in.createTypedArrayList(ClockMember.CREATOR);
        this.leaveList = in.createTypedArrayList(ClockMember.CREATOR);
    }

    public static final Creator<GroupState> CREATOR = new Creator<GroupState>() {
        @Override
        public GroupState createFromParcel(Parcel source) {
            return new GroupState(source);
        }

        @Override
        public GroupState[] newArray(int size) {
            return new GroupState[size];
        }
    };

    @Override
    public String toString() {
        return "GroupState{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", deposit=" + deposit +
                ", fine=" + fine +
                ", balance=" + balance +
                ", is_leave=" + is_leave +
                ", clockList=" + clockList +
                ", noClockList=" + noClockList +
                ", leaveList=" + leaveList +
                '}';
    }
}
