/*
 * Callback that tells the caller whether a cash coupon is in use.
 */
package com.telderio.sdk.common.interfacePack;

/**
 * description: 用来显示现金券使用情况的接口
 */

public interface CashCouponInterface {

    void isUse(boolean isUse);

}
