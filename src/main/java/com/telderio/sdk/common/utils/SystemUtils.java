package com.telderio.sdk.common.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.telderio.sdk.common.BaseApplication;
import com.telderio.sdk.common.PalLog;
import com.telderio.sdk.db.model.UpdateInfo;

/**
 * @类 描 述 :系统设置相关
 */

public class SystemUtils {

    private static final String TAG = SystemUtils.class.getSimpleName();

    /**
     * 是否需要更新
     *
     * @return
     */
    public static boolean isNeedUpdate(UpdateInfo updateInfo) {
        boolean isNeedUpdate = false;
        // No update is reported unless updateInfo exists and has a non-empty url.
        if (null != updateInfo && !TextUtils.isEmpty(updateInfo.url)) {
            String newVersionName = updateInfo.version;
            String curVersionName = getVersionName();
            PalLog.d(TAG, "newVersionName=" + newVersionName);
            PalLog.d(TAG, "curVersionName=" + curVersionName);

            // If the installed version name cannot be read, no update is reported.
            if (!TextUtils.isEmpty(curVersionName)) {
                //非空
                String[] newCodeStrs = newVersionName.split("\\.");
                String[] curCodeStrs = curVersionName.split("\\.");

                int newCode1 = Integer.parseInt(newCodeStrs[0]);
                int newCode2 = Integer.parseInt(newCodeStrs[1]);
                int newCode3 = Integer.parseInt(newCodeStrs[2]);
                int curCode1 = Integer.parseInt(curCodeStrs[0]);
                int curCode2 = Integer.parseInt(curCodeStrs[1]);
                int curCode3 = Integer.parseInt(curCodeStrs[2]);

                // Weighted sum, e.g. "1.2.3" gives 1*100 + 2*10 + 3 = 123.
                int newCode = newCode1 * 100 + newCode2 * 10 + newCode3;
                int curCode = curCode1 * 100 + curCode2 * 10 + curCode3;

                // Only a strictly higher code counts; equal versions return false.
                if (newCode > curCode) {
                    //有更新
                    isNeedUpdate = true;
                }
            }
        }
        return isNeedUpdate;
    }

    /**
     * Returns null when the package lookup fails.
     */
    private static String getVersionName(){
        String versionName = null;

        Context appContext = BaseApplication.getAppInstance().getApplicationContext();

        PackageManager pm = null;
        try {
            pm = appContext.getPackageManager();
            PackageInfo pinfo = pm.getPackageInfo(appContext.getPackageName(), PackageManager.GET_CONFIGURATIONS);

            versionName = pinfo.versionName;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionName;
    }
}
