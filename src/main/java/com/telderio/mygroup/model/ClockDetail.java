package com.telderio.mygroup.model;

import com.telderio.sdk.db.model.ClockRecord;

import java.util.List;

/**
 * 打卡详情
 */

public class ClockDetail {

    /**
     * id : int 唯一ID
     * gid : int 团队ID
     * note : string 备注
     * like_num : int 点赞数
     * comments : int 评论数
     * imgs : [] 打卡动态的图片
     * create_time : string 发布时间
     * is_like : bool 是否点过赞  true是 false否
     * is_favorite : bool 是否收藏过 true是 false否
     * uid : int 用户id
     * nickname : string 昵称
     * headimgurl : string 头像
     * easemob_uid : string 環信id
     */
    public int id;
    public int gid;
    public String gname;
    public String note;
    public int like_num;
    public int comments;
    public String[] imgs;
    public String create_time;
    public boolean is_like;
    public boolean is_favorite;
    public boolean is_comment;
    public int uid;
    public String nickname;
    public String headimgurl;
    public String easemob_uid;
    public String signature;
    public List<CommentBean> commentList;
    public List<ClockMember> likeList;


    /**
     * Copies the fields that ClockRecord shares. commentList and likeList are not carried over, so
     * the record has no comments or likes. imgs is the same array object, not a copy, so edits
     * through either side show in both. A null detail throws NullPointerException.
     */
    public static ClockRecord detailToRecord(ClockDetail detail ) {

            ClockRecord record = new ClockRecord();
        record.id = detail.id;
        record.gid = detail.gid;
        record.gname = detail.gname;
        record.note = detail.note;
        record.like_num = detail.like_num;
        record.comments = detail.comments;
        record.create_time = detail.create_time;
        record.is_like = detail.is_like;
        record.is_favorite = detail.is_favorite;
        record.is_comment = detail.is_comment;
        record.imgs = detail.imgs;
        record.uid = detail.uid;
        record.nickname = detail.nickname;
        record.headimgurl = detail.headimgurl;
        record.signature = detail.signature;
        record.easemob_uid = detail.easemob_uid;
        return record;
    }
}
