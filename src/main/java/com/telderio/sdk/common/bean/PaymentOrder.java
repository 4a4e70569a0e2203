/*
 * Holds the fields of a payment request, including a sign value, plus an order number, all as
 * strings. Serializable lets it be passed as one object.
 */
package com.telderio.sdk.common.bean;

import java.io.Serializable;

public class PaymentOrder implements Serializable{

    public String appid;
    public String partnerid;
    public String noncestr;
    public String sign;
    public String prepayid;
    public String trade_type;
    public String order_sn;
    public String timestamp;

    @Override
    public String toString() {
        // Prints every field on one line for logging.
        return "appid=" + appid + " partnerid="+ partnerid + " noncestr=" + noncestr
                + " sign=" +sign + " prepayid=" + prepayid + " trade_type=" + trade_type
                + " order_sn=" + order_sn + " timestamp" + timestamp;
    }
}
