/*
 * Public-field record of one trade entry. trade_type takes the codes 0 to 4 and trade_status the
 * codes 0 to 2. The amount is an int and create_time stays an unparsed string.
 */
package com.telderio.myprofile.ui.model;

public class TradeInfo {
    public static final int TRADE_TYPE_JIAONA_BAOZHENGJIN = 0;
    public static final int TRADE_TYPE_TUIHUAN_BAOZHENGJIN = 1;
    public static final int TRADE_TYPE_CHONGZHI = 2;
    public static final int TRADE_TYPE_TUANCHONGZHI = 3;
    public static final int TRADE_TYPE_TIXIAN= 4;

    public static final int TRADE_STATUS_FAILED= 0;
    public static final int TRADE_STATUS_FINISH= 1;
    public static final int TRADE_STATUS_TIXIAN_Going= 2;

    public int id;
    public String remark;
    public String gname;
    /**
     * status is a separate field from trade_status, and nothing in this class ties their values
     * together.
     */
    public int status;
    public int pay_type;
    public String trade_sn;
    public int trade_type; // 交易类型，取值见 TRADE_TYPE_* 常量
    public int trade_status;// 交易状态 0(失败) 1(成功) 2(进行中)
    public String create_time;
    public int amount;
}
