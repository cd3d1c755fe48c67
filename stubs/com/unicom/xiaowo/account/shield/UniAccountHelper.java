/*
 * Stand-in for the China Unicom one-key login SDK, com.unicom.xiaowo.account.shield: only the called members.
 * There is no SIM here: the pre-login answers "not available".
 */
package com.unicom.xiaowo.account.shield;

import android.content.Context;

public class UniAccountHelper {
    private static final UniAccountHelper INSTANCE = new UniAccountHelper();

    public static UniAccountHelper getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String appId, String secret) {
    }

    /**
     * Answers at once, ignoring the timeout; the SDK answers asynchronously.
     */
    public void login(int timeoutMs, ResultListener listener) {
        listener.onResult("{\"resultCode\":1,\"resultMsg\":\"not available: no SIM\"}");
    }
}
