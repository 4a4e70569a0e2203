/*
 * Carries one group message as public fields. It holds who acted, which clock item it concerns,
 * the reply's source and target users, comment and like ids, reply text, a timestamp string and an
 * image URL. Serializable lets the whole object be written with Java serialization. The values
 * type can take are not defined here.
 */
package com.telderio.sdk.common.bean;

import java.io.Serializable;

/**
 * description: 集群消息
 */

public class DltCmdMsg implements Serializable{

    //消息类型
    public int type;
    //用户ID
    public int user_id;
    //动卡ID
    public int clock_id;
    //用户昵称
    public String user_nickname;
    //用户头像
    public String user_headimage;
    //用户签名
    public String user_sig;
    //动卡主题
    public String clock_title;
    //动卡图片
    public String clock_image;
    //回复ID(来源)
    public int reply_from_id;
    //回复来源名称
    public String reply_from_name;
    //回复用户头像(来源)
    public String reply_from_icon;
    //被回复ID(指向)
    public int reply_to_id;
    //被回复的名称
    public String reply_to_name;
    //被回复的头像(指向)
    public String reply_to_icon;
    //评论ID
    public int comment_id;
    //点赞ID
    public int like_id;
    //具体回复内容
    public String reply_text;
    //时间戳
    public String timestamp;
    //图片
    public String image_url;

    @Override
    public String toString() {
        // Builds a one-line dump for logging. It lists every field except user_nickname,
        // user_headimage and user_sig, so a new field must be added here by hand.
        return "DltCmdMsg{" +
                "type=" + type +
                ", user_id=" + user_id +
                ", clock_id=" + clock_id +
                ", clock_title='" + clock_title + '\'' +
                ", clock_image='" + clock_image + '\'' +
                ", reply_from_id=" + reply_from_id +
                ", reply_from_name='" + reply_from_name + '\'' +
                ", reply_from_icon='" + reply_from_icon + '\'' +
                ", reply_to_id=" + reply_to_id +
                ", reply_to_name='" + reply_to_name + '\'' +
                ", reply_to_icon='" + reply_to_icon + '\'' +
                ", comment_id=" + comment_id +
                ", like_id=" + like_id +
                ", reply_text='" + reply_text + '\'' +
                ", timestamp='" + timestamp + '\'' +
                ", image_url='" + image_url + '\'' +
                '}';
    }
}
