package com.telderio.mygroup.Bean;

import java.io.Serializable;

/**
 * A ranked member on the group intro page, from /v4/group/detail data.awards[]. summoney is in
 * cents.
 */
public class IntroduceTuanAwards implements Serializable {
    private String nickname;
    private String summoney;
    private String headimgurl;

    public String getNickname() {
        return nickname;
    }

    public String getSummoney() {
        return summoney;
    }

    public String getHeadimgurl() {
        return headimgurl;
    }
}
