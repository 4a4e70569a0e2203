/*
 * Stand-in for EaseUI's chat contact (as this app extended it with the app's own user id): how a
 * chat user name is shown (nickname, avatar) and which app user it is.
 */
package com.hyphenate.easeui.domain;

public class EaseUser {
    private final String mUsername;
    private String mNickname;
    private String mAvatar;
    private int mDltUid;

    public EaseUser(String username) {
        mUsername = username;
    }

    public String getUsername() {
        return mUsername;
    }

    public String getNick() {
        return mNickname;
    }

    public void setNickname(String nickname) {
        mNickname = nickname;
    }

    public String getAvatar() {
        return mAvatar;
    }

    public void setAvatar(String avatar) {
        mAvatar = avatar;
    }

    public int getDltUid() {
        return mDltUid;
    }

    public void setDltUid(int dltUid) {
        mDltUid = dltUid;
    }
}
