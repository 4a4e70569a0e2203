/*
 * Holds one location entry as six strings and moves it through an Android Parcel. writeToParcel
 * and the Parcel constructor handle the fields in the same order, from short_name to code. A new
 * field must go at the same place in both.
 */
package com.telderio.sdk.common.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class LocationBean implements Parcelable{

    public String short_name, initial, keyword, name, id, code;

    /**
     * Reads in exactly the order writeToParcel writes, because Parcel values carry no names.
     */
    protected LocationBean(Parcel in) {
        short_name = in.readString();
        initial = in.readString();
        keyword = in.readString();
        name = in.readString();
        id = in.readString();
        code = in.readString();
    }


    /**
     * Leaves every field null, for callers that fill the public fields directly.
     */
    public LocationBean(){

    }

    @Override
    public String toString() {
        return "LocationBean{" +
                "short_name='" + short_name + '\'' +
                ", initial='" + initial + '\'' +
                ", keyword='" + keyword + '\'' +
                ", name='" + name + '\'' +
                ", id='" + id + '\'' +
                ", code='" + code + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(short_name);
        dest.writeString(initial);
        dest.writeString(keyword);
        dest.writeString(name);
        dest.writeString(id);
        dest.writeString(code);
    }


    /**
     * Required by Parcelable. newArray returns an array of the given size whose slots are all
     * null.
     */
    public static final Creator<LocationBean> CREATOR = new Creator<LocationBean>() {
        @Override
        public LocationBean createFromParcel(Parcel in) {
            return new LocationBean(in);
        }

        @Override
        public LocationBean[] newArray(int size) {
            return new LocationBean[size];
        }
    };
}
