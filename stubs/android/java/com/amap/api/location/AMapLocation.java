/*
 * Stand-in for the AMap location SDK's fix: the place AMapLocationClient read from the system
 * property amap.location, or a non-zero error code when there is none.
 */
package com.amap.api.location;

public class AMapLocation {
    private final int mErrorCode;
    private final String mCountry;
    private final String mProvince;
    private final String mCity;
    private final String mDistrict;

    AMapLocation(int errorCode, String country, String province, String city, String district) {
        mErrorCode = errorCode;
        mCountry = country;
        mProvince = province;
        mCity = city;
        mDistrict = district;
    }

    /** 0 for a place; 1 when amap.location is unset or not four comma-separated parts. */
    public int getErrorCode() {
        return mErrorCode;
    }

    public String getCountry() {
        return mCountry;
    }

    public String getProvince() {
        return mProvince;
    }

    public String getCity() {
        return mCity;
    }

    public String getDistrict() {
        return mDistrict;
    }
}
