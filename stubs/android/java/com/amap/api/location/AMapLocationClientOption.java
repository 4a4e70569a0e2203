/*
 * Stand-in for the AMap location SDK's options. The stand-in's place comes from a setting, so the
 * accuracy mode changes nothing.
 */
package com.amap.api.location;

public class AMapLocationClientOption {

    public enum AMapLocationMode { Hight_Accuracy }

    public AMapLocationClientOption setLocationMode(AMapLocationMode mode) {
        return this;
    }
}
