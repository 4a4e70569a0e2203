package com.telderio.sdk.common.interfacePack;

/**
 * description: 弹窗接口
 */

public interface PopPwdInterface {

    /**
     *
     * @param str 输入的数值
     * @param flag  判别不同的调取者。1：发送密码（不用） 2：是否提现 3：是否支付 4：群的认证
     */
    void getYesOrNo(String str, int flag);
}
