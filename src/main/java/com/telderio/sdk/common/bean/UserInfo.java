/*
 * Holds a user's profile, account data and counters as public fields, and carries them through an
 * Android Parcel. writeToParcel and the Parcel constructor must handle the fields in exactly the
 * same order, because Parcel values have no names. CREATOR uses that constructor to rebuild the
 * object. Only the fields from id to clocks travel: token, country, province and mobile are not
 * written, so they come back null after a parcel round trip.
 */
package com.telderio.sdk.common.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * description: 用户信息
 */

public class UserInfo implements Parcelable {

    /**
     * 用户id
     */
    public int id;
    /**
     * 注册邮箱
     */
    public String email;
    /**
     * 昵称
     */
    public String nickname;
    /**
     * 签名
     */
    public String signature;
    /**
     * 出生年月
     */
    public String birth;
    /**
     * 性别     0男  1女
     */
    public int sex;
    /**
     * 所在城市
     */
    public String city;

    public String headimgurl;

    public String easemob_uid;

    public String easemob_pwd;

    /**
     * Parcelled with writeFloat and readFloat, so the type must match on both sides.
     */
    public float balance;

    public int favorites;
    public int fans;
    public int is_favorite;

    public int clocks;

    public String token;

    public String country;

    public String province;

    public String mobile;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.email);
        dest.writeString(this.nickname);
        dest.writeString(this.signature);
        dest.writeString(this.birth);
        // City goes before sex here, unlike the declaration order. The Parcel constructor reads in
        // this same order, and swapping either side alone would read a string where an int was
        // written.
        dest.writeString(this.city);
        dest.writeInt(this.sex);
        dest.writeString(this.headimgurl);
        dest.writeString(this.easemob_uid);
        dest.writeString(this.easemob_pwd);
        dest.writeFloat(this.balance);
        dest.writeInt(this.favorites);
        dest.writeInt(this.fans);
        dest.writeInt(this.is_favorite);
        dest.writeInt(this.clocks);

    }

    /**
     * Creates an empty user, with numbers at 0 and strings null, to be filled field by field.
     */
    public UserInfo() {
    }

    /**
     * Mirrors writeToParcel step for step. Any field added there must be read here at the same
     * position.
     */
    protected UserInfo(Parcel in) {
        this.id = in.readInt();
        this.email = in.readString();
        this.nickname = in.readString();
        this.signature = in.readString();
        this.birth = in.readString();
        this.city = in.readString();
        this.sex = in.readInt();
        this.headimgurl = in.readString();
        this.easemob_uid = in.readString();
        this.easemob_pwd = in.readString();
        this.balance = in.readFloat();
        this.favorites = in.readInt();
        this.fans = in.readInt();
        this.is_favorite = in.readInt();
        this.clocks = in.readInt();

    }

    /**
     * Lets Android rebuild a UserInfo from a Parcel and create typed arrays whose slots start
     * null.
     */
    public static final Creator<UserInfo> CREATOR = new Creator<UserInfo>() {
        @Override
        public UserInfo createFromParcel(Parcel source) {
            return new UserInfo(source);
        }

        @Override
        public UserInfo[] newArray(int size) {
            return new UserInfo[size];
        }
    };



    /**
     * Lists the same fields that are parcelled and leaves out token, country, province and mobile.
     */
    @Override
    public String toString() {
        return "UserInfo{" +
                "id=" + id +
                ", email='" + email + '\'' +
                ", nickname='" + nickname + '\'' +
                ", signature='" + signature + '\'' +
                ", birth='" + birth + '\'' +
                ", sex=" + sex +
                ", city='" + city + '\'' +
                ", headimgurl='" + headimgurl + '\'' +
                ", easemob_uid='" + easemob_uid + '\'' +
                ", easemob_pwd='" + easemob_pwd + '\'' +
                ", balance=" + balance +
                ", favorites=" + favorites +
                ", fans=" + fans +
                ", is_favorite=" + is_favorite +
                ", clocks=" + clocks +
                '}';
    }
}
