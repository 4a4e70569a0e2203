/*
 * Turns a digit string into one Chinese character: "0" gives "日" and "1" to "6" give the numerals
 * "一" to "六", so "3" returns "三".
 */
package com.telderio.sdk.common.utils;

import android.text.TextUtils;

/**
 * @类 描 述  :字母工具类
 */
public class NumberUtils {
    public static String getLetterBynumber(String oNumber) {
        String temp = "";
        if (!TextUtils.isEmpty(oNumber)) {
            // Non-numeric text makes parseInt throw NumberFormatException. A number outside 0 to 6
            // matches no case and returns "", the same as null or empty input.
            int number = Integer.parseInt(oNumber);
            switch (number) {
                case 0:
                    temp = "日";
                    break;
                case 1:
                    temp = "一";
                    break;
                case 2:
                    temp = "二";
                    break;
                case 3:
                    temp = "三";
                    break;
                case 4:
                    temp = "四";
                    break;
                case 5:
                    temp = "五";
                    break;
                case 6:
                    temp = "六";
                    break;
            }
        } else {
            temp = "";
        }

        return temp;
    }
}
