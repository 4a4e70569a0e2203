/*
 * Holds a gid and a long timestamp, and has no behavior.
 */
package com.telderio.sdk.db.model;

public class LastClockTime {
    public int gid;
    public long timestamp;
}
