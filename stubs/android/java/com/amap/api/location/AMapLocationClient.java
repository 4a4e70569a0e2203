/*
 * Stand-in for the AMap location SDK's client (the device's position). startLocation() reports,
 * on the main thread, the place in the Java system property amap.location, written
 * "country,province,city,district", e.g. "中国,广东省,深圳市,南山区". When it is unset or has not
 * four parts, the report carries error code 1 and no place. stopLocation()/onDestroy() drop a
 * report not yet made.
 */
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private AMapLocationListener mListener;

    private final Runnable mReport = new Runnable() {
        @Override
        public void run() {
            AMapLocation location;
            String setting = System.getProperty("amap.location");
            String[] parts = setting == null ? new String[0] : setting.split(",", -1);
            if (parts.length == 4) {
                location = new AMapLocation(0, parts[0].trim(), parts[1].trim(), parts[2].trim(), parts[3].trim());
            } else {
                location = new AMapLocation(1, null, null, null, null);
            }
            if (mListener != null) {
                mListener.onLocationChanged(location);
            }
        }
    };

    public AMapLocationClient(Context context) {
    }

    public void setLocationListener(AMapLocationListener listener) {
        mListener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
    }

    public void startLocation() {
        mHandler.removeCallbacks(mReport);
        mHandler.post(mReport);
    }

    public void stopLocation() {
        mHandler.removeCallbacks(mReport);
    }

    public void onDestroy() {
        stopLocation();
        mListener = null;
    }
}
