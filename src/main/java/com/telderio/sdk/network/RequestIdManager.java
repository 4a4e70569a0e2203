/*
 * Lists the request ids that callers pass to NetManager; each id comes back with its answer in the
 * callback and is appended to the caller's tag for cancelling.
 */
package com.telderio.sdk.network;

public interface RequestIdManager {

	/**
	 * Interface fields are implicitly public, static and final; the values run from 101 to 154
	 * with each used once, and because every id has three digits, two ids from one caller never
	 * give the same tag.
	 */
	final static int LOGIN_REQUEST = 102;
	final static int UPDATE_PROFILE_REQUEST = 103;
	final static int GET_MY_GROUP_REQUEST = 104;
	final static int GROUP_CATEGORY_REQUEST = 105;
	final static int REWARDS_REQUEST = 106;//奖励派
	final static int GROUP_DETAIL_REQUEST = 107;
	final static int GROUP_MEMBERS_REQUEST = 108;
	final static int GROUP_STATE_REQUEST = 109;
	final static int GET_USER_INFO_REQUEST = 110;
	final static int LEAVE_CLOCK_REQUEST = 111;
	final static int PUNCH_CARD_REQUEST = 112;
	final static int CLOCK_LIST_REQUEST = 113;
	final static int GET_GROUP_LIST_REQUEST = 114;
	final static int RECHARGE_REQUEST = 115;
	final static int JOIN_GROUP_REQUEST = 116;
	final static int ORDER_STATUS_REQUEST = 117;
	final static int QUIT_GROUP_REQUEST = 118;
    final static int GET_CLOCK_LIST_REQUEST = 119;
    final static int CLOCK_LIKE_REQUEST = 120;
    final static int TRADE_DETAIL_REQUEST = 121;
    final static int VAULT_REQUEST = 122;
    final static int CASH_REQUEST = 123;
    final static int CLOCK_DETAIL_REQUEST = 124;
    final static int SEND_COMMENT_REQUEST = 125;
    final static int DELETE_COMMENT_REQUEST = 126;
    final static int LOG_OUT_REQUEST = 127;
    final static int UPDATE_USER_INFO_REQUEST = 128;
    final static int FANS_REQUEST = 129;//圈粉派
	final static int CLOCK_TYPE_REQUEST = 130;//打卡类型接口
	final static int FAVORITES_REQUEST= 131;//收藏接口
	final static int CLOCK_VERIFY_REQUEST= 132;//集卡接口
    /**
     * 查询用户是否可以加入团
     */
    final static int JOIN_STATUS_REQUEST = 133;

    /**
     * 检查更新接口
     */
    final static int CHECK_UPDATE_REQUEST = 134;

    /**
     * 获取打卡用户
     */
    final static int CLOCK_USERS_REQUEST = 135;
    /**
     * 删除打卡
     */
    final static int DELETE_CLOCK_REQUEST = 136;
	
	/**
	 * 亲友验证码接口
	 */
   final static int TUIJIAN_VERIFY_REQUEST = 137;

	/**
	 * 获取token的接口
	 */
	final static int LOGIN_CODE_REQUEST = 138;
	/**
	 * 首页关注我的团接口
	 */
	final static int GROUP_ME_REQUEST=139;

	final static int GROUP_MAIN_WHOLE_RERQUEST=140;
    /**
     * 获取首页未打卡列表
     */
    final static int GROUP_MAIN_NOETDAKA_RERQUEST=141;

	final static int GROUP_TUIJIAN_RERQUEST=142;

	final static int WECHAT_LOGIN_REQUEST=143;

	final static int SEARCH_TUAN_REQUEST=144;
    /**
     * 添加摸鱼
     */
	final static int ADD_MOYU_REQUEST=145;

    /**
     * 发布同城
     */

    final static int POST_CLOCK_SAME_CITY_REQUEST=146;
    /**
     * 发布团获取验证码
     */
    final static int POST_FOR_CITY_GET_CODE=147;
    /**
     * 发布同城获取所有的城市列表
     */
    final static int POST_GET_CITYLIST=148;

    /**
     * 获取我的邀请码
     */
    final static int GET_INVITE_CODE=149;
	/**
	 * These continue the sequence without gaps up to 154, the highest value in use.
	 */
	final static int ADD_COUPON=150;
	final static int GET_TICKET_LIST=151;
	final static int GET_FIT_TICKET_LIST=152;
    final static int ADD_NEW_GROUP=153;
    final static int MY_PRIVATE_GROUP=154;

    /**
     * Declared last but holds the lowest value; the explicit public changes nothing for an
     * interface field.
     */
    public final static int SEND_CODE_REQUEST = 101;
}
