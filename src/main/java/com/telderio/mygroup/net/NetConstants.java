/*
 * Gathers the endpoint URLs and one int code for the group clock-in feature as compile-time
 * constants. It implements BaseNetConstants so these sit alongside whatever that interface
 * declares. Every URL shares one host and API prefix and differs only in its final path. No
 * request logic lives here.
 */
package com.telderio.mygroup.net;

import com.telderio.sdk.network.BaseNetConstants;

public class NetConstants implements BaseNetConstants{

    /**
     * Static final Strings initialised with literals are compile-time constants. Java inlines them
     * into each class that uses them, so changing a URL needs those classes recompiled, not just
     * this one.
     */
    public static final String REQUEST_GET_LIST_BY_CITY_URL = "https://api.punchcard.example/v4/users/citylist";
    public static final String REQUEST_GET_CODE_BY_CITY_URL = "https://api.punchcard.example/v4/users/citycode";

    public static final String GROUP_CATEGORY_URL = "https://api.punchcard.example/v4/group/list";//分类 – 列表

    /**
     * Unlike its neighbours this constant is an int, not a URL. Being a static final primitive,
     * its value is also inlined into callers at compile time.
     */
    public static final int CLOCK_DELETE_CODE = 1007;

    //团队简介页
    public static final String GROUP_DETAIL_URL = "https://api.punchcard.example/v4/group/detail"; // 团队详情
    public static final String JOIN_GROUP_URL = "https://api.punchcard.example/v4/group/join"; // 报名（订单创建下）
    public static final String QUIT_GROUP_URL = "https://api.punchcard.example/v4/group/sign-out"; // 退出
    public static final String SEARCH_TUAN_URL = "https://api.punchcard.example/v4/group/search"; // 搜索团

    public static final String PUNCH_CARD_URL = "https://api.punchcard.example/v4/group/clock-add"; // 打卡
    public static final String LEAVE_CLOCK_URL = "https://api.punchcard.example/v4/group/leave"; // 请假

    //打卡列表
    public static final String GROUP_MAIN_URL = "https://api.punchcard.example/v4/group/main"; // 打卡首页列表
    public static final String GROUP_MINE_URL = "https://api.punchcard.example/v4/group/me"; // 个人团
    public static final String GROUP_STATE_URL = "https://api.punchcard.example/v4/group/status"; // 我的团打卡状态
    public static final String GROUP_TUIJIAN_URL = "https://api.punchcard.example/v4/group/listbytype"; // 推荐团
    public static final String MOMENT_LIST_URL = "https://api.punchcard.example/v4/group/moments"; // 关注

    public static final String GROUP_MEMBERS_URL = "https://api.punchcard.example/v4/group/users"; // 团队成员列表
    public static final String CLOCK_TYPE_URL = "https://api.punchcard.example/v4/group/clock-type"; // 打卡分类
    public static final String ORDER_STATUS_URL = "https://api.punchcard.example/v4/order/status"; // 订单状态查询
    public static final String CHARGE_URL = "https://api.punchcard.example/v4/users/recharge"; // 充值页面
    /**
     * Named without the _URL suffix used by most constants here, as are CLOCK_SAME_CITY,
     * DRAFTS_MY_GROUP and ADD_NEW_GROUP. Search for these names exactly as they are written.
     */
    public static final String GET_FIT_TICKET = "https://api.punchcard.example/v4/users/fitticket"; //获取押金券
    public static final String JOIN_STATUS_URL = "https://api.punchcard.example/v4/group/join-status";  // 报名状态查询

    public static final String FAVORITE_URL = "https://api.punchcard.example/v4/fans/favorites"; // 新增或取消打卡收藏
    public static final String CLOCK_LIKE_URL = "https://api.punchcard.example/v4/fans/likes"; // 新增或取消打卡动态点赞
    public static final String CLOCK_LIST_URL = "https://api.punchcard.example/v4/group/clocks"; // 打卡记录简要列表
    public static final String CLOCK_DETAIL_URL = "https://api.punchcard.example/v4/group/clock"; // 打卡记录详情 Detail

    //我的收藏
    public static final String DELETE_CLOCK_URL = "https://api.punchcard.example/v4/group/clock-del"; // 删除打卡动态
    public static final String DELETE_COMMENT_URL = "https://api.punchcard.example/v4/fans/comment-del";//删除评论
    public static final String CLOCK_SAME_CITY = "https://api.punchcard.example/v4/group/citymoments";// 同城打卡
    /**
     * Its path names the comments resource itself. DELETE_COMMENT_URL instead ends in a separate
     * comment-del segment.
     */
    public static final String SEND_COMMENT_URL = "https://api.punchcard.example/v4/fans/comments";
    public static final String CLOCK_USERS_URL = "https://api.punchcard.example/v4/group/clock-users";//根据打卡分类获取成员
    public static final String SCORE_ADD_URL = "https://api.punchcard.example/v4/group/score-add"; // 添加积分
    /**
     * Pairs with SCORE_ADD_URL above. Listing scores and adding a score use separate paths under
     * group.
     */
    public static final String SCORE_LIST_URL = "https://api.punchcard.example/v4/group/scores";

    public static final String DRAFTS_MY_GROUP = "https://api.punchcard.example/v4/group/my-group"; // 草稿箱中自己创建的团

    public static final String REWARDS_URL = "https://api.punchcard.example/v4/group/rewards"; // 奖金名单
    public static final String APP_UPDATE_URL = "https://api.punchcard.example/v4/system/upgrade"; //app更新
    public static final String CLOCK_VERIFY_URL = "https://api.punchcard.example/v4/group/clock-verify"; // 获取”下一步“后打卡的限制
    public static final String ADD_NEW_GROUP = "https://api.punchcard.example/v4/group/add"; // 添加团队
}
