/*
 * Stand-in for the Easemob demo's helper: the chat user name of who is signing in, the contacts
 * (EaseUser) saved for that user, and the profile manager.
 */
package com.hyphenate.chatuidemo;

import android.content.Context;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chatuidemo.db.DemoDBManager;
import com.hyphenate.easeui.domain.EaseUser;

public class DemoHelper {
    private static DemoHelper sInstance;

    private final UserProfileManager mProfileManager = new UserProfileManager();
    private volatile Context mContext;
    private volatile String mCurrentUserName;

    private DemoHelper() {
    }

    public static synchronized DemoHelper getInstance() {
        if (sInstance == null) {
            sInstance = new DemoHelper();
        }
        return sInstance;
    }

    public void init(Context context) {
        mContext = context.getApplicationContext();
        EMClient.getInstance().init(context);
    }

    Context getContext() {
        return mContext;
    }

    public void setCurrentUserName(String username) {
        mCurrentUserName = username;
    }

    public String getCurrentUserName() {
        return mCurrentUserName;
    }

    public void saveEaseUser(EaseUser user) {
        DemoDBManager.getInstance().saveContact(user);
    }

    /** The saved contact of that chat user name, or null. */
    public EaseUser getUserInfo(String username) {
        return DemoDBManager.getInstance().getContact(username);
    }

    public UserProfileManager getUserProfileManager() {
        return mProfileManager;
    }
}
