/*
 * Reports play time after a verified purchase. Every 6 seconds, after a first delay of 6 seconds,
 * it sends the uid, the duration and the game package to the report URL on a single-thread
 * scheduler. A tick is skipped while offline, while the screen is locked and the uid is empty, or
 * when there is no URL. The setters must run before startHeartbeat, which does nothing without a
 * URL.
 */
package cn.m4399.operate.flavor.pad;

import android.app.KeyguardManager;
import android.content.Context;
import android.text.TextUtils;

import cn.m4399.operate.support.ActivityChecker;
import cn.m4399.operate.support.network.NetworkClient2;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

class PaymentHeartbeat {
    private final static int HEARTBEAT_SECONDS = 6;

    private String reportUrl;
    private String uid;

    public void startHeartbeat(final Context context) {
        if (TextUtils.isEmpty(reportUrl)) {
            return;
        }
        ScheduledExecutorService pool = Executors.newScheduledThreadPool(1);
        pool.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                if (shouldPauseReport(context)) {
                    return;
                }
                Map<String, String> args = new HashMap<>();
                args.put("uid", uid);
                // Duration always equals the interval, so each report covers exactly one 6-second
                // tick.
                args.put("duration", String.valueOf(HEARTBEAT_SECONDS));
                args.put("packag", PadFlowLauncher.gamePackageName);
                if (!TextUtils.isEmpty(reportUrl)) {
                    NetworkClient2.create().url(reportUrl).params(args).execute();
                }
            }
        }, HEARTBEAT_SECONDS, HEARTBEAT_SECONDS, TimeUnit.SECONDS);
    }

    void setReportUrl(String reportUrl) {
        this.reportUrl = reportUrl;
    }

    private boolean shouldPauseReport(Context context) {
        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        // A locked screen pauses reports only when the uid is empty; with a uid, reporting
        // continues while locked.
        boolean screenLocked = keyguardManager.inKeyguardRestrictedInputMode();
        return !ActivityChecker.isNetworkConnected()
                || (screenLocked && TextUtils.isEmpty(uid))
                || TextUtils.isEmpty(reportUrl);
    }

    void setUid(String uid) {
        this.uid = uid;
    }
}
