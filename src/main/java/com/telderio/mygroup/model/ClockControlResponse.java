package com.telderio.mygroup.model;

/**
 * Reply to a clock upload. Only result tells whether the upload took effect.
 */
public class ClockControlResponse {

    /**
     * action_time : string 最后活动的时间
     * result : 1 是否上传成功 0失败 1成功
     */

    public String action_time;
    public int result;
}
