/*
 * Checks for a network before a retry. With network type "NONE" it shows a toast and reports a
 * network error; otherwise it reports OK. The callback runs exactly once either way.
 */
package cn.m4399.operate;

import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.DeviceInfo;
import cn.m4399.operate.support.ResUtils;
import cn.m4399.operate.support.ResultCallback;
import cn.m4399.operate.support.ToastUtils;

/** Before a retry: goes on only with a network; without one the player is told so. */
public class RetryCheck {
    public static void check(ResultCallback<Void> callback) {
        // Only the exact value "NONE" blocks; any other type, including unknown ones, lets the
        // retry go on.
        if ("NONE".equals(DeviceInfo.getNetworkType())) {
            ToastUtils.show(ResUtils.getString("m4399_network_error_no_connection"));
            callback.onResult(new AlResult<Void>(AlResult.CODE_NETWORK_ERROR, false, ResUtils.getString("m4399_network_error_no_connection")));
            return;
        }
        callback.onResult(AlResult.OK);
    }
}
