package com.telderio.sdk.common.utils;

/**
 * @类 描 述  :字符串处理工具类
 */
public class StringUtils {

    /**
     * 截取指定数量的字符串
     * @param counNum
     * @return
     */
    public static String getPreNumText(String respose, int counNum){

        // Returns the first counNum characters, e.g. ("abcdef", 3) gives "abc". Longer counts
        // return the input unchanged, and negative counts throw.
        int length = respose.length();

        if (counNum <= length) {
            respose = respose.substring(0, counNum);
        }

        return respose;
    }
}
