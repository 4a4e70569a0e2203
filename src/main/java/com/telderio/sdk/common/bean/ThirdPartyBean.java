/*
 * Holds the outcome of a third-party login: a success flag, a message and a spare respCode string.
 * It moves them through a Parcel in one fixed order.
 */
package com.telderio.sdk.common.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * description: 第三方登录信息
 */

public class ThirdPartyBean implements Parcelable{

    public ThirdPartyBean(){ }
    /**
     * Leaves respCode null.
     */
    public ThirdPartyBean(boolean isSuccess, String message){
        this.isSuccess = isSuccess;
        this.message = message;
    }

    /** 是否成功 */
    public boolean isSuccess = false;
    /** 状态码 */
    public String message;
    /** 扩展 */
    public String respCode;


    protected ThirdPartyBean(Parcel in) {
        // The flag travels as a byte, written as 1 for true and 0 for false. Any nonzero byte
        // reads back as true.
        isSuccess = in.readByte() != 0;
        message = in.readString();
        respCode = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (isSuccess ? 1 : 0));
        dest.writeString(message);
        dest.writeString(respCode);
    }

    /**
     * Lets Android rebuild the object from a Parcel. newArray's slots start null.
     */
    public static final Creator<ThirdPartyBean> CREATOR = new Creator<ThirdPartyBean>() {
        @Override
        public ThirdPartyBean createFromParcel(Parcel source) {
            return new ThirdPartyBean(source);
        }

        @Override
        public ThirdPartyBean[] newArray(int size) {
            return new ThirdPartyBean[size];
        }
    };
}
