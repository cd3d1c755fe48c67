/*
 * Callback a status page fires when its status check has finished.
 */
package cn.m4399.operate.recharge.status;

public interface StatusCallback {
    void onDone();
}
