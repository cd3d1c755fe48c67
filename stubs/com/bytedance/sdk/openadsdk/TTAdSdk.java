/*
 * Stand-in for the Pangle (ByteDance) ad SDK, com.bytedance.sdk.openadsdk: only the members the ad union calls.
 * It fetches nothing: once started with an app id, a load for a code id is answered with a plain view; else with no ad.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

public class TTAdSdk {

    public interface Callback {
        void success();

        void fail(int code, String msg);
    }

    static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final TTAdManager sManager = new TTAdManager();
    private static TTAdConfig sConfig;
    private static boolean sStarted;
    private static String sData;

    public static void init(Context context, TTAdConfig config) {
        sConfig = config;
    }

    public static void start(Callback callback) {
        if (sConfig == null || TextUtils.isEmpty(sConfig.getAppId())) {
            callback.fail(4000, "app id is empty");
            return;
        }
        sStarted = true;
        callback.success();
    }

    public static TTAdManager getAdManager() {
        return sManager;
    }

    public static void updateAdConfig(TTAdConfig config) {
        sData = config.getData();
    }

    /** The "data" of the last updateAdConfig, e.g. the personal_ads_type setting. */
    public static String getData() {
        return sData;
    }

    /**
     * Fill needs only start and a code id, whereas the SDK asks its server, which may have no ad.
     */
    static boolean hasFill(AdSlot slot) {
        return sStarted && !TextUtils.isEmpty(slot.getCodeId());
    }

    static View plainView(Context context) {
        TextView view = new TextView(context);
        view.setText("广告");
        return view;
    }
}
