/*
 * Passes OperateInitializer's result to the listener as its code and message. The listener is
 * called without a null check.
 */
package cn.m4399.operate;

import android.app.Activity;

/**
 * The init of OperateApi.init: the game hears its end as a code (0 when inited) and a message.
 */
class InitHelper {
    static void start(Activity owner, OperateConfig config, final OpeResultListener listener) {
        OperateInitializer.start(owner, config, result -> listener.onResult(result.code(), result.message()));
    }
}
