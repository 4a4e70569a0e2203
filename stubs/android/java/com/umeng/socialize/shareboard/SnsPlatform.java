/*
 * Stand-in for the Umeng share SDK's share-board entry: the platform it shares to.
 */
package com.umeng.socialize.shareboard;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class SnsPlatform {
    public SHARE_MEDIA mPlatform;
}
