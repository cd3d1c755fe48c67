/*
 * Stand-in for the China Unicom one-key login SDK, com.unicom.xiaowo.account.shield: its result listener.
 */
package com.unicom.xiaowo.account.shield;

public interface ResultListener {
    void onResult(String json);
}
