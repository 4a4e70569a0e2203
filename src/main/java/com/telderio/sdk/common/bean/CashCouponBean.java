/*
 * Carries one cash coupon between screens as a Parcelable with read-only getters. The Parcel
 * constructor and writeToParcel handle the six fields in the same order: id, name, money, soule,
 * end_time, status. CREATOR builds instances and arrays from a Parcel through that constructor.
 */
package com.telderio.sdk.common.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A cash coupon: money and soule (the least spend it applies to) in fen, end_time
 * "yyyy-MM-dd HH:mm:ss", status 0 when it can be used.
 */
public class CashCouponBean implements Parcelable {

    private int id;
    private String name;
    private int money;
    private int soule;
    private String end_time;
    private int status;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getMoney() {
        return money;
    }

    public int getSoule() {
        return soule;
    }

    public String getEnd_time() {
        return end_time;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Reads must follow the order writeToParcel writes. A field added on one side must be added on
     * the other at the same place, or every later value is misread.
     */
    protected CashCouponBean(Parcel in) {
        id = in.readInt();
        name = in.readString();
        money = in.readInt();
        soule = in.readInt();
        end_time = in.readString();
        status = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeInt(money);
        dest.writeInt(soule);
        dest.writeString(end_time);
        dest.writeInt(status);
    }

    @Override
    public int describeContents() {
        // 0, because no file descriptors are in the contents.
        return 0;
    }

    public static final Creator<CashCouponBean> CREATOR = new Creator<CashCouponBean>() {
        @Override
        public CashCouponBean createFromParcel(Parcel in) {
            return new CashCouponBean(in);
        }

        @Override
        public CashCouponBean[] newArray(int size) {
            return new CashCouponBean[size];
        }
    };
}
