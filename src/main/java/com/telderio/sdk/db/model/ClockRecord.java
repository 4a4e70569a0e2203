/*
 * Holds one clock record as public fields so Android can pass it between components as a
 * Parcelable. writeToParcel and the Parcel constructor work as a pair. A Parcel carries no field
 * names, so both must handle the same fields in the same order with the same types. CREATOR is
 * what Android calls to rebuild single records or arrays, and it delegates to the Parcel
 * constructor.
 */
package com.telderio.sdk.db.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ClockRecord implements Parcelable {
    public int id;      //打卡id
    public int gid;     //小组id
    public int cid;     //班级id
    public String gname;//小组名称
    public String note; //推荐语
    /**
     * May be null: writeStringArray and createStringArray carry a null array across as null.
     */
    public String[] imgs;//多张打卡图片
    public int like_num;//赞的数量
    public int comments;//评论数量
    public String easemob_uid;//环信uid
    public int clock_days;    //连续天数
    public boolean is_favorite;//是否收藏
    public boolean is_like;        //是否赞
    public boolean is_comment;    //是否评论
    public String create_time;//新建时间
    public String create_timezone;//时区
    public int uid;    //用户id
    public String nickname;      //昵称
    public String headimgurl;    //头像
    public String signature;     //签名
    public boolean is_score;        //是否打分
    public int score_num;           //打分数量

    public static final int TYPE_GROUP = 1;   //编辑“我的小组”
    public static final int TYPE_FAVORITE = 2; //编辑“我的收藏”

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the Parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeInt(this.gid);
        dest.writeString(this.gname);
        dest.writeString(this.note);
        dest.writeStringArray(this.imgs);
        dest.writeInt(this.like_num);
        dest.writeInt(this.comments);
        dest.writeString(this.easemob_uid);
        // Each boolean takes one byte, 1 for true and 0 for false; the reader treats any non-zero
        // byte as true.
        dest.writeByte(is_favorite ? (byte) 1 : (byte) 0);
        dest.writeByte(is_like ? (byte) 1 : (byte) 0);
        dest.writeByte(is_comment ? (byte) 1 : (byte) 0);
        dest.writeString(this.create_time);
        dest.writeString(this.create_timezone);
        dest.writeInt(this.uid);
        dest.writeString(this.nickname);
        dest.writeString(this.headimgurl);
        dest.writeString(this.signature);
        // cid, clock_days, is_score and score_num are written last, after signature. The
        // constructor reads them last too, and both must move together.
        dest.writeInt(this.cid);
        dest.writeInt(this.clock_days);
        dest.writeByte(is_score ? (byte) 1 : (byte) 0);
        dest.writeInt(this.score_num);
    }

    /**
     * Leaves every field at its default of 0, false or null, for callers that fill the fields
     * directly.
     */
    public ClockRecord() {
    }

    protected ClockRecord(Parcel in) {
        this.id = in.readInt();
        this.gid = in.readInt();
        this.gname = in.readString();
        this.note = in.readString();
        // Reads back the length-prefixed array that writeStringArray wrote, in the same position.
        this.imgs = in.createStringArray();
        this.like_num = in.readInt();
        this.comments = in.readInt();
        this.easemob_uid = in.readString();
        this.is_favorite = in.readByte() != 0;
        this.is_like = in.readByte() != 0;
        this.is_comment = in.readByte() != 0;
        this.create_time = in.readString();
        this.create_timezone = in.readString();
        this.uid = in.readInt();
        this.nickname = in.readString();
        this.headimgurl = in.readString();
        this.signature = in.readString();
        this.cid = in.readInt();
        this.clock_days = in.readInt();
        this.is_score = in.readByte() != 0;
        this.score_num = in.readInt();
    }

    public static final Creator<ClockRecord> CREATOR = new Creator<ClockRecord>() {
        public ClockRecord createFromParcel(Parcel source) {
            return new ClockRecord(source);
        }

        // New arrays start with every element null.
        public ClockRecord[] newArray(int size) {
            return new ClockRecord[size];
        }
    };

    /**
     * Accessors exist only for is_favorite, is_score and score_num; every other field is used
     * directly.
     */
    public boolean is_favorite() {
        return is_favorite;
    }

    public void setIs_favorite(boolean is_favorite) {
        this.is_favorite = is_favorite;
    }

    public boolean is_score() {
        return is_score;
    }

    public void setIs_score(boolean is_score) {
        this.is_score = is_score;
    }

    public int getScore_num() {
        return score_num;
    }

    public void setScore_num(int score_num) {
        this.score_num = score_num;
    }
}
