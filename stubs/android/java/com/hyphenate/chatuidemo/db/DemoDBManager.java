/*
 * Stand-in for the Easemob demo's database manager: each chat user's saved contacts, in memory.
 * closeDB() closes the open user's store; the next use opens the store of DemoHelper's current
 * user name.
 */
package com.hyphenate.chatuidemo.db;

import com.hyphenate.chatuidemo.DemoHelper;
import com.hyphenate.easeui.domain.EaseUser;

import java.util.HashMap;
import java.util.Map;

public class DemoDBManager {
    private static DemoDBManager sInstance;

    private final Map<String, Map<String, EaseUser>> mStores = new HashMap<String, Map<String, EaseUser>>();
    private Map<String, EaseUser> mOpen;

    private DemoDBManager() {
    }

    public static synchronized DemoDBManager getInstance() {
        if (sInstance == null) {
            sInstance = new DemoDBManager();
        }
        return sInstance;
    }

    public synchronized void closeDB() {
        mOpen = null;
    }

    public synchronized void saveContact(EaseUser user) {
        open().put(user.getUsername(), user);
    }

    public synchronized EaseUser getContact(String username) {
        return open().get(username);
    }

    private Map<String, EaseUser> open() {
        if (mOpen == null) {
            String me = DemoHelper.getInstance().getCurrentUserName();
            mOpen = mStores.get(me);
            if (mOpen == null) {
                mOpen = new HashMap<String, EaseUser>();
                mStores.put(me, mOpen);
            }
        }
        return mOpen;
    }
}
