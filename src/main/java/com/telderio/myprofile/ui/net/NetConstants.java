/*
 * Full endpoint URLs as string constants, all on one host under the same version path. Because the
 * interface extends BaseNetConstants, a class that implements it can use both the base constants
 * and these URLs as bare names.
 */
package com.telderio.myprofile.ui.net;

import com.telderio.sdk.network.BaseNetConstants;

public interface NetConstants extends BaseNetConstants {
    String USER_INFO_URL = "https://api.demo-backend.example/v4/users/detail";
    String MY_VAULT_URL = "https://api.demo-backend.example/v4/users/vault";
    String MY_GROUP_URL = "https://api.demo-backend.example/v4/group/me";
    String GROUP_LIST_URL = "https://api.demo-backend.example/v4/group/list";
    String FANS_URL = "https://api.demo-backend.example/v4/users/favorites";
    String FAVORITE_URL = "https://api.demo-backend.example/v4/fans/favorites";
    String CASH_URL ="https://api.demo-backend.example/v4/users/cash";
    String TRADE_DETAIL_URL ="https://api.demo-backend.example/v4/users/trades";
    String UPDATE_USER_INFO_URL = "https://api.demo-backend.example/v4/users/update";
    String USER_INVITE_CODE= "https://api.demo-backend.example/v4/users/invitecode";//拿我的邀请码
    /**
     * CouponActivity fetches this with a GET and no parameters. The success data is parsed as a
     * JSON array of coupon beans.
     */
    String GET_TICKET_LIST= "https://api.demo-backend.example/v4/users/ticketlist";//优惠券列表
    /**
     * ExchangeCashCouponActivity POSTs to this with the single parameter code. A successful reply
     * is parsed as one coupon JSON object.
     */
    String USER_ADD_COUPON= "https://api.demo-backend.example/v4/users/addticket";//兑换优惠券
    String LOG_OUT_URL = "https://api.demo-backend.example/v4/sso/logout";
    String GROUP_REWARDS_URL ="https://api.demo-backend.example/v4/group/rewards";
    String CLOCK_LIST_URL ="https://api.demo-backend.example/v4/group/clocks";


}
