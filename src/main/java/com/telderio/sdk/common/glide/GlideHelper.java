/*
 * Builds resized image URLs by appending an image-processing query that sets the width, and strips
 * that query off again to recover the original URL.
 */
package com.telderio.sdk.common.glide;

public class GlideHelper {

    private final static int BIG_SIZE = 720;

    private final static int MIDDLE_SIZE = 500;

    private final static int SMALL_SIZE = 100;

    private static final String FIX_BASE_URL = "?x-oss-process=image/resize,w_";

    public static String getSmallImgUrl(String url) {
        return url + FIX_BASE_URL + SMALL_SIZE;
    }

    public static String getMiddleImgUrl(String url) {
        return url + FIX_BASE_URL + MIDDLE_SIZE;
    }

    public static String getBigImgUrl(String url) {
        return url + FIX_BASE_URL + BIG_SIZE;
    }

    //将阿里云图片缩放后缀去掉，返回原图地址
    public static String getOrigImg(String url){
        // Cuts at the first occurrence of the suffix. For example, getOrigImg turns
        // "a.jpg?x-oss-process=image/resize,w_100" back into "a.jpg", and a URL without the suffix
        // is returned unchanged.
        int fixStartPos = url.indexOf(FIX_BASE_URL);
        if(fixStartPos >= 0){
            url = url.substring(0,fixStartPos);
        }
        return url;
    }


}
