/*
 * Holds one comment on a clock post and moves it across Android Parcels. The sender is described
 * by the from_* fields and an optional addressee by the to_* fields. writeToParcel and the Parcel
 * constructor share a single eleven-field sequence: id, content, the three from_* values, the
 * three to_* values, create_time, and then the two easemob ids.
 */
package com.telderio.mygroup.model;

import android.os.Parcel;
import android.os.Parcelable;

public class CommentBean implements Parcelable {

    /**
     * id : 5 主键
     * content : string 内容
     * from_uid : int 评论者用户id
     * from_nick : string 评论者昵称
     * from_headimgurl : string 评论者小头像
     * to_uid : 0
     * to_nick : " 无被评论人
     * to_headimgurl : " 无被评论人头像
     * create_time : 2017-10-26 09:35:31 评论创建时间
     * from_easemob_uid : string 评论者的環信id
     * to_easemob_uid : string 被评论人的環信id
     */

    public int id;
    public String content;
    public int from_uid;
    public String from_nick;
    public String from_headimgurl;
    public int to_uid;
    public String to_nick;
    public String to_headimgurl;
    public String create_time;
    public String from_easemob_uid;
    public String to_easemob_uid;

    public CommentBean() {}

    /**
     * Builds a comment with only content set. The ids stay 0 and every other string stays null,
     * which still parcels, because Parcel.writeString accepts null and readString returns it.
     */
    public CommentBean(String content) {
        this.content = content;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This sequence is the wire format. Put any new field at the same position here and in
        // CommentBean(Parcel), or every later field will be read into the wrong slot.
        dest.writeInt(this.id);
        dest.writeString(this.content);
        dest.writeInt(this.from_uid);
        dest.writeString(this.from_nick);
        dest.writeString(this.from_headimgurl);
        dest.writeInt(this.to_uid);
        dest.writeString(this.to_nick);
        dest.writeString(this.to_headimgurl);
        dest.writeString(this.create_time);
        dest.writeString(this.from_easemob_uid);
        dest.writeString(this.to_easemob_uid);
    }


    protected CommentBean(Parcel in) {
        this.id = in.readInt();
        this.content = in.readString();
        this.from_uid = in.readInt();
        this.from_nick = in.readString();
        this.from_headimgurl = in.readString();
        this.to_uid = in.readInt();
        this.to_nick = in.readString();
        this.to_headimgurl = in.readString();
        this.create_time = in.readString();
        this.from_easemob_uid = in.readString();
        this.to_easemob_uid = in.readString();
    }

    /**
     * Required by the Parcelable contract. Parcel readers call createFromParcel for each element
     * and newArray to size typed arrays.
     */
    public static final Creator<CommentBean> CREATOR = new Creator<CommentBean>() {
        @Override
        public CommentBean createFromParcel(Parcel source) {
            return new CommentBean(source);
        }

        @Override
        public CommentBean[] newArray(int size) {
            return new CommentBean[size];
        }
    };
}
