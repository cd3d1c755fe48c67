/*
 * Records when a login succeeds and starts a heartbeat.
 */
package cn.m4399.operate;

/**
 * Login events: the time of the last successful login.
 */
public class LoginEvents {
    /**
     * Milliseconds since the epoch; stays 0 until the first login.
     */
    private static long sLastLoginTime;

    public static void onLogin() {
        sLastLoginTime = System.currentTimeMillis();
        // Every call starts another HeartbeatService.
        new HeartbeatService().start();
    }

    public static long lastLoginTime() {
        return sLastLoginTime;
    }
}
