/*
 * Holds string keys for a stored user-info entry and its user id.
 */
package com.telderio.account;

public class AccountConstants {
    public static final String SP_USER_INFO = "user_info";
    public static final String SP_KEY_UID = "user_id";
}
