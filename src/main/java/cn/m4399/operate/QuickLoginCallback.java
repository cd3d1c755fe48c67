/*
 * Single-method callback that receives a result code and message from one-key login steps.
 */
package cn.m4399.operate;

public interface QuickLoginCallback {
    void onComplete(long code, String message);
}
