/*
 * Stand-in for the Easemob chat SDK's callback of an asynchronous call (sign-in, sign-out, a
 * message's sending).
 */
package com.hyphenate;

public interface EMCallBack {

    void onSuccess();

    void onError(int code, String error);

    void onProgress(int progress, String status);
}
