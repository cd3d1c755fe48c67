/*
 * Holds a token and a suffix that cannot be changed; fromUserInfo takes them from a UserInfo's
 * refresh token and uid.
 */
package cn.m4399.operate;

import cn.m4399.operate.account.onekey.main.UserInfo;

public class QuickLoginResult {
    private final String token;
    private final String suffix;

    /**
     * Package-private, so outside code builds instances through fromUserInfo.
     */
    QuickLoginResult(String token, String suffix) {
        this.token = token;
        this.suffix = suffix;
    }

    // The refresh token logs the user in; the uid picks the device token that goes with it
    public static QuickLoginResult fromUserInfo(UserInfo info) {
        return new QuickLoginResult(info.getRefreshToken(), info.getUid());
    }

    public String getToken() {
        return token;
    }

    public String getSuffix() {
        return suffix;
    }
}
