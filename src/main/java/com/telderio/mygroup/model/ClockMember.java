/*
 * Holds one member entry (id, uid, nickname, headimgurl, easemob_uid) and flattens it through an
 * Android Parcel, so that lists of these can travel inside the GroupDetail and GroupState parcels.
 */
package com.telderio.mygroup.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ClockMember implements Parcelable {
    public int id;
    public int uid;
    public String nickname;
    public String headimgurl;
    public String easemob_uid;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeInt(this.uid);
        dest.writeString(this.nickname);
        dest.writeString(this.headimgurl);
        dest.writeString(this.easemob_uid);
    }

    public ClockMember() {
    }

    /**
     * Reads the fields back in exactly the order writeToParcel wrote them, because a Parcel keeps
     * no field names. Adding a field to one method but not the other shifts every later read.
     */
    protected ClockMember(Parcel in) {
        this.id = in.readInt();
        this.uid = in.readInt();
        this.nickname = in.readString();
        this.headimgurl = in.readString();
        this.easemob_uid = in.readString();
    }

    public static final Parcelable.Creator<ClockMember> CREATOR = new Parcelable.Creator<ClockMember>() {
        @Override
        public ClockMember createFromParcel(Parcel source) {
            return new ClockMember(source);
        }

        @Override
        public ClockMember[] newArray(int size) {
            return new ClockMember[size];
        }
    };

    @Override
    public String toString() {
        // Leaves out uid and easemob_uid, so two entries with the same id and nickname print alike
        // in logs.
        return "ClockMember{" +
                "id=" + id +
                ", nickname='" + nickname + '\'' +
                ", headimgurl='" + headimgurl + '\'' +
                '}';
    }
}
