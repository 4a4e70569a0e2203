/*
 * Row holder that ReadedMyAlertsDBManager fills from and writes to readed_my_alert.
 */
package com.telderio.sdk.db.model;

public class MyAlert {
    public int clock_id;
    public String clockTitle;
    public String createTime;
    public boolean unread;
    public int type;
    public int num;
}
