/*
 * Reads a login answer from its JSON data once, at construction, and adds the login type given by
 * the caller; the fields never change afterwards.
 */
package com.zeus.user.api.entity;

import com.alibaba.fastjson.JSONObject;
import com.zeus.core.impl.login.LoginType;

/**
 * A user of the SDK's own account, as its server answers a login: the SDK's user id, the game's
 * (CP's) user id, the login token and how the user logged in.
 */
public class UserInfo {
    private final long userId;
    private final String cpUserId;
    private final String token;
    private final LoginType loginType;

    public UserInfo(JSONObject data, LoginType loginType) {
        // getLongValue gives 0 when userId is missing, so 0 means no id; a non-numeric value
        // throws.
        this.userId = data.getLongValue("userId");
        // getString gives null when the field is missing.
        this.cpUserId = data.getString("cpUserId");
        this.token = data.getString("token");
        this.loginType = loginType;
    }

    public long getUserId() {
        return userId;
    }

    public String getCpUserId() {
        return cpUserId;
    }

    public String getToken() {
        return token;
    }

    public LoginType getLoginType() {
        return loginType;
    }

    @Override
    public String toString() {
        // The token is not included, so logging a UserInfo does not print it.
        return "UserInfo{userId=" + userId + ", cpUserId=" + cpUserId + ", loginType=" + loginType + "}";
    }
}
