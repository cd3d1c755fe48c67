/*
 * Holds one channel login as four mutable strings filled through setters. Nothing is checked or
 * copied, so any field stays null until it is set.
 */
package com.zeus.user.impl.ifc.entity;

/**
 * The user a channel logged in: channel name, the channel's user id and name, and the channel's
 * login data (JSON) for the game's server to check.
 */
public class ChannelUserInfo {
    private String channelName;
    private String channelUserId;
    private String channelUserName;
    /**
     * Left out of toString, so printing the object never shows the login data.
     */
    private String channelExtraInfo;

    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public String getChannelUserId() {
        return channelUserId;
    }

    public void setChannelUserId(String channelUserId) {
        this.channelUserId = channelUserId;
    }

    public String getChannelUserName() {
        return channelUserName;
    }

    public void setChannelUserName(String channelUserName) {
        this.channelUserName = channelUserName;
    }

    public String getChannelExtraInfo() {
        return channelExtraInfo;
    }

    public void setChannelExtraInfo(String channelExtraInfo) {
        this.channelExtraInfo = channelExtraInfo;
    }

    @Override
    public String toString() {
        // Null fields print as the word null through string concatenation.
        return "ChannelUserInfo{channelName=" + channelName + ", channelUserId=" + channelUserId
                + ", channelUserName=" + channelUserName + "}";
    }
}
