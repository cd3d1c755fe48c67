/*
 * Reports the current connectivity to the callback synchronously: OK when connected, BAD
 * otherwise.
 */
package cn.m4399.operate;

import cn.m4399.operate.support.ActivityChecker;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.ResultCallback;

/** Tells whether the device is on a network now. */
class NetworkProbe {
    static void check(ResultCallback<Void> callback) {
        callback.onResult(ActivityChecker.isNetworkConnected() ? AlResult.OK : AlResult.BAD);
    }
}
