/*
 * Holds a channel user's id, name and token as the game receives them on login or account switch.
 * AresPlatform builds it from ChannelUserInfo.
 */
package com.zeus.sdk.param;

/**
 * The logged-in user as the game receives it.
 */
public class AresToken {
    private final String userId;
    private final String userName;
    /**
     * AresPlatform fills this with the channel's extra info.
     */
    private final String token;

    public AresToken(String userId, String userName, String token) {
        this.userId = userId;
        this.userName = userName;
        this.token = token;
    }

    public String getUserId() {
        return userId;
    }

    public String getToken() {
        return token;
    }
}
