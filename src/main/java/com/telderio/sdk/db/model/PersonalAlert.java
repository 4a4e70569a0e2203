/*
 * Plain holder for a reply-style alert: who replied, to whom, the reply text, the clock item it
 * refers to, a type code and an unread flag.
 */
package com.telderio.sdk.db.model;

public class PersonalAlert {
    public int id;
    public String createTime;
    public int replyFromId;
    public String replyFromName;
    public String replyFromIcon;
    public String replyText;
    public int clockId;
    public String clockImage;
    public String clockTitle;
    public String replyToName;
    public String replyToIcon;
    public int replyToId;
    public int type;
    public boolean unread;
}
