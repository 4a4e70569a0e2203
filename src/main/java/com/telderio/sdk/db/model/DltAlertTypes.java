/*
 * Integer codes for alert types, numbered 1 to 13, mostly as pairs of an action and its reversal,
 * such as like and unlike, or comment and uncomment. They are plain ints, not an enum, so nothing
 * stops other values from being used.
 */
package com.telderio.sdk.db.model;

public class DltAlertTypes {

    public static final int TYPE_CLOCK = 1;
    public static final int TYPE_LIKE = 2;

    public static final int TYPE_UNLIKE = 3;

    public static final int TYPE_COMMENT = 4;

    public static final int TYPE_UNCOMMENT = 5;

    public static final int TYPE_COMMENT_REPLY = 6;

    public static final int TYPE_UNCOMMENT_REPLY = 7;
    public static final int TYPE_CONCERN = 8;

    public static final int TYPE_UNCONCERN = 9;

    public static final int TYPE_CHARGE = 10;

    public static final int TYPE_WITHDRAW = 11;

    public static final int TYPE_QUIT_GROUP = 12;

    public static final int TYPE_ENTER_GROUP = 13;
}
