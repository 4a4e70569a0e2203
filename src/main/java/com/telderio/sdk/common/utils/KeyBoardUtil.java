/*
 * Hides the soft keyboard for the window that holds a given view.
 */
package com.telderio.sdk.common.utils;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Soft keyboard helpers.
 */
public class KeyBoardUtil {

    public static void hideKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Any view attached to that window works, since only its token is used; 0 means no hide
        // flags.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
