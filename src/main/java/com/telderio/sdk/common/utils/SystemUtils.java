/*
 * Decides whether to offer an update by comparing the server's version name with the installed
 * app's versionName. isNeedUpdate gets the installed name through getVersionName, splits both
 * names into three numeric parts and compares them in order.
 */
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
        // The result stays false unless there is update info with a non-empty url and the
        // installed version name can be read.
        boolean isNeedUpdate = false;
        if (null != updateInfo && !TextUtils.isEmpty(updateInfo.url)) {
            String newVersionName = updateInfo.version;
            String curVersionName = getVersionName();
            PalLog.d(TAG, "newVersionName=" + newVersionName);
            PalLog.d(TAG, "curVersionName=" + curVersionName);

            if (!TextUtils.isEmpty(curVersionName)) {
                //非空
                // The parts are the runs of digits, with 0 for a missing one: "1.2" reads as
                // 1.2.0 and "1.2.3-beta" as 1.2.3.
                String[] newCodeStrs = (newVersionName + ".0.0").split("\\D+");
                String[] curCodeStrs = (curVersionName + ".0.0").split("\\D+");

                int newCode1 = Integer.parseInt(newCodeStrs[0]);
                int newCode2 = Integer.parseInt(newCodeStrs[1]);
                int newCode3 = Integer.parseInt(newCodeStrs[2]);
                int curCode1 = Integer.parseInt(curCodeStrs[0]);
                int curCode2 = Integer.parseInt(curCodeStrs[1]);
                int curCode3 = Integer.parseInt(curCodeStrs[2]);

                // The first part that differs decides, e.g. "1.3.0" is above "1.2.10".
                int newCode = newCode1 != curCode1 ? newCode1 : newCode2 != curCode2 ? newCode2 : newCode3;
                int curCode = newCode1 != curCode1 ? curCode1 : newCode2 != curCode2 ? curCode2 : curCode3;

                // newCode and curCode hold the pair at the first position where the versions
                // differ, or the third parts when all match. For new "2.0" against current
                // "1.9.9", 2 is compared with 1 and an update is needed. For "1.2.3" against
                // itself, 3 equals 3 and the result is false, as it is when the server version is
                // older.
                if (newCode > curCode) {
                    //有更新
                    isNeedUpdate = true;
                }
            }
        }
        return isNeedUpdate;
    }

    private static String getVersionName(){
        String versionName = null;

        Context appContext = BaseApplication.getAppInstance().getApplicationContext();

        PackageManager pm = null;
        try {
            pm = appContext.getPackageManager();
            // This looks up the app's own package. A NameNotFoundException is printed and leaves
            // the result null, which isNeedUpdate treats as no update.
            PackageInfo pinfo = pm.getPackageInfo(appContext.getPackageName(), PackageManager.GET_CONFIGURATIONS);

            versionName = pinfo.versionName;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionName;
    }
}
