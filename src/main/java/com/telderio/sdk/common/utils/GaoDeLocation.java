/*
 * Starts a high-accuracy location request and hands a successful fix to a callback, then stops and
 * releases the client. Each call builds its own client on the application-wide context held by
 * BaseApplication. The listener closes over both the callback and that client, so each call tears
 * down only its own client.
 */
package com.telderio.sdk.common.utils;

import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.telderio.sdk.common.BaseApplication;
import com.telderio.sdk.common.interfacePack.GaoDeInterface;

/**
 * @类 描 述  :高德地图
 */
public class GaoDeLocation {


    public static  void getOnceLocation(final Context context, final GaoDeInterface callback) {
        AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        final AMapLocationClient mLocationClient = new AMapLocationClient(BaseApplication.mContext);
        AMapLocationListener mLocationListener = new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation amapLocation) {
                // A null result or a nonzero error code is ignored and the client keeps locating;
                // only a fix with error code 0 reaches the callback and ends the request.
                if (null != amapLocation && amapLocation.getErrorCode() == 0) {
                    callback.GaoDeCallBack(amapLocation);
                    mLocationClient.stopLocation();
                    mLocationClient.onDestroy();
                }
            }
        };
        mLocationClient.setLocationListener(mLocationListener);
        mLocationClient.setLocationOption(mLocationOption);
        mLocationClient.startLocation();

    }
}
