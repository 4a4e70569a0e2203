/*
 * Stores session data in the shared_pref preferences through one lazily made instance. The token
 * is kept as a plain string, user info and update info as Gson JSON, and the rewards count as an
 * int. Preferences are looked up from the application instance on each call, so this works only
 * once the application has been created. Writes use apply, so they reach disk in the background.
 */
package com.telderio.sdk.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.telderio.account.AccountConstants;
import com.telderio.sdk.common.bean.UserInfo;
import com.telderio.sdk.db.model.UpdateInfo;

/**
 * The signed-in user's token and info, the update info and the rewards count, kept in SharedPreferences.
 */
public class SharedPrefManager {
    private static final String PREFS = "shared_pref";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_UPDATE_INFO = "update_info";
    private static final String KEY_REWARDS_NUM = "rewards_num";
    private static SharedPrefManager instance;
    private final Gson gson = new Gson();

    public static synchronized SharedPrefManager getInstance() {
        if (instance == null) {
            instance = new SharedPrefManager();
        }
        return instance;
    }

    private SharedPreferences prefs() {
        return BaseApplication.getAppInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public String getAppToken() {
        return prefs().getString(KEY_TOKEN, "");
    }

    public void setAppToken(String token) {
        prefs().edit().putString(KEY_TOKEN, token).apply();
    }

    public UserInfo getUserInfo() {
        // With no stored JSON the string is null, which Gson turns into a null user.
        return gson.fromJson(prefs().getString(AccountConstants.SP_USER_INFO, null), UserInfo.class);
    }

    public void setUserInfo(UserInfo userInfo) {
        // Null removes both the JSON and the separate uid key. Otherwise the two are written in
        // one edit so they stay matched.
        if (userInfo == null) {
            prefs().edit().remove(AccountConstants.SP_USER_INFO).remove(AccountConstants.SP_KEY_UID).apply();
        } else {
            prefs().edit().putString(AccountConstants.SP_USER_INFO, gson.toJson(userInfo))
                    .putInt(AccountConstants.SP_KEY_UID, userInfo.id).apply();
        }
    }

    public UpdateInfo getUpdateInfo() {
        return gson.fromJson(prefs().getString(KEY_UPDATE_INFO, null), UpdateInfo.class);
    }

    public void setUpdateInfo(UpdateInfo updateInfo) {
        prefs().edit().putString(KEY_UPDATE_INFO, gson.toJson(updateInfo)).apply();
    }

    public int getRewardsNum() {
        return prefs().getInt(KEY_REWARDS_NUM, 0);
    }

    public void setRewardsNum(int rewardsNum) {
        prefs().edit().putInt(KEY_REWARDS_NUM, rewardsNum).apply();
    }

    /**
     * Clears every key in this file, including the token, update info and rewards count, not only
     * the user.
     */
    public void clean() {
        prefs().edit().clear().apply();
    }
}
