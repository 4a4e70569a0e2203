/*
 * Public-field data holder for a user's ids, nickname and image URL, with two int type codes, 0
 * and 1.
 */
package com.telderio.myprofile.ui.model;

public class Fans {

    public static final int TYPE_ME_FANS = 0;
    public static final int TYPE_FANS_ME= 1;

    public int id;
    public int uid;
    public String nickname;
    public String headimgurl;
}
