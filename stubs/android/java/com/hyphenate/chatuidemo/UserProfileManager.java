/*
 * Stand-in for the Easemob demo's profile manager: the current chat user's nickname (kept in its
 * own contact entry) and avatar (kept as a file of the app).
 */
package com.hyphenate.chatuidemo;

import android.content.Context;

import com.hyphenate.chat.EMClient;
import com.hyphenate.easeui.domain.EaseUser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class UserProfileManager {

    UserProfileManager() {
    }

    public boolean updateCurrentUserNickName(String nickname) {
        DemoHelper helper = DemoHelper.getInstance();
        String me = helper.getCurrentUserName();
        if (me == null) {
            return false;
        }
        EaseUser user = helper.getUserInfo(me);
        if (user == null) {
            user = new EaseUser(me);
        }
        user.setNickname(nickname);
        helper.saveEaseUser(user);
        return EMClient.getInstance().updateCurrentUserNick(nickname);
    }

    /** Stores the avatar's bytes and returns where they are, or null when there is nothing to keep. */
    public String uploadUserAvatar(byte[] data) {
        String me = DemoHelper.getInstance().getCurrentUserName();
        Context context = DemoHelper.getInstance().getContext();
        if (data == null || data.length == 0 || me == null || context == null) {
            return null;
        }
        File file = new File(context.getFilesDir(), "chat_avatar_" + me + ".jpg");
        try {
            FileOutputStream out = new FileOutputStream(file);
            try {
                out.write(data);
            } finally {
                out.close();
            }
            return file.getAbsolutePath();
        } catch (IOException e) {
            return null;
        }
    }
}
