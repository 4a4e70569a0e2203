/*
 * Integer codes for a payment's state: 0 awaiting payment, 1 paid, 2 failed.
 */
package com.telderio.sdk.common.bean;

public class PayStatus {

    /** 待付款 */
    public static final int TO_PAY = 0;
    /** 已付款 */
    public static final int PAYED = 1;
    /** 支付失败 */
    public static final int PAY_FAILURE = 2;

}
