package com.telderio.sdk.common.bean;

/**
 * description: 订单状态 0待付款 1已付款 2交易成功 3关闭 4已退款
 */

public class OrderStatus {

    /** 待付款 */
    public static final int TO_PAY = 0;
    /** 已付款 */
    public static final int PAYED = 1;
    /** 交易成功 */
    public static final int TRADE_SUCCESS = 2;
    /** 交易关闭 */
    public static final int TRADE_CLOSE = 3;
    /** 已退款 */
    public static final int PAY_RETURN = 4;

}
