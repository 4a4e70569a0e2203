/*
 * Callback that reports upload progress as an integer position.
 */
package com.telderio.sdk.common.interfacePack;

/**
 * description: 魔域上传进度
 */

public interface MoYuInterface {

    void getMoYuProgress(int position);

}
