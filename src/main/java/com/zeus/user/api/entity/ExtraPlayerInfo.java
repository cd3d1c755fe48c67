/*
 * Mutable holder passed to the channel user service's submitPlayerInfo; serverId is 0 until it is
 * set.
 */
package com.zeus.user.api.entity;

/**
 * What the game tells the SDK of its player; the channel reads the server the player is on.
 */
public class ExtraPlayerInfo {
    private int serverId;

    public int getServerId() {
        return serverId;
    }

    public void setServerId(int serverId) {
        this.serverId = serverId;
    }
}
