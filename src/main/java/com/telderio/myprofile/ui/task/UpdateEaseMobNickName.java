/*
 * Runnable that sends a nickname to the current user's profile through DemoHelper's user profile
 * manager. It logs the name and the boolean result, and skips the update when the name is null or
 * empty.
 */
package com.telderio.myprofile.ui.task;

import android.text.TextUtils;

import com.telderio.sdk.common.PalLog;
import com.hyphenate.chatuidemo.DemoHelper;

public class UpdateEaseMobNickName  implements Runnable{
    private static final String TAG = UpdateEaseMobNickName.class.getSimpleName();

    private String mNickName;

    public UpdateEaseMobNickName(String nickName){
        mNickName=nickName;
    }

    @Override
    public void run() {
        PalLog.d(TAG,"UpdateEaseMobNickName "+mNickName);
        if(!TextUtils.isEmpty(mNickName)){
            boolean isSuc=DemoHelper.getInstance().getUserProfileManager().updateCurrentUserNickName(mNickName);
            PalLog.d(TAG,"result: "+isSuc);
        }
    }
}
