package com.telderio.sdk.db.model;

/**
 * One picture of the group home banner (/v4/group/main, data.banner[]).
 */
public class Banner {
    public String img;
}
