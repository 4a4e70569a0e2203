/*
 * Row holder for system_alert, mapped by SystemAlertsDBManager; id carries the row's _id.
 */
package com.telderio.sdk.db.model;

public class SystemAlert {
    public int id;
    public String createTime;
    public int replyFromId;
    public String replyFromName;
    public String replyFromIcon;
    public String replyText;
    public int type;
    public boolean unread;
}
