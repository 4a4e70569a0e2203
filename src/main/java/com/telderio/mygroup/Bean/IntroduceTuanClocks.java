/*
 * Plain data holder for one clock entry, with its group, author, counters, flag ints and image
 * list, which Android can pass between components as a Parcelable. The Parcel constructor and
 * writeToParcel read and write all twenty fields in the same order and with the same types,
 * because a Parcel carries no field names. CREATOR is how the platform rebuilds instances from a
 * Parcel. The flag ints hold 1 for yes and 0 for no, per their own comments.
 */
package com.telderio.mygroup.Bean;

import android.os.Parcel;
import android.os.Parcelable;

public class IntroduceTuanClocks implements Parcelable {

    private int id;
    private int gid;
    private String gname;//团名称
    private int cid;
    private String note;
    private int like_num;
    private int score_num;//评分
    private int comments;
    private String create_time;
    private int uid;
    private String nickname;
    private String headimgurl;
    private String easemob_uid;
    private String signature;
    private int clock_days;
    private int is_like;//1表示有点赞，0表示没有
    private int is_favorite;//1表示有
    private int is_comments;//1表示有
    private int is_score;//1表示有
    /**
     * Sent as a string array, and a null array comes back from the Parcel as null rather than as
     * an empty array.
     */
    private String[] imgs;

    /**
     * Reads the fields in exactly the order writeToParcel wrote them. Swapping two lines, or
     * adding a field to only one side, shifts every later read and yields wrong values or an
     * exception.
     */
    protected IntroduceTuanClocks(Parcel in) {
        id = in.readInt();
        gid = in.readInt();
        gname = in.readString();
        cid = in.readInt();
        note = in.readString();
        like_num = in.readInt();
        score_num = in.readInt();
        comments = in.readInt();
        create_time = in.readString();
        uid = in.readInt();
        nickname = in.readString();
        headimgurl = in.readString();
        easemob_uid = in.readString();
        signature = in.readString();
        clock_days = in.readInt();
        is_like = in.readInt();
        is_favorite = in.readInt();
        is_comments = in.readInt();
        is_score = in.readInt();
        imgs = in.createStringArray();
    }

    /**
     * The platform looks up this public static field by name to unparcel the class. newArray only
     * allocates an array of the requested size, filled with nulls.
     */
    public static final Creator<IntroduceTuanClocks> CREATOR = new Creator<IntroduceTuanClocks>() {
        @Override
        public IntroduceTuanClocks createFromParcel(Parcel in) {
            return new IntroduceTuanClocks(in);
        }

        @Override
        public IntroduceTuanClocks[] newArray(int size) {
            return new IntroduceTuanClocks[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(gid);
        dest.writeString(gname);
        dest.writeInt(cid);
        dest.writeString(note);
        dest.writeInt(like_num);
        dest.writeInt(score_num);
        dest.writeInt(comments);
        dest.writeString(create_time);
        dest.writeInt(uid);
        dest.writeString(nickname);
        dest.writeString(headimgurl);
        dest.writeString(easemob_uid);
        dest.writeString(signature);
        dest.writeInt(clock_days);
        dest.writeInt(is_like);
        dest.writeInt(is_favorite);
        dest.writeInt(is_comments);
        dest.writeInt(is_score);
        dest.writeStringArray(imgs);
    }

    @Override
    public int describeContents() {
        // Zero because no field holds a file descriptor.
        return 0;
    }

    /**
     * The getters and setters below only read or assign fields and do no checks. The setters
     * accept any int, so nothing here keeps the flags to 0 or 1.
     */
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getGid() {
        return gid;
    }

    public void setGid(int gid) {
        this.gid = gid;
    }

    public String getGname() {
        return gname;
    }

    public void setGname(String gname) {
        this.gname = gname;
    }

    public int getCid() {
        return cid;
    }

    public void setCid(int cid) {
        this.cid = cid;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public int getLike_num() {
        return like_num;
    }

    public void setLike_num(int like_num) {
        this.like_num = like_num;
    }

    public int getScore_num() {
        return score_num;
    }

    public void setScore_num(int score_num) {
        this.score_num = score_num;
    }

    public int getComments() {
        return comments;
    }

    public void setComments(int comments) {
        this.comments = comments;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getHeadimgurl() {
        return headimgurl;
    }

    public void setHeadimgurl(String headimgurl) {
        this.headimgurl = headimgurl;
    }

    public String getEasemob_uid() {
        return easemob_uid;
    }

    public void setEasemob_uid(String easemob_uid) {
        this.easemob_uid = easemob_uid;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public int getClock_days() {
        return clock_days;
    }

    public void setClock_days(int clock_days) {
        this.clock_days = clock_days;
    }

    public int getIs_like() {
        return is_like;
    }

    public void setIs_like(int is_like) {
        this.is_like = is_like;
    }

    public int getIs_favorite() {
        return is_favorite;
    }

    public void setIs_favorite(int is_favorite) {
        this.is_favorite = is_favorite;
    }

    public int getIs_comments() {
        return is_comments;
    }

    public void setIs_comments(int is_comments) {
        this.is_comments = is_comments;
    }

    public int getIs_score() {
        return is_score;
    }

    public void setIs_score(int is_score) {
        this.is_score = is_score;
    }

    /**
     * Returns the stored array itself, so changes made by the caller show up in this object and in
     * later parcels. setImgs keeps the caller's array in the same way.
     */
    public String[] getImgs() {
        return imgs;
    }

    public void setImgs(String[] imgs) {
        this.imgs = imgs;
    }


}
