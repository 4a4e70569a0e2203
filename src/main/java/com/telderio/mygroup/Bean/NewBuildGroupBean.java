/*
 * Mutable, all-public description of a group being built, passed between Android components as a
 * Parcelable and printable through toString. Only the sixteen fields from name to duration_time go
 * through the Parcel. cid, id and status are neither written nor read, so a copy rebuilt from a
 * Parcel has them at zero. The Parcel constructor and writeToParcel must stay in the same order.
 */
package com.telderio.mygroup.Bean;

import android.os.Parcel;
import android.os.Parcelable;

public class NewBuildGroupBean implements Parcelable {
    public int cid;
    public int id;
    public int status;
    public String name;
    public int type;
    public String tags;
    public int deposit;
    public int fine;
    public int number;
    public String leave_date;
    public String logo;
    public String intro;
    public String rule;
    public String clock_begin_time;
    public int join_type;
    public String group_pwd;
    public String clock_end_time;
    public String begin_time;
    public int duration_time;

    /**
     * Lets callers create an empty bean and fill the public fields directly before parceling it.
     */
    public NewBuildGroupBean() {
    }

    /**
     * Reads the fields in the exact order writeToParcel writes them. A mismatch shifts every later
     * read.
     */
    protected NewBuildGroupBean(Parcel in) {
        name = in.readString();
        type = in.readInt();
        tags = in.readString();
        deposit = in.readInt();
        fine = in.readInt();
        number = in.readInt();
        leave_date = in.readString();
        logo = in.readString();
        intro = in.readString();
        rule = in.readString();
        clock_begin_time = in.readString();
        join_type = in.readInt();
        group_pwd = in.readString();
        clock_end_time = in.readString();
        begin_time = in.readString();
        duration_time = in.readInt();
    }

    /**
     * The platform needs this to rebuild instances. newArray returns an array filled with nulls.
     */
    public static final Creator<NewBuildGroupBean> CREATOR = new Creator<NewBuildGroupBean>() {
        @Override
        public NewBuildGroupBean createFromParcel(Parcel in) {
            return new NewBuildGroupBean(in);
        }

        @Override
        public NewBuildGroupBean[] newArray(int size) {
            return new NewBuildGroupBean[size];
        }
    };

    /**
     * Lists the same sixteen fields as the Parcel code and puts quotes around the strings. A null
     * string prints inside the quotes, for example name='null'.
     */
    @Override
    public String toString() {
        return "NewBuildGroupBean{" +
                "name='" + name + '\'' +
                ", type=" + type +
                ", tags='" + tags + '\'' +
                ", deposit=" + deposit +
                ", fine=" + fine +
                ", number=" + number +
                ", leave_date='" + leave_date + '\'' +
                ", logo='" + logo + '\'' +
                ", intro='" + intro + '\'' +
                ", rule='" + rule + '\'' +
                ", clock_begin_time='" + clock_begin_time + '\'' +
                ", join_type=" + join_type +
                ", group_pwd='" + group_pwd + '\'' +
                ", clock_end_time='" + clock_end_time + '\'' +
                ", begin_time='" + begin_time + '\'' +
                ", duration_time=" + duration_time +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeInt(type);
        dest.writeString(tags);
        dest.writeInt(deposit);
        dest.writeInt(fine);
        dest.writeInt(number);
        dest.writeString(leave_date);
        dest.writeString(logo);
        dest.writeString(intro);
        dest.writeString(rule);
        dest.writeString(clock_begin_time);
        dest.writeInt(join_type);
        dest.writeString(group_pwd);
        dest.writeString(clock_end_time);
        dest.writeString(begin_time);
        dest.writeInt(duration_time);
    }

}
