/*
 * Stand-in for the Umeng share SDK's image of a share. The stand-in share sends text (title, text
 * and link) through the system chooser, so the picture and its thumbnail are not carried.
 */
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

    public UMImage(Context context, int drawableId) {
    }

    public void setThumb(UMImage thumb) {
    }
}
