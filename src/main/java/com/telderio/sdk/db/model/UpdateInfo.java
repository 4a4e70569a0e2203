package com.telderio.sdk.db.model;

/**
 * App update descriptor: the download url and its "x.y.z" version.
 */
public class UpdateInfo {
    public String url;
    public String version;
}
